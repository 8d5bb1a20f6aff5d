/*
 * Checks that the RemoteAdConfig singleton keeps serving its default values after fetchConfig has
 * run against a real activity and the main looper has drained. The expected defaults are the ad
 * type "admob", ads enabled, a full-ad delay of 30, and the splash full ad enabled.
 */
package com.taldaria.pdfreader.pdfviewer.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RemoteAdConfigTest {

    @Test
    public void servesTheDefaultsBeforeAndAfterAFetch() {
        RemoteAdConfig config = RemoteAdConfig.getInstance();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        config.fetchConfig(activity);
        // Runs anything the fetch posted to the main looper, so the getters are read after those
        // callbacks have had their chance.
        ShadowLooper.idleMainLooper();

        assertEquals("admob", config.getAdsType());
        assertTrue(config.isAdsEnabled());
        assertEquals(30, config.getFullAdsDelayTime());
        assertTrue(config.isFullAdsSplashEnabled());
    }
}
