package pelvevia;

import android.app.Activity;

import org.json.JSONObject;

import ad.interstitial.AdListener2;
import ad.interstitial.InterstitialLoadListener;
import app.reward.RewardAdListener;
import app.reward.RewardLoadListener;
import adinfo.AdInfo;

/**
 * An ad plugin that ignores every call and creates no adapters.
 */
public class NoOpPelveVia extends BasePelveVia {
    @Override
    public void setParams(InterstitialLoadListener interstitialLoadListener) {
    }

    @Override
    public void showAd(Activity activity, AdInfo adInfo) {
    }

    @Override
    public void loadRewardAd(String adUnit, String adFormat, RewardAdListener adViewListener) {
    }

    @Override
    public void setRewardInfo(RewardLoadListener rewardLoadListener) {
    }

    @Override
    public void setInterstitialListener(String adFormat, AdListener2 adViewListener) {
    }

    @Override
    public String createBannerUnit(String ab, Activity activity, JSONObject json) {
        // Returning null makes parseAdConfig fall back to the config's adunit value for banner,
        // and likewise below.
        return null;
    }

    @Override
    public String createInsertUnit(String ab, Activity activity, JSONObject json) {
        return null;
    }

    @Override
    public String createRewardUnit(String ab, Activity activity, JSONObject json) {
        return null;
    }
}
