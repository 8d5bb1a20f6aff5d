/*
 * AdMob listener for AdManager's load-and-show interstitial path. It holds the Handler and timeout
 * Runnable so each outcome can cancel the pending timeout. On load, it hides the overlay and
 * ShowAdCallback shows the ad. On failure, it hides the overlay, CloseAdCallback continues the
 * caller and a silent preload starts. On close, it preloads the next ad and continues the caller.
 */
package com.taldaria.pdfreader.pdfviewer.ads;

import android.content.Context;
import android.os.Handler;

import com.taldaria.pdfreader.pdfviewer.view.custom.LoadingView;
import com.google.android.gms.ads.AdListener;

class InterstitialListener extends AdListener {

    final Handler handler;
    final Runnable timeoutRunnable;
    final Context context;
    final AdManager.ScreenChangeListener listener;
    final AdManager adManager;
    
    InterstitialListener(AdManager adManager, Handler handler, Runnable timeoutRunnable,
                         Context context, AdManager.ScreenChangeListener listener) {
        this.adManager = adManager;
        this.handler = handler;
        this.timeoutRunnable = timeoutRunnable;
        this.context = context;
        this.listener = listener;
    }
    @Override
    public void onAdClosed() {
        super.onAdClosed();
        handler.removeCallbacks(timeoutRunnable);
        // Refills the shared field, so a later non-blocking request can show a ready ad.
        adManager.preloadAdmobInterstitial(context);
        if (listener != null) {
            listener.OnChangeScreen();
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        handler.removeCallbacks(timeoutRunnable);
        LoadingView.getInstance(context).hide(new CloseAdCallback(this));
        // The preload replaces adManager.interstitialAd. CloseAdCallback does not read that field,
        // so the pending hide callback is unaffected.
        adManager.preloadAdmobInterstitial(context);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        handler.removeCallbacks(timeoutRunnable);
        LoadingView.getInstance(context).hide(new ShowAdCallback(this));
    }
}
