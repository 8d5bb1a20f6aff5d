package com.taldaria.pdfreader.pdfviewer.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen dimensions in pixels, used as slide distances and to size grid cells.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The longer side, so a panel moved by it leaves the screen in either direction.
     */
    public static int getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }
}
