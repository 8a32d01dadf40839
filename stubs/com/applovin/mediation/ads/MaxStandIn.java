// Stand-in machinery shared by AppLovin MAX's MaxInterstitialAd, MaxRewardedAd and MaxAdView (no such class in MAX):
// a load answers later on the main looper, a show plays its events there. Each ad pays the revenue (USD) of the system
// property start.revenue (default 0.0005); tests set a unit's load error, revenue and load delay through the static
// setters.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxStandIn {
    private static final Map<String, Integer> loadErrors = new HashMap<>();
    private static final Map<String, Double> revenues = new HashMap<>();
    private static long loadDelayMillis;
    private static int creativeCount;

    /** Loads of this unit fail with this code (204 is no fill); 0 lets them succeed again. */
    public static void setLoadError(String adUnitId, int code) {
        if (code == 0) {
            loadErrors.remove(adUnitId);
        } else {
            loadErrors.put(adUnitId, code);
        }
    }

    /** The revenue of the ads this unit delivers from now on. */
    public static void setRevenue(String adUnitId, double revenue) {
        revenues.put(adUnitId, revenue);
    }

    public static void setLoadDelayMillis(long millis) {
        loadDelayMillis = millis;
    }

    public static void reset() {
        loadErrors.clear();
        revenues.clear();
        loadDelayMillis = 0;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    final String adUnitId;
    private final MaxAdFormat format;
    final Map<String, String> extraParameters = new HashMap<>();
    final Map<String, Object> localExtraParameters = new HashMap<>();
    MaxAdListener listener;
    MaxAdRevenueListener revenueListener;
    MaxAdReviewListener reviewListener;
    private MaxAd loadedAd;

    MaxStandIn(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    void load() {
        final long start = SystemClock.uptimeMillis();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long latency = SystemClock.uptimeMillis() - start;
                Integer code = loadErrors.get(adUnitId);
                if (code != null) {
                    loadedAd = null;
                    if (listener != null) {
                        listener.onAdLoadFailed(adUnitId, new MaxError(code, code == 204 ? "No Fill" : "Load failed", latency));
                    }
                    return;
                }
                Double revenue = revenues.get(adUnitId);
                // A unit with no revenue set reads the start.revenue property again on each load,
                // so a change to it applies to the next ad.
                if (revenue == null) revenue = Double.parseDouble(System.getProperty("start.revenue", "0.0005"));
                loadedAd = new MaxAd(adUnitId, format, revenue, latency, "creative-" + (++creativeCount));
                if (listener != null) {
                    listener.onAdLoaded(loadedAd);
                }
                // Banners pay their revenue right after the load callback here; interstitials and
                // rewarded ads pay it only in show.
                if (format == MaxAdFormat.BANNER && revenueListener != null) {
                    revenueListener.onAdRevenuePaid(loadedAd);
                }
            }
        }, loadDelayMillis);
    }

    boolean isReady() {
        return loadedAd != null;
    }

    /**
     * Nothing is drawn in this stub: the review id, display, revenue, reward and hidden events all
     * run in one main-looper task. In MAX, the ad is hidden only when the user closes it, and the
     * reward is granted only when the user completes the ad.
     */
    void show() {
        final MaxAd ad = loadedAd;
        loadedAd = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    if (listener != null) {
                        // A show with no loaded ad gets a placeholder ad with no revenue and no
                        // creative id.
                        listener.onAdDisplayFailed(new MaxAd(adUnitId, format, 0, 0, null), new MaxError(-23, "Ad not ready", 0));
                    }
                    return;
                }
                if (reviewListener != null) {
                    reviewListener.onCreativeIdGenerated(ad.getAdReviewCreativeId(), ad);
                }
                if (listener != null) {
                    listener.onAdDisplayed(ad);
                }
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(ad);
                }
                if (listener instanceof MaxRewardedAdListener) {
                    ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward());
                }
                if (listener != null) {
                    listener.onAdHidden(ad);
                }
            }
        });
    }
}
