/*
 * Wraps a Google Mobile Ads AdView as a mediation banner. loadBannerAd reads the ad unit id from
 * the server parameters, builds an AdView sized from the configuration, attaches a listener and
 * starts the load. When the load succeeds, the view becomes what getView returns, and the
 * mediation load callback's onSuccess yields the banner callback kept in mCallback. Impression and
 * open events reach mediation through mCallback only after that point. Initialization reports
 * success at once and does no work.
 */
package com.google.ads.mediation.afg.admob;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;

import java.util.List;

public class AdmobCustomEventBanner extends Adapter implements MediationBannerAd {

    private final String TAG = "ADMMED_AFG";
    /**
     * Assigned only in onAdLoaded, so it refers to a view whose load has finished.
     */
    private AdView reklamupBanner;

    /**
     * Returned by onSuccess and null until the first successful load, which is why each forwarding
     * listener method checks it first.
     */
    private MediationBannerAdCallback mCallback;

    private void logData(String msg) {
        // The message is built but not written anywhere.
        String LOG_KEY = "AFG";
        String line = LOG_KEY + "-----" + msg;
    }

    @NonNull
    @Override
    public View getView() {
        return reklamupBanner;
    }

    @Override
    public void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback,
                           List<MediationConfiguration> list) {
        initializationCompleteCallback.onInitializationSucceeded();
    }

    @Override
    public void loadBannerAd(
            final @NonNull MediationBannerAdConfiguration mediationBannerAdConfiguration,
            final @NonNull MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
                    callback) {

        // Bundle.getString returns null when the custom-event parameter is absent, and that null
        // is passed on to setAdUnitId.
        String adUnit = mediationBannerAdConfiguration.getServerParameters().getString(MediationConfiguration.CUSTOM_EVENT_SERVER_PARAMETER_FIELD);
        logData("loadBannerAd adUnit : " + adUnit);

        final AdView adView = new AdView(mediationBannerAdConfiguration.getContext());
        adView.setAdSize(mediationBannerAdConfiguration.getAdSize());
        adView.setAdUnitId(adUnit);

        // The listener is attached before loadAd is called, so no load event can arrive before it
        // is in place.
        adView.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdImpression() {
                        logData("onAdImpression");

                        if (mCallback != null) {
                            mCallback.reportAdImpression();
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        logData("onAdLoaded");

                        // The view is stored before onSuccess so that getView already returns it
                        // once the mediation layer has this adapter.
                        reklamupBanner = adView;
                        mCallback = callback.onSuccess(AdmobCustomEventBanner.this);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        logData("onAdFailedToLoad : " + error.toString());
                        // The error goes to mediation unchanged, and mCallback stays unset.
                        callback.onFailure(error);
                    }

                    @Override
                    public void onAdOpened() {
                        logData("onAdOpened");

                        if (mCallback != null) {
                            mCallback.onAdOpened();
                        }
                    }
                });

        adView.loadAd(AdRequestBuilder.getInstance().build(mediationBannerAdConfiguration));
    }

    @NonNull
    @Override
    public VersionInfo getSDKVersionInfo() {
        com.google.android.gms.ads.VersionInfo sdkVersion = MobileAds.getVersion();
        // The running Mobile Ads SDK's major, minor and micro numbers are copied into the
        // mediation VersionInfo type.
        return new VersionInfo(sdkVersion.getMajorVersion(), sdkVersion.getMinorVersion(), sdkVersion.getMicroVersion());
    }

    @NonNull
    @Override
    public VersionInfo getVersionInfo() {
        // The adapter's own version is fixed at 1.0.0.
        return new VersionInfo(1,
                0, 0);
    }
}
