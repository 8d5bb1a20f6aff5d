/*
 * Tests of AdManager.showInterstitial, driven through a counting ScreenChangeListener; each test
 * checks how many times the screen was told to move on. The offline, premium and ads-off cases
 * must call the listener once, synchronously, inside showInterstitial. The normal case calls it
 * only after the main looper runs, and a second call made right after that must move on at once.
 * The RemoteAdConfig singleton outlives a single test, so the test that alters it puts the
 * original value back.
 */
package com.taldaria.pdfreader.pdfviewer.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.taldaria.pdfreader.pdfviewer.config.RemoteAdConfig;
import com.taldaria.pdfreader.pdfviewer.util.FavoritesStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdManagerTest {
    private Activity activity;
    private AdManager adManager;
    /**
     * Counts OnChangeScreen calls; JUnit makes a new test instance per test, so it starts at 0
     * each time.
     */
    private int moves;
    private final AdManager.ScreenChangeListener listener = new AdManager.ScreenChangeListener() {
        @Override
        public void OnChangeScreen() {
            moves++;
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adManager = new AdManager();
    }

    @Test
    public void offlineMovesOnAtOnce() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports the active network as a disconnected Wi-Fi network, which showInterstitial must
        // treat as offline.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        adManager.showInterstitial(activity, true, listener);
        assertEquals(1, moves);
    }

    @Test
    public void premiumMovesOnAtOnce() {
        // With the premium flag set through FavoritesStore, no ad should run and the listener
        // fires straight away.
        FavoritesStore.setPremium(activity, true);

        adManager.showInterstitial(activity, true, listener);
        assertEquals(1, moves);
    }

    @Test
    public void adsSwitchedOffMovesOnAtOnce() throws Exception {
        // A config lookup that fails reads as ads off.
        Field field = RemoteAdConfig.class.getDeclaredField("remoteConfig");
        // The singleton's private field is swapped through reflection; the finally block restores
        // the saved object even when the assertion fails, so later tests see the real config.
        field.setAccessible(true);
        Object remoteConfig = field.get(RemoteAdConfig.getInstance());
        field.set(RemoteAdConfig.getInstance(), null);
        try {
            adManager.showInterstitial(activity, true, listener);
            assertEquals(1, moves);
        } finally {
            field.set(RemoteAdConfig.getInstance(), remoteConfig);
        }
    }

    @Test
    public void aSecondInterstitialInsideTheDelayIsSkipped() {
        adManager.showInterstitial(activity, true, listener);
        // No synchronous callback here, since this call is expected to start an ad rather than
        // skip it.
        assertEquals(0, moves);
        // The ad loads, shows and closes; then the screen moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, moves);

        // This second call is made without idling the looper, so the count reaching 2 shows that
        // it moved on at once instead of showing another ad.
        adManager.showInterstitial(activity, true, listener);
        assertEquals(2, moves);
    }
}
