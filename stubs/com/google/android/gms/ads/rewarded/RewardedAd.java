// Stand-in for Google Mobile Ads' RewardedAd: load answers later on the main looper (loaded, or failed for a
// missing unit or the stand-in's set error); show runs showed, impression, paid, the reward, dismissed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    private RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback callback) {
        if (context == null || adRequest == null || callback == null) {
            throw new NullPointerException("context, ad request and callback must not be null");
        }
        MobileAds.deliverLoad(adUnitId, () -> callback.onAdLoaded(new RewardedAd(adUnitId)), callback::onAdFailedToLoad);
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        showWith(activity, listener == null ? null : () -> listener.onUserEarnedReward(new RewardItem(1, "reward")));
    }
}
