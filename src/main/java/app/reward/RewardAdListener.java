package app.reward;

import adinfo.AdInfo;

/** Show events of a rewarded ad; the close says whether the reward was earned. */
public interface RewardAdListener {
    void onRewardAdShowSuccess(AdInfo info);

    void onRewardAdShowError(AdInfo info, String errorMsg);

    void onRewardAdClicked(AdInfo info);

    void onRewardAdClosed(AdInfo info, Boolean rewarded);
}
