/*
 * Shows the device's PDF files in a two-column grid with a native ad, and keeps that grid in step
 * with file events. Loading starts only when an "ON_LOAD_DATA" event arrives while the fragment is
 * started. It reuses PdfFileHelper's cached list, or loads one in the background behind a loading
 * dialog, then fills the adapter and posts events so other screens reload too. An ad is requested
 * only when the list is non-empty, from the network that RemoteAdConfig names. Event and ad-state
 * subscriptions last from onStart to onStop.
 */
package com.taldaria.pdfreader.pdfviewer.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.NativeAdLayout;
import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.adapter.PdfFileAdapter;
import com.taldaria.pdfreader.pdfviewer.ads.AdManager;
import com.taldaria.pdfreader.pdfviewer.animation.ViewAnimator;
import com.taldaria.pdfreader.pdfviewer.config.RemoteAdConfig;
import com.taldaria.pdfreader.pdfviewer.model.EventBusEntity;
import com.taldaria.pdfreader.pdfviewer.model.PdfEntityModel;
import com.taldaria.pdfreader.pdfviewer.util.AdNetworkChecker;
import com.taldaria.pdfreader.pdfviewer.util.PdfFileHelper;
import com.taldaria.pdfreader.pdfviewer.view.dialog.LoadingDialog;
import com.taldaria.pdfreader.pdfviewer.view.nativead.AdmobNativeAdsType3;
import com.taldaria.pdfreader.pdfviewer.view.nativead.FacebookNativeAdsType1;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

public class HomeFragment extends BaseFragment implements AdManager.AdStateListener {
    /**
     * Replaced by a new list on every update, so holders of an old reference keep the old
     * contents; it is filled with a copy of the loaded entries, not the loaded list itself.
     */
    public static ArrayList<PdfEntityModel> homeFiles = new ArrayList<>();

    private RecyclerView fileGrid;
    private LinearLayout emptyLayout;
    private PdfFileAdapter adapter;
    private NestedScrollView contentScroll;
    private NativeAdLayout facebookAdLayout;
    private LinearLayout adContainer;
    private ImageView adPlaceholder;
    private UnifiedNativeAdView admobAdView;

    private void updateList(ArrayList<PdfEntityModel> allPdfs) {
        homeFiles = new ArrayList<>();
        if (allPdfs != null) {
            homeFiles.addAll(allPdfs);
        }
        // An empty result hides the scroll content and shows the empty layout; only a non-empty
        // result requests a native ad, so each reload that finds files requests a fresh ad.
        if (allPdfs.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            contentScroll.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            contentScroll.setVisibility(View.VISIBLE);
            loadNativeAd();
        }

        adapter.clearFiles();
        adapter.addFiles(allPdfs);
    }

    private void loadData() {
        // A non-empty cached list is used at once, with no dialog or background work; an empty
        // cache, including one from an earlier load that found no files, triggers a fresh load
        // every time.
        if (PdfFileHelper.allPdfs.size() != 0) {
            updateList(PdfFileHelper.allPdfs);
            // The three events tell other subscribers that data is ready; on this path the grid is
            // filled before they are posted, while the background path posts them before filling
            // it.
            EventBus.getDefault().post(new EventBusEntity("ON_LOAD_DATA_FAVORITE"));
            EventBus.getDefault().post(new EventBusEntity("ON_LOAD_DATA_RECENT"));
            EventBus.getDefault().post(new EventBusEntity("ON_LOAD_DATA_DONE"));
            return;
        }

        final LoadingDialog dialog = new LoadingDialog(context);
        // The scan runs off the main thread in doInBackground; onPreExecute and onPostExecute run
        // on the main thread, so showing the dialog and touching views there is allowed.
        new AsyncTask<Void, Void, ArrayList<PdfEntityModel>>() {
            @Override
            protected void onPreExecute() {
                dialog.show();
            }

            @Override
            protected ArrayList<PdfEntityModel> doInBackground(Void... voids) {
                return PdfFileHelper.loadPdfList(context);
            }

            @Override
            protected void onPostExecute(ArrayList<PdfEntityModel> pdfModels) {
                EventBus.getDefault().post(new EventBusEntity("ON_LOAD_DATA_FAVORITE"));
                EventBus.getDefault().post(new EventBusEntity("ON_LOAD_DATA_RECENT"));
                EventBus.getDefault().post(new EventBusEntity("ON_LOAD_DATA_DONE"));
                updateList(pdfModels);
                try {
                    // Dismissed only if still showing, and any exception from dismissing is
                    // ignored.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {

                }
            }
        }.execute();
    }

    @Override
    public void onReady() {
    }

