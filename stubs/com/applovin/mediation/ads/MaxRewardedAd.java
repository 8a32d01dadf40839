// Stand-in for AppLovin MAX's MaxRewardedAd: one rewarded unit per id; load, show (with the reward) and parameters (see MaxStandIn).
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();
    private final MaxStandIn ad;

    private MaxRewardedAd(String adUnitId) {
        ad = new MaxStandIn(adUnitId, MaxAdFormat.REWARDED);
    }

    /**
     * The activity is ignored in this stub, and cached instances are never removed, so listeners
     * and parameters carry over between callers of one unit id.
     */
    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd rewardedAd = instances.get(adUnitId);
        if (rewardedAd == null) {
            rewardedAd = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, rewardedAd);
        }
        return rewardedAd;
    }

    public void setListener(MaxRewardedAdListener listener) {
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

    /** The extra parameters set so far (for tests). */
    public Map<String, String> getExtraParameters() {
        return ad.extraParameters;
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
}
