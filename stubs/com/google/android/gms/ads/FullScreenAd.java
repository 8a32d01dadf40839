// Stand-in for the part Google Mobile Ads' full-screen ads (interstitial, rewarded) share: unit, response info,
// paid-event listener and the show sequence (showed, impression, paid, [reward], dismissed), posted on the
// main looper. An ad shows once; a second show fails to show.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd {
    private final String adUnitId;
    private final ResponseInfo responseInfo = MobileAds.newResponseInfo();
    private final AdValue adValue = MobileAds.newAdValue();
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    protected void showWith(Activity activity, Runnable reward) {
        final boolean again = shown;
        shown = true;
        // The whole show runs in one posted task, so the ad is dismissed right after it shows,
        // with no user in between; the SDK keeps the ad on screen until the user closes it.
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (again || activity == null) {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(1,
                            again ? "The ad has already been shown." : "No activity to show the ad in.",
                            "com.google.android.gms.ads"));
                }
                return;
            }
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            if (onPaidEventListener != null) {
                onPaidEventListener.onPaidEvent(adValue);
            }
            if (reward != null) {
                reward.run();
            }
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
