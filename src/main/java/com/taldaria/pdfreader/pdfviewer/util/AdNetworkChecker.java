package com.taldaria.pdfreader.pdfviewer.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Whether Facebook ads can be served: Audience Network fills only on devices with the Facebook
 * app installed and enabled. Callers fall back to AdMob otherwise.
 */
public class AdNetworkChecker {
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    public static boolean isFacebookEnabled(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(FACEBOOK_PACKAGE, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isFacebookAdsAvailable(Context context) {
        return isFacebookEnabled(context);
    }
}
