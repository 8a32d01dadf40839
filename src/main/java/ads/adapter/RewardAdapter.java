/*
 * Drives rewarded ads: selectRewardAdUnit enables loading and showing with loadType 4 for
 * "rv3302", loadReward dispatches on that loadType, and showReward picks a show call by showType.
 * isFirstShow links the load and show steps. A successful standard show clears it, and while it is
 * still true loadReward loads only the first slot.
 */
package ads.adapter;

import android.app.Activity;

import org.json.JSONObject;

import app.reward.RewardAdListener;
import app.reward.RewardLoadListener;
import adinfo.AdInfo;
import mediation.max.MaxAdManager;
import operations.AdOperations;

public class RewardAdapter extends FullscreenAdapterBase {
    public RewardAdapter(Activity activity) {
        super(activity);
    }

    @Override
    protected String getAdType() {
        return "reward";
    }

    /**
     * Only corridorType 1 reports, setting reward corridors with ecpmBase and countBase multiplied
     * by the ecpm.
     */
    @Override
    public void reportRevenue(String pbCode, double ecpm) {
        if (corridorType == 1) {
            MaxAdManager.getInstance().setRewardCorridors(pbCode, ecpmBase * ecpm, countBase * ecpm);
        }

    }

    public String selectRewardAdUnit(String blockKey, JSONObject jsonObject) {
        switch (blockKey) {
            case "rv3302":
                isLoadEnabled = true;
                isShowEnabled = true;
                loadType = 4;
                return null;
            default:
                return  null;
        }
    }

    /**
     * With loadType 4, only the first slot loads before a successful show, and both slots load
     * after one. Any other loadType loads nothing.
     */
    public void loadReward(RewardLoadListener listener){
        switch (loadType){
            case 4: if(isFirstShow)AdOperations.Reward.loadFirst(activity,listener);
            else {AdOperations.Reward.loadFirst(activity,listener);AdOperations.Reward.loadSecond(activity,listener);}break;
        }
    }
    public boolean isFirstShow = true;
    /**
     * The standard path wraps the listener so that isFirstShow is cleared on show success even
     * when the listener is null. The default path passes the listener straight to
     * AdOperations.Reward.show.
     */
    public void showReward(String key, String adUnit, RewardAdListener listener) {
        switch (showType){
            case 1: AdOperations.Reward.showStandard(key, activity, new RewardAdListener() {
                @Override
                public void onRewardAdClosed(AdInfo adInfo, Boolean isVerified) {
                    if (listener != null) listener.onRewardAdClosed(adInfo, isVerified);
                }

                @Override
                public void onRewardAdClicked(AdInfo adInfo) {
                    if (listener != null) listener.onRewardAdClicked(adInfo);
                }

                @Override
                public void onRewardAdShowSuccess(AdInfo adInfo) {
                    isFirstShow = false;
                    if (listener != null) listener.onRewardAdShowSuccess(adInfo);
                }

                @Override
                public void onRewardAdShowError(AdInfo adInfo, String errorMsg) {
                    if (listener != null) listener.onRewardAdShowError(adInfo, errorMsg);
                }
            });return;
            default: AdOperations.Reward.show(key, activity, listener);break;
        }
    }

}
