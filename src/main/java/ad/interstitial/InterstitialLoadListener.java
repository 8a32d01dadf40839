/*
 * Interstitial load outcome: the AdInfo, or the unit id and error.
 */
package ad.interstitial;

import adinfo.AdInfo;

public interface InterstitialLoadListener {
    void onInterstitialLoadSuccess(AdInfo info);

    void onInterstitialLoadFail(String adUnitId, String errorMsg);
}
