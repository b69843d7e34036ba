/*
 * Reads the platform's status bar height in pixels.
 */
package com.school.spot.reading.utils;

import android.content.Context;

public class StatusBarUtils {

    /**
     * 状态栏高度, 没有时为 0
     */
    public static int getBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, so the height stays 0.
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
