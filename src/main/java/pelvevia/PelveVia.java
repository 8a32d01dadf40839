/*
 * Contract for loading and showing interstitial and rewarded ads and for forwarding revenue data.
 * Callers pass a listener with each load or show.
 */
package pelvevia;

import android.app.Activity;

import ad.interstitial.AdListener2;
import ad.interstitial.InterstitialLoadListener;
import app.reward.RewardAdListener;
import app.reward.RewardLoadListener;
import adinfo.AdInfo;

/**
 * Every method is called on the plugin; NoOpPelveVia ignores them all.
 */
public interface PelveVia {

    void loadInterstitial( InterstitialLoadListener interstitialLoadListener);

    /**
     * The Applovin implementation ignores the activity and routes only by adInfo's ad type.
     */
    void handleAdRevenue( Activity activity, AdInfo adInfo);

    void showReward( String sceneId, String custom, RewardAdListener adViewListener);

    void loadReward( RewardLoadListener rewardLoadListener);

    void showInterstitial( String sceneId, AdListener2 adViewListener);
}
