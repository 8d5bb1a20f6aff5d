// Stand-in for the AdMob SDK (an ad service that cannot be had here): a plain ad loads and
// the listeners are called on the main thread as the SDK calls them.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }
}
