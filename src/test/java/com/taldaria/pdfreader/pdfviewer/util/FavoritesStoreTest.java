/*
 * Checks FavoritesStore through the Robolectric application context. Favourites and recents are
 * kept as separate lists in the order saved, setPremium sets the value isAdsRemoved returns, and
 * isFirstOpen is true on its first call only. The tests assume each one starts with nothing
 * stored, since they read initial values before writing any.
 */
package com.taldaria.pdfreader.pdfviewer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FavoritesStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void favoritesAndRecentsPersistSeparatelyInOrder() {
        FavoritesStore.saveFavorites(context, new ArrayList<>(Arrays.asList("/s/b.pdf", "/s/a.pdf")));
        FavoritesStore.saveRecentList(context, new ArrayList<>(Arrays.asList("/s/c.pdf")));

        // The list comes back in the order it was saved, with b before a, not sorted.
        assertEquals(Arrays.asList("/s/b.pdf", "/s/a.pdf"), FavoritesStore.getFavoriteList(context));
        // getFavorites gives the same two entries in another collection.
        assertEquals(2, FavoritesStore.getFavorites(context).size());
        assertEquals(Arrays.asList("/s/c.pdf"), FavoritesStore.getRecentList(context));
    }

    @Test
    public void premiumSetIsWhatAdsRemovedReads() {
        assertFalse(FavoritesStore.isAdsRemoved(context));
        FavoritesStore.setPremium(context, true);
        assertTrue(FavoritesStore.isAdsRemoved(context));
        FavoritesStore.setPremium(context, false);
        assertFalse(FavoritesStore.isAdsRemoved(context));
    }

    @Test
    public void firstOpenOnlyOnce() {
        assertTrue(FavoritesStore.isFirstOpen(context));
        // The first call used up the flag, so the second call reports false.
        assertFalse(FavoritesStore.isFirstOpen(context));
    }
}
