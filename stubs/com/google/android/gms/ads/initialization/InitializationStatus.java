// Stand-in for the AdMob SDK (an ad service that cannot be had here): a plain ad loads and
// the listeners are called on the main thread as the SDK calls them.
package com.google.android.gms.ads.initialization;

/** What the SDK's initialization hands its listener. */
public class InitializationStatus {
    public InitializationStatus() {
    }
}
