/*
 * Logs a warning that starts with the device model and Android release and ends with the map's
 * toString.
 */
package cn.m4399.common;

import android.os.Build;

import java.util.Map;

/**
 * 设备相关的错误上报, 附带机型与系统版本写入日志
 */
public class DeviceHelper {

    public void report(Map<String, String> info) {
        Logger.warn("[Model : " + Build.MODEL + "],[Android : " + Build.VERSION.RELEASE + "] " + info);
    }
}
