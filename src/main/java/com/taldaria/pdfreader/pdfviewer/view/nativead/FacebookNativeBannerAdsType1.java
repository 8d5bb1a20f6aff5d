/*
 * Shows a Facebook native banner ad inside a NativeAdLayout that the caller supplies. The
 * two-argument constructor inflates the ad template into that layout and keeps references to its
 * child views. loadAd then requests an ad through AdManager. When that ad loads, its text fills
 * those views, its clicks are registered and the caller's AdLoadCallback is told. On error the
 * layout is hidden and the callback is told instead.
 */
package com.taldaria.pdfreader.pdfviewer.view.nativead;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.animation.AdLayoutUtils;
import com.taldaria.pdfreader.pdfviewer.ads.AdManager;

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeBannerAdsType1 extends LinearLayout {
    private static final String TAG = FacebookNativeBannerAdsType1.class.getName();
    private Context context;
    private AdLoadCallback adListener;
    private NativeBannerAd nativeBannerAd;
    private MediaView mediaView;
    private TextView advertiserName, socialContext, sponsoredLabel;
    private RelativeLayout adChoicesContainer;
    private Button ctaButton;
    private NativeAdLayout adLayout;

    /**
     * Leaves adLayout and the view fields unset, yet loadAd's callbacks use them; only the other
     * constructor fills them.
     */
    public FacebookNativeBannerAdsType1(Context context) {
        super(context);
        this.context = context;
    }

    public FacebookNativeBannerAdsType1(Context context, NativeAdLayout adLayout) {
        super(context);
        this.context = context;
        this.adLayout = adLayout;
        inflateAdView(this.context);
    }

    private void inflateAdView(Context context) {
        // Inflates without attaching, then adds the view by hand after clearing adLayout, so the
        // layout holds only this ad view.
        LinearLayout adView = (LinearLayout) ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.view_facebook_ad_2, adLayout, false);

        adLayout.removeAllViews();
        adLayout.addView(adView);

        adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        mediaView = adView.findViewById(R.id.native_ad_media);
        advertiserName = adView.findViewById(R.id.native_ad_title);
        socialContext = adView.findViewById(R.id.native_ad_social_context);
        ctaButton = adView.findViewById(R.id.native_ad_call_to_action);
        // Consume all touches on the ad view
        adView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    public void loadAd(AdLoadCallback adLoadCallback) {
        this.adListener = adLoadCallback;
        nativeBannerAd = AdManager.getInstance().loadFacebookNativeBannerAd(context, new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Hides the whole supplied layout rather than only this view, so a failed request
                // leaves no empty slot.
                adLayout.setVisibility(View.GONE);
                if (adListener != null) adListener.OnAdError();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Only the ad held in the field is shown. A callback for an ad replaced by a later
                // loadAd is ignored. So is one that arrives before the assignment on the line
                // above returns.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                // Unregister last ad
                nativeBannerAd.unregisterView();

                // Add the Ad Choices icon
                AdOptionsView adChoicesView = new AdOptionsView(context, nativeBannerAd, adLayout);
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adChoicesView, 0);

                // Are we showing a Call to Action button?
                ctaButton.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                ctaButton.setText(nativeBannerAd.getAdCallToAction());

                // Set the ad representative title and sponsorship info
                advertiserName.setText(nativeBannerAd.getAdvertiserName());
                socialContext.setText(nativeBannerAd.getAdSocialContext());
                sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

                // Register the CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(ctaButton);

                // Registers this view as the ad container and mediaView as the ad's image. Only
                // the CTA button is listed as clickable.
                nativeBannerAd.registerViewForInteraction(FacebookNativeBannerAdsType1.this, mediaView, clickableViews);

                AdLayoutUtils.applyAdLayout(adLayout, 300);
                if (adListener != null) adListener.OnAdLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
    }

    /**
     * Reports the outcome of loadAd. It is called at most once for each load: on success or on
     * error.
     */
    public interface AdLoadCallback {
        void OnAdLoaded();
        void OnAdError();
    }
}
