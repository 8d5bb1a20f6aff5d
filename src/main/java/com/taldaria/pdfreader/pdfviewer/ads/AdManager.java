/*
 * Gates, loads and shows the app's ads: anchored banners, interstitials from AdMob or Facebook,
 * and native ads. Each public entry point loads nothing unless NetworkUtils reports a connection,
 * FavoritesStore does not report ads as removed, and RemoteAdConfig has ads enabled.
 * showInterstitial also rate-limits by the remote delay and picks a network from the remote ads
 * type. The interstitial flows that wait for a load show the LoadingView overlay and post a
 * five-second timeout on a Handler. A load, failure, close or timeout then hides the overlay and
 * calls the caller's ScreenChangeListener so it can continue. The shared interstitialAd field is
 * replaced on each attempt and is read later by InterstitialListener and ShowAdCallback to show or
 * refill the ad.
 */
package com.taldaria.pdfreader.pdfviewer.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.taldaria.pdfreader.pdfviewer.config.RemoteAdConfig;
import com.taldaria.pdfreader.pdfviewer.mupdf.MuPDFCore;
import com.taldaria.pdfreader.pdfviewer.util.AdNetworkChecker;
import com.taldaria.pdfreader.pdfviewer.util.FavoritesStore;
import com.taldaria.pdfreader.pdfviewer.util.NetworkUtils;
import com.taldaria.pdfreader.pdfviewer.view.custom.LoadingView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.Iterator;

public class AdManager
{
    /**
     * Created lazily by getInstance on first use.
     */
    private static AdManager instance;
    /**
     * A new instance is created on each Facebook attempt. The timeout and listener callbacks read
     * this field, not a local, so they act on the most recently created ad.
     */
    private com.facebook.ads.InterstitialAd facebookInterstitialAd = null;
    /**
     * Caches the last value read in checkAdsRemoved or passed to setAdsRemoved. The gating checks
     * call checkAdsRemoved again rather than reading this field.
     */
    private boolean adsRemoved = false;
    /**
     * Package-private so InterstitialListener and ShowAdCallback can show and refill it. The
     * preload, show and load methods each replace it with a fresh instance.
     */
    InterstitialAd interstitialAd;
    /**
     * Listeners are called in insertion order. Adding does not check for duplicates, so a listener
     * added twice is called twice, and one remove call drops only one copy.
     */
    private ArrayList<AdStateListener> stateListeners;
    /**
     * Wall-clock millis of the last showInterstitial call that passed the rate limit. The initial
     * 0 lets the first request through.
     */
    private long mLastAdShownTime = 0L;
    /**
     * Becomes true only inside the MobileAds initialization callback and is never reset.
     */
    private boolean mSdkInitialized = false;
    
    public AdManager() {
        this.stateListeners = new ArrayList<AdStateListener>();
    }
    