    @Override
    protected void bindData(@Nullable Bundle savedInstanceState) {

    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState, View view) {
        contentScroll = (NestedScrollView) view.findViewById(R.id.content_scroll);
        fileGrid = (RecyclerView) view.findViewById(R.id.favorites_list);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        adPlaceholder = (ImageView) view.findViewById(R.id.ad_placeholder);
        adContainer = (LinearLayout) view.findViewById(R.id.ad_container);


        facebookAdLayout = (NativeAdLayout) view.findViewById(R.id.fb_native_ad);
        // Both ad views are looked up once here; loadNativeAd fills one of them and fades it in
        // over the placeholder.
        admobAdView = view.findViewById(R.id.admob_native_ad);

        adapter = new PdfFileAdapter(context, new ArrayList<>());
        fileGrid.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        fileGrid.setLayoutManager(layoutManager);
        fileGrid.setHasFixedSize(false);
        // Nested scrolling is off so the grid scrolls together with the enclosing NestedScrollView
        // rather than on its own.
        fileGrid.setNestedScrollingEnabled(false);
        fileGrid.setAdapter(adapter);
    }

    @Override protected int getLayoutId() { return R.layout.fragment_home; }

    @Override public void onClick(View v) {}

    /**
     * Callable before the view exists: the adapter is null until initViews runs, and until then
     * the call does nothing.
     */
    public void updateFavoriteState(PdfEntityModel entity, int favorite) {
        if (adapter != null) {
            adapter.updateFavorite(entity, favorite);
        }
    }

    @Override
    public void onStateChanged(boolean adsRemoved) {
        // When ads are removed the ad container is emptied and the placeholder image is faded back
        // in over 300 ms; a false value changes nothing.
        if (adsRemoved) {
            adContainer.removeAllViews();
            ViewAnimator.fadeIn(adPlaceholder, 300);
        }
    }

    /**
     * Each successful load fades the placeholder out and the ad view in, both over 300 ms; a
     * failed AdMob load leaves the placeholder showing.
     */
    public void loadNativeAd() {
        String adsType = RemoteAdConfig.getInstance().getAdsType();
        switch (adsType){
            case "admob":
                AdmobNativeAdsType3 adType3 = new AdmobNativeAdsType3(context, admobAdView);
                adType3.loadAd(new AdmobNativeAdsType3.AdmobNativeAdListener() {
                    public void OnAdError() {}
                    public void OnAdLoaded() {
                        ViewAnimator.fadeOut(adPlaceholder, 300);
                        ViewAnimator.fadeIn(admobAdView, 300);
                    }
                });
                break;
            case "fb":
            default:
                // Any type other than "admob" tries Facebook first and falls back to AdMob
                if (AdNetworkChecker.isFacebookEnabled(context)) {
                    FacebookNativeAdsType1 adType1 = new FacebookNativeAdsType1(context, facebookAdLayout);
                    adType1.loadAd(new FacebookNativeAdsType1.FacebookAdListener() {
                        public void OnAdLoaded() {
                            ViewAnimator.fadeOut(adPlaceholder, 300);
                            ViewAnimator.fadeIn(facebookAdLayout, 300);
                        }
                        // A Facebook failure retries once with AdMob into the AdMob view.
                        public void OnAdError() {
                            AdmobNativeAdsType3 adType3 = new AdmobNativeAdsType3(context, admobAdView);
                            adType3.loadAd(new AdmobNativeAdsType3.AdmobNativeAdListener() {
                                public void OnAdError() {}
                                public void OnAdLoaded() {
                                    ViewAnimator.fadeOut(adPlaceholder, 300);
                                    ViewAnimator.fadeIn(admobAdView, 300);
                                }
                            });
                        }
                    });
                } else {
                    // Reuses the local adType3 declared in the "admob" case, which is in scope for
                    // the whole switch block; removing that declaration breaks this line.
                    adType3 = new AdmobNativeAdsType3(context, admobAdView);
                    adType3.loadAd(new AdmobNativeAdsType3.AdmobNativeAdListener() {
                        public void OnAdError() {}
                        public void OnAdLoaded() {
                            ViewAnimator.fadeOut(adPlaceholder, 300);
                            ViewAnimator.fadeIn(admobAdView, 300);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so ad-state changes and bus events reach the
        // fragment only while it is started; the isRegistered check avoids EventBus's exception
        // for registering twice.
        AdManager.getInstance().addAdStateListener(this);
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (EventBusException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        AdManager.getInstance().removeAdStateListener(this);
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (EventBusException e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Subscribe
    public void getEventBus(EventBusEntity eventBusEntity) {
        // Commands other than these five are ignored; each of these is handed to the adapter
        // without reloading the list through loadData.
        switch (eventBusEntity.getCommand()) {
            case "ON_LOAD_DATA_FAVORITE_HOME":
                adapter.updateFavorite(eventBusEntity.getPdfEntityModel(), eventBusEntity.getFavorite());
                break;
            case "ON_LOAD_DATA":
                loadData();
                break;
            case "ON_DELETE_FILE_PDF":
                adapter.removeFile(eventBusEntity.getPdfEntityModel());
                break;
            case "ON_CLEAR_ALL_FAVORITE":
                adapter.resetFavorites();
                break;
            case "ON_RENAME_FILE_PDF":
                adapter.replaceFile(eventBusEntity.getOldPdfEntityModel(), eventBusEntity.getNewPdfEntityModel());
                break;
        }
    }
}
