// Stand-in for AppLovin MAX's MaxInterstitialAd: one interstitial unit; load, show and parameters (see MaxStandIn).
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;

public class MaxInterstitialAd {
    private final MaxStandIn ad;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        // The activity is ignored in this stub, though MAX uses it to present the ad.
        ad = new MaxStandIn(adUnitId, MaxAdFormat.INTERSTITIAL);
    }

    public void setListener(MaxAdListener listener) {
        ad.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        ad.revenueListener = listener;
    }

    public void setAdReviewListener(MaxAdReviewListener listener) {
        ad.reviewListener = listener;
    }

    public void setExtraParameter(String key, String value) {
        ad.extraParameters.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        ad.localExtraParameters.put(key, value);
    }

    public String getAdUnitId() {
        return ad.adUnitId;
    }

    public void loadAd() {
        ad.load();
    }

    public boolean isReady() {
        return ad.isReady();
    }

    public void showAd() {
        ad.show();
    }

    public void destroy() {
        ad.listener = null;
        ad.revenueListener = null;
        ad.reviewListener = null;
    }
}
