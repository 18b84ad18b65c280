/*
 * Reads the display metrics of the application's resources on every call, so the values follow
 * configuration changes.
 */
package com.xd.sdk.utils;

import android.util.DisplayMetrics;

import kf156.application.MyApplication;

/** Screen size and density of the device. */
public final class ScreenScal {

    private ScreenScal() {
    }

    private static DisplayMetrics metrics() {
        return MyApplication.getContext().getResources().getDisplayMetrics();
    }

    public static int dip2px(float dip) {
        // Adding 0.5 before the cast rounds positive sizes to the nearest pixel: 3 dip at density
        // 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dip * metrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getDPI() {
        return metrics().densityDpi;
    }
}
