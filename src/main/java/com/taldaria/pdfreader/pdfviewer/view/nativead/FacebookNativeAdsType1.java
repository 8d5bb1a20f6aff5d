/*
 * Shows a Facebook Audience Network native ad inside a caller-supplied NativeAdLayout. The
 * two-argument constructor inflates the container layout into it and keeps references to its child
 * views. loadAd asks AdManager for an ad and keeps the returned NativeAd; when that same ad loads,
 * it fills the text views, inserts the ad-options view, registers the clickable views and notifies
 * the listener. An error hides the container instead, and loadAd needs the two-argument
 * constructor, since its callbacks use adContainer and the stored child views.
 */
package com.taldaria.pdfreader.pdfviewer.view.nativead;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.animation.AdLayoutUtils;
import com.taldaria.pdfreader.pdfviewer.ads.AdManager;

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeAdsType1 extends LinearLayout {

    private Context context;
    private FacebookAdListener listener;
    /**
     * Caller's layout that receives the inflated content and is hidden on error.
     */
    private NativeAdLayout adContainer;
    /**
     * Returned by AdManager; onAdLoaded compares against it so that only this ad is accepted.
     */
    private NativeAd nativeAd;
    private MediaView mediaView;
    private MediaView iconView;
    private TextView bodyText;
    private TextView advertiserText;
    private TextView sponsoredText;
    private TextView socialContextText;
    private Button callToActionButton;
    private LinearLayout adOptionsContainer;
    private static final String TAG = FacebookNativeAdsType1.class.getName();

    public FacebookNativeAdsType1(Context context) {
        super(context);
        this.context = context;
    }

    public FacebookNativeAdsType1(Context context, NativeAdLayout adContainer) {
        super(context);
        this.context = context;
        this.adContainer = adContainer;
        inflateAdLayout(this.context);
    }

    /**
     * Clears adContainer before adding the inflated layout, so reuse does not stack copies; the
     * child lookups must happen here because loadAd's callback reads these fields.
     */
    private void inflateAdLayout(Context context){
        LinearLayout adContainerLayout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.ad_facebook_container_type_1, adContainer, false);
        adContainer.removeAllViews();
        adContainer.addView(adContainerLayout);

        adOptionsContainer = adContainerLayout.findViewById(R.id.ad_choices_container);

        // Create native UI using the ad metadata.
        mediaView = adContainerLayout.findViewById(R.id.native_ad_media);

        advertiserText = adContainerLayout.findViewById(R.id.ad_sponsor);
        iconView = adContainerLayout.findViewById(R.id.ad_icon);
        socialContextText = adContainerLayout.findViewById(R.id.ad_social_context);
        bodyText = adContainerLayout.findViewById(R.id.ad_body);
        sponsoredText = adContainerLayout.findViewById(R.id.ad_sponsored_label);
        callToActionButton = adContainerLayout.findViewById(R.id.ad_call_to_action);
    }

    public void loadAd(FacebookAdListener listener){
        this.listener = listener;
        // The ad AdManager returns is stored here and checked in onAdLoaded against the ad the
        // callback reports.
        nativeAd = AdManager.getInstance().loadFacebookNativeAd(this.context, new NativeAdListener() {
            // Media download, clicks and impressions need no handling here.
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Hides the container completely, so a failed ad takes no space.
                adContainer.setVisibility(View.GONE);
                if (FacebookNativeAdsType1.this.listener != null){
                    FacebookNativeAdsType1.this.listener.OnAdError();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores a callback that arrives while nativeAd is still null or that reports a
                // different ad object.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }

                // Clears any earlier view registration before registering again below.
                nativeAd.unregisterView();

                // Built on every load; the options container is cleared first and the new view put
                // at index 0, so repeated loads leave only one.
                AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, adContainer);

                adOptionsContainer.removeAllViews();
                adOptionsContainer.addView(adOptionsView, 0);

                advertiserText.setText(nativeAd.getAdvertiserName());
                bodyText.setText(nativeAd.getAdBodyText());
                socialContextText.setText(nativeAd.getAdSocialContext());
                // The call-to-action button stays INVISIBLE, keeping its space, when the ad has
                // none.
                callToActionButton.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                callToActionButton.setText(nativeAd.getAdCallToAction());
                sponsoredText.setText(nativeAd.getSponsoredTranslation());

                // Only these five views react to clicks; the sponsored label and social context
                // text are left out.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(advertiserText);
                clickableViews.add(callToActionButton);
                clickableViews.add(mediaView);
                clickableViews.add(bodyText);
                clickableViews.add(iconView);

                // Registers this layout as the ad view, with mediaView for the media and iconView
                // for the icon.
                nativeAd.registerViewForInteraction(FacebookNativeAdsType1.this, mediaView, iconView, clickableViews);

                AdLayoutUtils.applyAdLayout(adContainer, 300);

                if (FacebookNativeAdsType1.this.listener != null){
                    FacebookNativeAdsType1.this.listener.OnAdLoaded();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
    }

    public interface FacebookAdListener{
        void OnAdLoaded();
        void OnAdError();
    }
}
