// Stand-in for Facebook Audience Network (an ad service that cannot be had here): a plain ad
// loads and the listeners are called on the main thread as the SDK calls them.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private boolean loaded;

    /**
     * The placement id is ignored here, while the real SDK loads the ad for that placement.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadAdConfig config) {
        listener = config.listener;
        // Loading always succeeds in this stub, and onError and onLoggingImpression are never
        // called; the real SDK reports load failures through onError.
        Ads.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    loaded = true;
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** The plain ad is shown and dismissed again. */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        Ads.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialDisplayed(InterstitialAd.this);
                }
                if (listener != null) {
                    listener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }

    public static class LoadConfigBuilder {
        private InterstitialAdListener listener;

        LoadConfigBuilder() {
        }

        public LoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadAdConfig build() {
            return new LoadAdConfig(listener);
        }
    }

    public static class LoadAdConfig {
        final InterstitialAdListener listener;

        LoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }
}
