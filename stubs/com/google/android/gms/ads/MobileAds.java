// Stand-in for Google Mobile Ads' MobileAds: the SDK version and web view registration (a no-op here). It also holds the
// stand-in's own settings (a load error to answer with, the revenue of the ads it fills: the system property
// start.revenue in USD, default 0.0005, unless a test sets it) and
// delivers load results later on the main looper, as the SDK does.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

public class MobileAds {
    private static LoadAdError loadError;
    private static Long revenueMicros;
    private static final String AD_SOURCE = "AdMob";

    private MobileAds() {
    }

    public static VersionInfo getVersion() {
        return new VersionInfo(23, 0, 0);
    }

    /** The SDK would attach its ad measurement to the page; the stand-in has none to attach. */
    public static void registerWebView(WebView webView) {
    }

    /** Stand-in setting: later loads fail with this error (null: they fill). */
    public static void setLoadError(LoadAdError error) {
        loadError = error;
    }

    /** Stand-in setting: the value each paid event of a later-loaded ad reports. */
    public static void setRevenueMicros(long micros) {
        revenueMicros = micros;
    }

    static ResponseInfo newResponseInfo() {
        return new ResponseInfo(AD_SOURCE, new AdapterResponseInfo(AD_SOURCE, AD_SOURCE));
    }

    static AdValue newAdValue() {
        return new AdValue(revenueMicros != null ? revenueMicros
                : Math.round(Double.parseDouble(System.getProperty("start.revenue", "0.0005")) * 1e6), "USD");
    }

    /** Answers a load later on the main looper: the set error, a missing ad unit, or a fill. */
    public static void deliverLoad(String adUnitId, Runnable loaded, LoadFailure failed) {
        final LoadAdError error = loadError != null ? loadError
                : (adUnitId == null || adUnitId.isEmpty())
                ? new LoadAdError(1, "Invalid request: no ad unit id or ad size", "com.google.android.gms.ads") : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                failed.onFailure(error);
            } else {
                loaded.run();
            }
        });
    }

    public interface LoadFailure {
        void onFailure(LoadAdError error);
    }
}
