/*
 * Wraps a Google Mobile Ads InterstitialAd as a mediation interstitial. loadInterstitialAd reads
 * the ad unit id from the server parameters and loads the ad asynchronously. On success the ad is
 * kept in reklamupInterstitial, and onSuccess returns the callback kept in mCallback; on failure
 * the field is cleared and the error goes to the load callback. showAd relies on that earlier
 * load: it attaches a full-screen callback that forwards clicks, impressions, open, close and show
 * failures, then shows the ad. Dismissal and show failure both clear the stored ad, so each loaded
 * ad is shown at most once.
 */
package com.google.ads.mediation.afg.admob;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;

import java.util.List;

public class AdmobCustomEventInterstitial extends Adapter implements
        MediationInterstitialAd {

    private final String TAG = "ADMMED_AFG";
    /**
     * Holds the loaded ad from load until it is dismissed or fails to show; it is null at any
     * other time.
     */
    private InterstitialAd reklamupInterstitial;

    /**
     * Set only by onSuccess, so it is null until a load has succeeded.
     */
    private MediationInterstitialAdCallback mCallback;

    /**
     * The body is empty, so every logData call in this class has no effect.
     */
    private void logData(String msg) {
    }

    @Override
    public void initialize(Context context, InitializationCompleteCallback initCallback, List<MediationConfiguration> list) {
        initCallback.onInitializationSucceeded();
    }

    @Override
    public void loadInterstitialAd(
            final @NonNull MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration,
            final @NonNull MediationAdLoadCallback<MediationInterstitialAd,
                    MediationInterstitialAdCallback> mediationAdLoadCallback) {
        // Bundle.getString returns null if the custom-event parameter is missing, and that null is
        // used as the ad unit id.
        String adUnit = mediationInterstitialAdConfiguration.getServerParameters()
                .getString(MediationConfiguration.CUSTOM_EVENT_SERVER_PARAMETER_FIELD);
        logData("loadInterstitialAd adUnit : " + adUnit);

        InterstitialAdLoadCallback adLoadCallback = new
                InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The ad is stored before onSuccess, so a showAd that follows from the
                        // mediation layer finds it.
                        reklamupInterstitial = interstitialAd;
                        logData("Ad was loaded.");
                        mCallback = mediationAdLoadCallback.onSuccess(AdmobCustomEventInterstitial.this);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        logData("onAdFailedToLoad : " + loadAdError.toString());
                        // Clearing the field makes a later showAd take the failure path instead of
                        // showing an older ad.
                        reklamupInterstitial = null;
                        mediationAdLoadCallback.onFailure(loadAdError);
                    }
                };

        InterstitialAd.load(mediationInterstitialAdConfiguration.getContext(), adUnit,
                AdRequestBuilder.getInstance().build(mediationInterstitialAdConfiguration), adLoadCallback);
    }

    @Override
    public void showAd(@NonNull Context context) {
        // This path is taken when no ad was loaded or the ad was already used. Error 999 is
        // reported only if mCallback exists; if no load ever succeeded, the call just returns.
        if (reklamupInterstitial == null) {
            if (mCallback != null) {
                mCallback.onAdFailedToShow(new AdError(999, "IllegalState", "reklamup"));
            }
            return;
        }

        // A new callback is attached on each show and before show is called, so every event of
        // that showing is forwarded.
        reklamupInterstitial.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        logData("Ad was clicked.");
                        if (mCallback != null) {
                            mCallback.reportAdClicked();
                        }
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        logData("Ad dismissed fullscreen content.");
                        if (mCallback != null) {
                            mCallback.onAdClosed();
                        }
                        // Clearing after dismissal sends a second showAd to the failure path at
                        // the top of the method.
                        reklamupInterstitial = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        logData("Ad failed to show fullscreen content.");
                        if (mCallback != null) {
                            mCallback.onAdFailedToShow(adError);
                        }
                        // As with dismissal, a failed show uses up the ad.
                        reklamupInterstitial = null;
                    }

                    @Override
                    public void onAdImpression() {
                        logData("Ad recorded an impression.");

                        if (mCallback != null) {
                            mCallback.reportAdImpression();
                        }
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        logData("Ad showed fullscreen content.");

                        if (mCallback != null) {
                            mCallback.onAdOpened();
                        }
                    }
                });
       // The cast throws ClassCastException if the context is not an Activity.
       reklamupInterstitial.show((Activity) context);
    }

    @NonNull
    @Override
    public VersionInfo getSDKVersionInfo() {
        // The SDK version is reported as 0.0.0.
        return new VersionInfo(0,0,0);
    }

    @NonNull
    @Override
    public VersionInfo getVersionInfo() {
        // The adapter's own version is fixed at 1.0.0.
        return new VersionInfo(1,
                0, 0);
    }
}
