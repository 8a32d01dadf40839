/*
 * Callbacks for a rewarded-ad load: success gives the AdInfo, failure the unit id and error text.
 */
package app.reward;

import adinfo.AdInfo;

public interface RewardLoadListener {
    void onRewardLoadSuccess(AdInfo info);

    void onRewardLoadFail(String adUnitId, String errorMsg);
}
