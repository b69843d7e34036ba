/*
 * Shows short toasts, either through the application context or through the caller's own context.
 */
package com.school.spot.reading.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * 用应用的 context 提示, 页面关闭后也能显示
     */
    public static void showAppToast(Context context, String msg) {
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses the given context directly, which ties the toast to it.
     */
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