    /**
     * Sizes an anchored adaptive banner to the full screen width in dp, which is width pixels
     * divided by density. For example, 1080 px at density 3.0 gives 360 dp. The context must be an
     * Activity, or the cast throws.
     */
    private AdSize getAdaptiveBannerSize(final Context context) {
        final Display defaultDisplay = ((Activity)context).getWindowManager().getDefaultDisplay();
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int)(displayMetrics.widthPixels / displayMetrics.density));
    }
    
    public static AdManager getInstance() {
        if (AdManager.instance == null) {
            AdManager.instance = new AdManager();
        }
        return AdManager.instance;
    }
    
    /**
     * The container is cleared before the request. The AdView is added only when an ad arrives and
     * removed again on failure, so a failed load leaves the container empty.
     */
    private void loadAdmobBanner(final Context context, final RelativeLayout relativeLayout) {
        final AdView adView = new AdView(context);
        adView.setAdSize(this.getAdaptiveBannerSize(context));
        adView.setAdUnitId(MuPDFCore.getAdmobBannerId());
        relativeLayout.removeAllViews();
        adView.setAdListener(new AdListener() {
            public void onAdFailedToLoad(final LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                relativeLayout.removeAllViews();
            }
            
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    // If the AdView is still attached from an earlier load, it is detached first,
                    // because addView rejects a child that already has a parent.
                    if (adView.getParent() != null) {
                        relativeLayout.removeView(adView);
                    }
                    relativeLayout.addView(adView);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }
    
    /**
     * Called only after MobileAds initialization completes, so onReady means the SDK is ready.
     */
    private void notifyAdsReady() {
        final Iterator<AdStateListener> iterator = this.stateListeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onReady();
        }
    }
    
    /**
     * Loads silently with no listener, so that showAdmobInterstitialIfLoaded can later find a
     * ready ad. Any exception is printed and swallowed, leaving the field holding whatever was
     * assigned before the failure.
     */
    final void preloadAdmobInterstitial(final Context context) {
        try {
            (this.interstitialAd = new InterstitialAd(context)).setAdUnitId(MuPDFCore.getAdmobInterestitialId());
            this.interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * The blocking path used when loadNow is true. It requests a fresh ad, shows the overlay and
     * waits for InterstitialListener to report a load or failure, or for the timeout to fire
     * first.
     */
    private void showAdmobInterstitial(final Context context, final ScreenChangeListener screenChangeListener) {
        final Handler handler = new Handler();
        final Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // On timeout the listener is detached, so a late load cannot show an ad after the
                // caller has already moved on.
                if (AdManager.this.interstitialAd != null) {
                    AdManager.this.interstitialAd.setAdListener(null);
                }
                LoadingView.getInstance(context).hide(new LoadingView.OnHideListener() {
                    @Override
                    public void onHidden() {
                        if (screenChangeListener != null) {
                            screenChangeListener.OnChangeScreen();
                        }
                    }
                });
            }
        };
        (this.interstitialAd = new InterstitialAd(context)).setAdUnitId(MuPDFCore.getAdmobInterestitialId());
        this.interstitialAd.setAdListener(new InterstitialListener(this, handler, timeoutRunnable, context, screenChangeListener));
        final AdRequest request = new AdRequest.Builder().build();
        this.interstitialAd.loadAd(request);
        LoadingView.getInstance(context).show(context);
        // Gives up waiting for the ad after five seconds.
        handler.postDelayed(timeoutRunnable, 5000L);
    }
    
    /**
     * The non-blocking path shows only an ad that an earlier preload already finished. Otherwise
     * it starts a preload for the next request and lets the caller continue at once.
     */
    private void showAdmobInterstitialIfLoaded(final Context context, final ScreenChangeListener screenChangeListener) {
        final InterstitialAd interstitialAd = this.interstitialAd;
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            // This replaces any earlier listener, so closing this ad both refills the next one and
            // continues the caller.
            this.interstitialAd.setAdListener(new AdListener() {
                public void onAdClosed() {
                    super.onAdClosed();
                    AdManager.this.preloadAdmobInterstitial(context);
                    final ScreenChangeListener callback = screenChangeListener;
                    if (callback != null) {
                        callback.OnChangeScreen();
                    }
                }
            });
            try {
                // A successful show returns here, and the caller continues only from onAdClosed.
                this.interstitialAd.show();
                return;
            }
            catch (Exception ex) {
                ex.printStackTrace();
                this.preloadAdmobInterstitial(context);
                if (screenChangeListener != null) {
                    screenChangeListener.OnChangeScreen();
                }
                return;
            }
        }
        this.preloadAdmobInterstitial(context);
        if (screenChangeListener != null) {
            screenChangeListener.OnChangeScreen();
        }
    }
    
    /**
     * Facebook version of the load-with-overlay flow. A load error hands over to the AdMob
     * load-and-show flow rather than continuing straight away.
     */
    private void showFacebookInterstitial(final Context context, final ScreenChangeListener listener) {
        this.facebookInterstitialAd = new com.facebook.ads.InterstitialAd(context, MuPDFCore.getFacebookFullAdsId());
        final Handler handler = new Handler();
        final Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // The timeout acts only if nothing has loaded yet. It destroys the pending ad,
                // hides the overlay and continues the caller.
                if (!AdManager.this.facebookInterstitialAd.isAdLoaded()) {
                    AdManager.this.facebookInterstitialAd.destroy();
                    LoadingView.getInstance(context).hide(new LoadingView.OnHideListener() {
                        @Override
                        public void onHidden() {
                            if (listener != null) {
                                listener.OnChangeScreen();
                            }
                        }
                    });
                }
            }
        };
        this.facebookInterstitialAd.loadAd(this.facebookInterstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
            public void onAdClicked(final Ad ad) {
            }
            
            public void onAdLoaded(final Ad ad) {
                handler.removeCallbacks(timeoutRunnable);
                LoadingView.getInstance(context).hide(new LoadingView.OnHideListener() {
                    @Override
                    public void onHidden() {
                        try {
                            AdManager.this.facebookInterstitialAd.show();
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                            if (listener != null) {
                                listener.OnChangeScreen();
                            }
                        }
                    }
                });
            }
            
            public void onError(final Ad ad, final AdError adError) {
                handler.removeCallbacks(timeoutRunnable);
                // Falls back to AdMob with showLoading false, because the overlay shown below is
                // still up; the AdMob flow hides it itself. This call replaces interstitialAd.
                AdManager.this.loadAdmobInterstitial(context, false, listener);
            }
            
            public void onInterstitialDismissed(final Ad ad) {
                // The instance is released once dismissed, and a later request creates a new one.
                AdManager.this.facebookInterstitialAd.destroy();
                final ScreenChangeListener callback = listener;
                if (callback != null) {
                    callback.OnChangeScreen();
                }
            }
            
            public void onInterstitialDisplayed(final Ad ad) {
                handler.removeCallbacks(timeoutRunnable);
            }
            
            public void onLoggingImpression(final Ad ad) {
            }
        }).build());
        LoadingView.getInstance(context).show(context);
        handler.postDelayed(timeoutRunnable, 5000L);
    }
    
    /**
     * Listeners are held strongly until removeAdStateListener is called.
     */
    public void addAdStateListener(final AdStateListener adStateListener) {
        this.stateListeners.add(adStateListener);
    }
    
    /**
     * Re-reads the persisted flag on every call and caches it in adsRemoved.
     */
    public boolean checkAdsRemoved(final Context context) {
        this.adsRemoved = FavoritesStore.isAdsRemoved(context);
        return this.adsRemoved;
    }
    
    /**
     * Returns null when any gate fails, so callers must null-check. Otherwise it returns the ad
     * with its load started, and the outcome goes to nativeAdListener.
     */
    public NativeAd loadFacebookNativeAd(final Context context, final NativeAdListener nativeAdListener) {
        if (NetworkUtils.isNetworkConnected(context) && !this.checkAdsRemoved(context) && RemoteAdConfig.getInstance().isAdsEnabled()) {
            final NativeAd nativeAd = new NativeAd(context, MuPDFCore.getFacebookNativeId());
            nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
            return nativeAd;
        }
        return null;
    }
    
    /**
     * Same gates and null return as the native ad method, using the native banner unit id.
     */
    public NativeBannerAd loadFacebookNativeBannerAd(final Context context, final NativeAdListener nativeAdListener) {
        if (NetworkUtils.isNetworkConnected(context) && !this.checkAdsRemoved(context) && RemoteAdConfig.getInstance().isAdsEnabled()) {
            final NativeBannerAd nativeBannerAd = new NativeBannerAd(context, MuPDFCore.getFacebookNativeBannerId());
            nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
            return nativeBannerAd;
        }
        return null;
    }
    
    /**
     * isSdkInitialized stays false and listeners get no onReady call until the initialization
     * callback runs.
     */
    public void initializeAds(final Context context) {
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            public void onInitializationComplete(final InitializationStatus initializationStatus) {
                AdManager.this.mSdkInitialized = true;
                AdManager.this.notifyAdsReady();
            }
        });
    }
    
    public boolean isSdkInitialized() {
        return this.mSdkInitialized;
    }
    
    /**
     * When a gate fails, nothing is requested and neither listener is called, so callers get no
     * callback at all.
     */
    public void loadAdmobNativeAd(final Context context, final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onUnifiedNativeAdLoadedListener, final AdListener adListener) {
        if (NetworkUtils.isNetworkConnected(context) && !this.checkAdsRemoved(context) && RemoteAdConfig.getInstance().isAdsEnabled()) {
            new AdLoader.Builder(context, MuPDFCore.getAdmobNativeId()).forUnifiedNativeAd(onUnifiedNativeAdLoadedListener).withAdListener(adListener).withNativeAdOptions(new NativeAdOptions.Builder().setRequestMultipleImages(false).setAdChoicesPlacement(1).build()).build().loadAd(new AdRequest.Builder().build());
        }
    }
    
    /**
     * Load-and-show with a five-second timeout. showLoading is false when the overlay is already
     * visible from an earlier step, as in the Facebook fallback.
     */
    private void loadAdmobInterstitial(final Context context, final boolean showLoading, final ScreenChangeListener screenChangeListener) {
        final Handler handler = new Handler();
        final Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (AdManager.this.interstitialAd != null) {
                    AdManager.this.interstitialAd.setAdListener(null);
                }
                LoadingView.getInstance(context).hide(new LoadingView.OnHideListener() {
                    @Override
                    public void onHidden() {
                        if (screenChangeListener != null) {
                            screenChangeListener.OnChangeScreen();
                        }
                    }
                });
            }
        };
        (this.interstitialAd = new InterstitialAd(context)).setAdUnitId(MuPDFCore.getAdmobInterestitialId());
        this.interstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                super.onAdClosed();
                // Clears the pending timeout so it cannot also call OnChangeScreen after the close
                // has already continued the caller.
                handler.removeCallbacks(timeoutRunnable);
                if (screenChangeListener != null) {
                    screenChangeListener.OnChangeScreen();
                }
            }
            
            public void onAdFailedToLoad(final LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                handler.removeCallbacks(timeoutRunnable);
                LoadingView.getInstance(context).hide(new LoadingView.OnHideListener() {
                    @Override
                    public void onHidden() {
                        if (screenChangeListener != null) {
                            screenChangeListener.OnChangeScreen();
                        }
                    }
                });
            }
            
            public void onAdLoaded() {
                super.onAdLoaded();
                handler.removeCallbacks(timeoutRunnable);
                LoadingView.getInstance(context).hide(new LoadingView.OnHideListener() {
                    @Override
                    public void onHidden() {
                        try {
                            // Reads the field when the overlay finishes hiding, so it shows the
                            // instance assigned last.
                            AdManager.this.interstitialAd.show();
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                            if (screenChangeListener != null) {
                                screenChangeListener.OnChangeScreen();
                            }
                        }
                    }
                });
            }
        });
        final AdRequest request = new AdRequest.Builder().build();
        this.interstitialAd.loadAd(request);
        if (showLoading) {
            LoadingView.getInstance(context).show(context);
        }
        handler.postDelayed(timeoutRunnable, 5000L);
    }
    
    /**
     * Only broadcasts the new state. It neither stores it in adsRemoved nor persists it.
     */
    public void notifyAdStateChanged(final boolean adsRemoved) {
        final Iterator<AdStateListener> iterator = this.stateListeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onStateChanged(adsRemoved);
        }
    }
    
    public void removeAdStateListener(final AdStateListener adStateListener) {
        this.stateListeners.remove(adStateListener);
    }
    
    /**
     * Updates only the cached field. The gates re-read FavoritesStore through checkAdsRemoved, so
     * this does not change what is shown.
     */
    public void setAdsRemoved(final boolean adsRemoved) {
        this.adsRemoved = adsRemoved;
    }
    
    /**
     * A null container returns immediately. Failures inside, including from the remote config, are
     * printed and swallowed.
     */
    public void showBannerAd(final Context context, final RelativeLayout relativeLayout) {
        if (relativeLayout == null) {
            return;
        }
        try {
            if (NetworkUtils.isNetworkConnected(context) && !this.checkAdsRemoved(context) && RemoteAdConfig.getInstance().isAdsEnabled()) {
                final String adsType = RemoteAdConfig.getInstance().getAdsType();
                int adsTypeIndex;
                // A null ads type makes the switch throw, and the catch below absorbs it, so no
                // banner is shown.
                switch (adsType) {
                    case "fb":
                        adsTypeIndex = 0;
                        break;
                    case "admob":
                        adsTypeIndex = 1;
                        break;
                    default:
                        adsTypeIndex = -1;
                }
                // Any ads type other than "fb" or "admob" shows no banner.
                if (adsTypeIndex != 0 && adsTypeIndex != 1) {
                    return;
                }
                // Both ad types use the AdMob banner.
                this.loadAdmobBanner(context, relativeLayout);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Gates are checked in order: connectivity, ads removed, ads enabled, then rate limit. Each
     * failing gate continues the caller at once without loading anything.
     */
    public void showInterstitial(final Context context, final boolean loadNow, final ScreenChangeListener screenChangeListener) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            if (screenChangeListener != null) {
                screenChangeListener.OnChangeScreen();
            }
            return;
        }
        if (this.checkAdsRemoved(context)) {
            if (screenChangeListener != null) {
                screenChangeListener.OnChangeScreen();
            }
        }
        else if (!RemoteAdConfig.getInstance().isAdsEnabled()) {
            if (screenChangeListener != null) {
                screenChangeListener.OnChangeScreen();
            }
        }
        else {
            // The delay comes in seconds. For example, 30 gives 30000 ms, so if an ad was last
            // allowed at t, a request at t+20 s is skipped and one at t+31 s proceeds.
            final long delayMillis = RemoteAdConfig.getInstance().getFullAdsDelayTime() * 1000L;
            if (System.currentTimeMillis() - this.mLastAdShownTime < delayMillis) {
                if (screenChangeListener != null) {
                    screenChangeListener.OnChangeScreen();
                }
            }
            else {
                // The time is stamped before the network is chosen. An unknown type or a failed
                // load therefore still restarts the delay window.
                this.mLastAdShownTime = System.currentTimeMillis();
                final String adsType = RemoteAdConfig.getInstance().getAdsType();
                try {
                    int adsTypeIndex;
                    // The index mapping here differs from showBannerAd: "admob" is 0 and "fb" is
                    // 1.
                    switch (adsType) {
                        case "admob":
                            adsTypeIndex = 0;
                            break;
                        case "fb":
                            adsTypeIndex = 1;
                            break;
                        default:
                            adsTypeIndex = -1;
                    }
                    if (adsTypeIndex != 0) {
                        if (adsTypeIndex != 1) {
                            if (screenChangeListener != null) {
                                screenChangeListener.OnChangeScreen();
                            }
                        }
                        else if (AdNetworkChecker.isFacebookAdsAvailable(context)) {
                            this.showFacebookInterstitial(context, screenChangeListener);
                        }
                        else if (loadNow) {
                            this.showAdmobInterstitial(context, screenChangeListener);
                        }
                        else {
                            this.showAdmobInterstitialIfLoaded(context, screenChangeListener);
                        }
                    }
                    else if (loadNow) {
                        this.showAdmobInterstitial(context, screenChangeListener);
                    }
                    else {
                        this.showAdmobInterstitialIfLoaded(context, screenChangeListener);
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    if (screenChangeListener != null) {
                        screenChangeListener.OnChangeScreen();
                    }
                }
            }
        }
    }
    
    /**
     * onReady fires once the Mobile Ads SDK has initialized, and onStateChanged fires on each
     * notifyAdStateChanged call.
     */
    public interface AdStateListener
    {
        void onReady();
        
        void onStateChanged(final boolean adsRemoved);
    }
    
    /**
     * Callback the ad flows use to let the caller proceed after an ad is closed, fails, times out
     * or is skipped.
     */
    public interface ScreenChangeListener
    {
        void OnChangeScreen();
    }
}
