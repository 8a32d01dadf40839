/*
 * Events a banner caller receives; each carries AdInfo converted from the MAX ad, except load
 * failure, which carries the unit id and error text.
 */
package ad.banner;

import adinfo.AdInfo;

public interface BannerCallback {
    void onAdClicked(AdInfo data);

    void onAdCollapsed(AdInfo data);

    void onAdDisplayFailed(AdInfo data, String error);

    void onAdExpanded(AdInfo data);

    void onAdLoadFailed(String adUnitId, String error);

    void onAdLoaded(AdInfo data);
}
