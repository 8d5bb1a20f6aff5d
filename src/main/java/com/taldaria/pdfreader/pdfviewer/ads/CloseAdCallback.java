/*
 * Runs after the loading overlay hides following a failed AdMob load, and continues the caller
 * through InterstitialListener's ScreenChangeListener, if one was given.
 */
package com.taldaria.pdfreader.pdfviewer.ads;

import com.taldaria.pdfreader.pdfviewer.view.custom.LoadingView;

class CloseAdCallback implements LoadingView.OnHideListener {
    final InterstitialListener interstitialListener;

    CloseAdCallback(InterstitialListener interstitialListener) {
        this.interstitialListener = interstitialListener;
    }

    @Override public void onHidden() {
        if (interstitialListener.listener != null) {
            interstitialListener.listener.OnChangeScreen();
        }
    }
}
