package app.reward;

import adinfo.AdInfo;

public interface RewardLoadListener {
    void onRewardLoadSuccess(AdInfo info);

    void onRewardLoadFile(String adUnitId, String errorMsg);
}
