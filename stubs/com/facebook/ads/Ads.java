// Stand-in for Facebook Audience Network (an ad service that cannot be had here): a plain ad
// loads and the listeners are called on the main thread as the SDK calls them.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

final class Ads {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Ads() {
    }

    /** The SDK answers later, on the main thread. */
    static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
