/*
 * Resolves SDK resources by name through a static context that init must set first; before that,
 * every lookup throws a NullPointerException. The many getters are aliases that all end in
 * getIdentifier or getString(int).
 */
package cn.m4399.common.util;

import android.content.Context;

/**
 * 资源工具, 按名称查找SDK的资源
 */
public class ResourceHelper {

    /**
     * Static, so the last init call decides the context for every caller in the process.
     */
    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }

    /**
     * Returns 0 when no resource of that name and type exists in the context's package.
     */
    private static int getIdentifier(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getViewId(String name) {
        return getId(name);
    }

    public static int getLayout(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getLayoutId(String name) {
        return getLayout(name);
    }

    public static int getStyle(String name) {
        return getIdentifier(name, "style");
    }

    public static int getStyleId(String name) {
        return getStyle(name);
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    /**
     * An unknown name gives id 0, and Context.getString(0) then throws
     * Resources.NotFoundException.
     */
    public static String getString(String name) {
        return getString(getIdentifier(name, "string"));
    }

    public static String getMessage(String name) {
        return getString(name);
    }

    public static String getMessageText(String name) {
        return getString(name);
    }

    public static String getText(String name) {
        return getString(name);
    }

    public static String getString(int id) {
        return context.getString(id);
    }

    public static String getStringById(int id) {
        return getString(id);
    }
}
