/*
 * Initializes ads through the AdManager singleton once, at process start, before any activity is
 * created.
 */
package com.taldaria.pdfreader.pdfviewer.activity;

import android.app.Application;

import com.taldaria.pdfreader.pdfviewer.ads.AdManager;

public class PDFReaderApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        AdManager.getInstance().initializeAds(this);
    }
}
