/*
 * Reads a URL query parameter, giving an empty string when it is absent, and reads the device's
 * ANDROID_ID setting.
 */
package cn.m4399.common.util;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

public class Utils {

    /**
     * 取url中的参数值, 不存在时返回""
     */
    public static String getQueryParam(String url, String key) {
        String value = Uri.parse(url).getQueryParameter(key);
        // "?code=" and a URL with no code both end up as an empty value here.
        return value == null ? "" : value;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
