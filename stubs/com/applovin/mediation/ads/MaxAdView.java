// Stand-in for AppLovin MAX's MaxAdView: a banner view; a load delivers the ad and its revenue (see MaxStandIn).
package com.applovin.mediation.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final MaxStandIn ad;
    private boolean autoRefresh = true;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        ad = new MaxStandIn(adUnitId, MaxAdFormat.BANNER);
    }

    public void setListener(MaxAdViewAdListener listener) {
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

    /**
     * Only sets the flag: this stub never reloads the banner on its own, while MAX refreshes a
     * banner on a timer.
     */
    public void startAutoRefresh() {
        autoRefresh = true;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    /** Whether the banner refreshes itself (for tests). */
    public boolean isAutoRefreshing() {
        return autoRefresh;
    }

    /**
     * Only drops the listeners, so a load already posted still stores its ad and can still call
     * the revenue listener.
     */
    public void destroy() {
        ad.listener = null;
        ad.revenueListener = null;
        ad.reviewListener = null;
    }
}
