/*
 * Do-nothing variant: every load, show and revenue call is ignored, and no listener is ever
 * invoked. Every create hook returns null, so the base always falls back to each section's adunit
 * value.
 */
package pelvevia;

import android.app.Activity;

import org.json.JSONObject;

import ad.interstitial.AdListener2;
import ad.interstitial.InterstitialLoadListener;
import app.reward.RewardAdListener;
import app.reward.RewardLoadListener;
import adinfo.AdInfo;

public class NoOpPelveVia extends BasePelveVia {
    @Override
    public void loadInterstitial(InterstitialLoadListener interstitialLoadListener) {
    }

    @Override
    public void handleAdRevenue(Activity activity, AdInfo adInfo) {
    }

    @Override
    public void showReward(String sceneId, String custom, RewardAdListener adViewListener) {
    }

    @Override
    public void loadReward(RewardLoadListener rewardLoadListener) {
    }

    @Override
    public void showInterstitial(String sceneId, AdListener2 adViewListener) {
    }

    /**
     * Null makes BasePelveVia use the banner section's adunit, if present.
     */
    @Override
    public String createBannerUnit(String ab, Activity activity, JSONObject json) {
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
