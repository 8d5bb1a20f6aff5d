package com.taldaria.pdfreader.pdfviewer.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Helper class to get the device ID using {@link Settings.Secure#ANDROID_ID}.
 */
public class DeviceIdHelper {
  /**
   * Settings.Secure.getString returns null when the setting is absent; callers handle that.
   */
  public static String getAndroidId(Context context) {
    return Settings.Secure.getString(
        context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }
}
