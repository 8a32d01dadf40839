// Stand-in for Google Mobile Ads' InterstitialAd: load answers later on the main looper (loaded, or failed for a
// missing unit or the stand-in's set error); show runs showed, impression, paid, dismissed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAd extends FullScreenAd {
    private InterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
        if (context == null || adRequest == null || callback == null) {
            throw new NullPointerException("context, ad request and callback must not be null");
        }
        MobileAds.deliverLoad(adUnitId, () -> callback.onAdLoaded(new InterstitialAd(adUnitId)), callback::onAdFailedToLoad);
    }

    public void show(Activity activity) {
        showWith(activity, null);
    }
}
