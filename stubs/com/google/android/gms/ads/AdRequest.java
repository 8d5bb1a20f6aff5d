// Stand-in for the AdMob SDK (an ad service that cannot be had here): a plain ad loads and
// the listeners are called on the main thread as the SDK calls them.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
