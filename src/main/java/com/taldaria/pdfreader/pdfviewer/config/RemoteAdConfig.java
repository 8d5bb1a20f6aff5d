/*
 * Singleton wrapper over Firebase Remote Config for the ad settings. The constructor turns
 * developer mode off and installs in-app defaults from an XML resource, so the getters return
 * those defaults until fetchConfig succeeds and activates fetched values. Each getter catches
 * exceptions and falls back to a fixed value: "admob" for the type, 30 seconds for the delay, and
 * false for both enable flags.
 */
package com.taldaria.pdfreader.pdfviewer.config;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.taldaria.pdfreader.pdfviewer.R;

public class RemoteAdConfig {
    private static RemoteAdConfig instance;
    private FirebaseRemoteConfig remoteConfig;
    
    private RemoteAdConfig() {
        this.remoteConfig = FirebaseRemoteConfig.getInstance();
        final FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
        // With developer mode off, the check in fetchConfig finds it disabled and keeps the
        // one-hour cache.
        settingsBuilder.setDeveloperModeEnabled(false);
        final FirebaseRemoteConfigSettings settings = settingsBuilder.build();
        this.remoteConfig.setConfigSettings(settings);
        // These defaults answer every getter until fetched values are activated.
        this.remoteConfig.setDefaults(R.xml.remote_config_defaults);
    }
    
    public static RemoteAdConfig getInstance() {
        if (RemoteAdConfig.instance == null) {
            RemoteAdConfig.instance = new RemoteAdConfig();
        }
        return RemoteAdConfig.instance;
    }
    
    public String getAdsType() {
        String adsType;
        try {
            adsType = this.remoteConfig.getString("ads_type");
        }
        catch (Exception ex) {
            // A failed read falls back to AdMob as the network.
            adsType = "admob";
        }
        return adsType;
    }
    
    public void fetchConfig(final Activity activity) {
        // The value is in seconds, so 3600 means a fetch within an hour of the last successful one
        // is served from the cache.
        long cacheExpiration = 3600L;
        // Developer mode fetches without using the cache.
        if (this.remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0L;
        }
        this.remoteConfig.fetch(cacheExpiration).addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            public void onComplete(final Task<Void> task) {
                if (task.isSuccessful()) {
                    // Fetched values take effect only once activated. Until then the getters keep
                    // returning the previous or default values.
                    RemoteAdConfig.this.remoteConfig.activateFetched();
                }
                else {
                    try {
                        task.getException().printStackTrace();
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }).addOnFailureListener(activity, new OnFailureListener() {
            public void onFailure(final Exception ex) {
                ex.printStackTrace();
            }
        });
    }
    
    public int getFullAdsDelayTime() {
        int delay;
        try {
            // The delay is stored as a string. Text that is not a number throws here and falls
            // back to 30 seconds.
            delay = Integer.parseInt(this.remoteConfig.getString("full_ads_delay_time"));
        }
        catch (Exception ex) {
            delay = 30;
        }
        return delay;
    }
    
    public boolean isAdsEnabled() {
        boolean enabled;
        try {
            enabled = this.remoteConfig.getBoolean("ads_enable");
        }
        catch (Exception ex) {
            // A failed read turns ads off rather than on.
            enabled = false;
        }
        return enabled;
    }
    
    public boolean isFullAdsSplashEnabled() {
        boolean enabled;
        try {
            enabled = this.remoteConfig.getBoolean("full_ads_splash_enable");
        }
        catch (Exception ex) {
            // A failed read disables the splash interstitial flag.
            enabled = false;
        }
        return enabled;
    }
}
