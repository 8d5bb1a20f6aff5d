/*
 * Fills a Google Mobile Ads UnifiedNativeAdView with a native ad loaded through AdManager. The
 * two-argument constructor inflates the container layout into the given adView and registers each
 * child as the view for one ad asset. loadAd then requests an ad; when it arrives, the assets are
 * written into those registered views, missing optional ones are hidden, the ad is attached and
 * the listener is notified. loadAd relies on adView, so it needs an instance built with the
 * two-argument constructor; on failure the adView is hidden and the listener told.
 */
package com.taldaria.pdfreader.pdfviewer.view.nativead;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.animation.AdLayoutUtils;
import com.taldaria.pdfreader.pdfviewer.ads.AdManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class AdmobNativeAdsType3 extends LinearLayout {

  private Context context;
  /**
   * Supplied by the caller; this class fills it but does not add it to itself.
   */
  private UnifiedNativeAdView adView;
  private AdmobNativeAdListener listener;

  public AdmobNativeAdsType3(Context context) {
    super(context);
    this.context = context;
  }

  public AdmobNativeAdsType3(Context context, UnifiedNativeAdView adView) {
    super(context);
    this.context = context;
    this.adView = adView;
    bindAdView(this.context);
  }

  /**
   * Inflates with attachToRoot false and then adds the result, after clearing adView so a reused
   * view does not stack layouts. The setXxxView calls tell the SDK which child shows which asset,
   * and loadAd reads them back through the matching getters, so each id must exist in the layout
   * with the type it is cast to there.
   */
  private void bindAdView(Context context) {
    LinearLayout adContainerLayout =
        (LinearLayout)
            ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.ad_admob_container_type_3, adView, false);

    adView.removeAllViews();
    adView.addView(adContainerLayout);

    ImageView adIcon = adContainerLayout.findViewById(R.id.ad_app_icon);
    TextView adTitle = adContainerLayout.findViewById(R.id.ad_headline);
    TextView adAdvertiserView = adContainerLayout.findViewById(R.id.ad_advertiser);
    RatingBar adStarRatingView = adContainerLayout.findViewById(R.id.admob_ads_star_rating);
    MediaView adImageMediaView = adContainerLayout.findViewById(R.id.ad_image_media);
    TextView adStoreView = adContainerLayout.findViewById(R.id.ad_store);
    TextView adBodyView = adContainerLayout.findViewById(R.id.ad_body);
    Button adCallToActionButton = adContainerLayout.findViewById(R.id.ad_call_to_action);
    TextView adPriceView = adContainerLayout.findViewById(R.id.ad_price);

    adView.setMediaView(adImageMediaView);

    adView.setHeadlineView(adTitle);
    adView.setBodyView(adBodyView);
    adView.setCallToActionView(adCallToActionButton);
    adView.setIconView(adIcon);
    adView.setPriceView(adPriceView);
    adView.setStarRatingView(adStarRatingView);
    adView.setStoreView(adStoreView);
    adView.setAdvertiserView(adAdvertiserView);
  }

  /**
   * Stores the listener first so both callbacks see it; AdManager makes the request and calls back
   * with either the loaded ad or a failure.
   */
  public void loadAd(AdmobNativeAdListener listener) {
    this.listener = listener;
    AdManager.getInstance()
        .loadAdmobNativeAd(
            this.context,
            new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
              @Override
              public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                unifiedNativeAd.getExtras();

                ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
                ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
                ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());

                // Headline, body and call to action are set unconditionally above; each optional
                // asset below is shown only when non-null. Icon, price and rating use INVISIBLE
                // and keep their space, while store and advertiser use GONE and collapse.
                NativeAd.Image icon = unifiedNativeAd.getIcon();

                if (icon == null) {
                  adView.getIconView().setVisibility(View.INVISIBLE);
                } else {
                  ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
                  adView.getIconView().setVisibility(View.VISIBLE);
                }

                if (unifiedNativeAd.getPrice() == null) {
                  adView.getPriceView().setVisibility(View.INVISIBLE);
                } else {
                  adView.getPriceView().setVisibility(View.VISIBLE);
                  ((TextView) adView.getPriceView()).setText(unifiedNativeAd.getPrice());
                }

                if (unifiedNativeAd.getStore() == null) {
                  adView.getStoreView().setVisibility(View.GONE);
                } else {
                  adView.getStoreView().setVisibility(View.VISIBLE);
                  ((TextView) adView.getStoreView()).setText(unifiedNativeAd.getStore());
                }

                if (unifiedNativeAd.getStarRating() == null) {
                  adView.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                  ((RatingBar) adView.getStarRatingView())
                      .setRating(unifiedNativeAd.getStarRating().floatValue());
                  adView.getStarRatingView().setVisibility(View.VISIBLE);
                }

                if (unifiedNativeAd.getAdvertiser() == null) {
                  adView.getAdvertiserView().setVisibility(View.GONE);
                } else {
                  ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
                  adView.getAdvertiserView().setVisibility(View.VISIBLE);
                }

                // Attached after every asset view is filled, so the SDK binds the ad to views that
                // already show its content.
                adView.setNativeAd(unifiedNativeAd);

                // Passes the filled view to AdLayoutUtils.applyAdLayout with 300 before the
                // listener hears of the load.
                AdLayoutUtils.applyAdLayout(adView, 300);

                if (AdmobNativeAdsType3.this.listener != null) {
                  AdmobNativeAdsType3.this.listener.OnAdLoaded();
                }
              }
            },
            new AdListener() {
              // On failure the whole adView is taken out of the layout with GONE; errorCode goes
              // only to the superclass.
              @Override
              public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adView.setVisibility(View.GONE);
                if (AdmobNativeAdsType3.this.listener != null) {
                  AdmobNativeAdsType3.this.listener.OnAdError();
                }
              }
            });
  }

  /**
   * OnAdLoaded fires after the ad view is filled and OnAdError after it is hidden; neither fires
   * when no listener is set.
   */
  public interface AdmobNativeAdListener {
    void OnAdLoaded();

    void OnAdError();
  }
}
