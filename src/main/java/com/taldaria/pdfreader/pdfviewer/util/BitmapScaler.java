package com.taldaria.pdfreader.pdfviewer.util;

import android.graphics.Bitmap;

public class BitmapScaler {

    /**
     * Scales the bitmap, keeping its aspect ratio, to the largest size that fits in width x
     * height; null stays null (an image that could not be decoded).
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}
