/*
 * Callbacks for one interstitial's show, click and close, each given that ad's AdInfo.
 */
package ad.interstitial;

import adinfo.AdInfo;

/** Show events of an interstitial. */
public interface AdListener2 {
    void onInterstitialAdShowSuccess(AdInfo info);

    void onInterstitialAdShowError(AdInfo info, String errorMsg);

    void onInterstitialAdClosed(AdInfo info);

    void onInterstitialAdClicked(AdInfo info);
}
