/*
 * Shows the text in a short-duration toast on the given context.
 */
package cn.m4399.common.util;

import android.content.Context;
import android.widget.Toast;

public class Toaster {

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
