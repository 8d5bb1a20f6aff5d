/*
 * Runs once the overlay hides after a successful AdMob load. It shows AdManager.interstitialAd as
 * read at that moment, which is the instance assigned last. If show throws, it preloads a
 * replacement and continues the caller.
 */
package com.taldaria.pdfreader.pdfviewer.ads;

import com.taldaria.pdfreader.pdfviewer.view.custom.LoadingView;

class ShowAdCallback implements LoadingView.OnHideListener {
    final InterstitialListener interstitialListener;

    ShowAdCallback(InterstitialListener interstitialListener) {
        this.interstitialListener = interstitialListener;
    }

    @Override public void onHidden() {
        try {
            interstitialListener.adManager.interstitialAd.show();
        } catch (Exception e) {
            e.printStackTrace();
            interstitialListener.adManager.preloadAdmobInterstitial(interstitialListener.context);
            if (interstitialListener.listener != null) {
                interstitialListener.listener.OnChangeScreen();
            }
        }
    }
}
