/*
 * Checks whether any activity resolves the OAUTH action, using the package manager of
 * OperateContext's context; GboxTest registers one such activity to send login through the gbox
 * flow.
 */
package cn.m4399.common.util;

import android.content.Intent;

import cn.m4399.operate.login.OperateContext;

public class GboxUtils {

    /**
     * 是否安装了可响应授权的游戏盒子
     */
    public static boolean isGboxInstalled() {
        Intent intent = new Intent("com.m4399.gamecenter.action.OAUTH");
        return !OperateContext.getInstance().getContext().getPackageManager()
                .queryIntentActivities(intent, 0).isEmpty();
    }
}
