/*
 * Declares what an ad mediator must offer: starting its SDK with an AdInfo config and an event
 * callback, then loading a banner, two rewarded slots and four interstitial slots, and showing
 * them by a tag or scene id. Load methods report to a load listener and show methods to a show
 * listener; the interface itself fixes no order of calls.
 */
package m0;

import android.app.Activity;

import ad.banner.BannerCallback;
import ad.interstitial.AdListener2;
import ad.interstitial.InterstitialLoadListener;
import adinfo.AdInfo;
import app.reward.RewardAdListener;
import app.reward.RewardLoadListener;
import callback.AdEventCallback;

/** The mediator's entry points (MaxAdManager). */
public interface AdEventListener {
    /**
     * Receives the config and the callback meant for SDK-level results, while every other method
     * takes its own listener per call.
     */
    void initSdk(Activity activity, AdInfo adInfo, AdEventCallback adEventCallback);

    void hideAds(Activity activity);

    void loadBanner(Activity activity, BannerCallback bannerCallback);

    void loadRewardTwo(Activity activity, RewardLoadListener rewardLoadListener);

    void loadRewardOne(Activity activity, RewardLoadListener rewardLoadListener);

    void showRewardBest(String tag, Activity activity, RewardAdListener rewardAdListener);

    void showRewardBestDelayed(String tag, Activity activity, RewardAdListener rewardAdListener);

    void loadInterstitialOne(Activity activity, InterstitialLoadListener interstitialLoadListener);

    void showInterstitialOnly(String sceneId, Activity activity, AdListener2 adListener2);

    void showInterstitial(String sceneId, Activity activity, AdListener2 adListener2);

    void showInterstitialBest(String sceneId, Activity activity, AdListener2 adListener2);

    void loadInterstitialThree(Activity activity, InterstitialLoadListener interstitialLoadListener);

    void loadInterstitialTwo(Activity activity, InterstitialLoadListener interstitialLoadListener);

    void loadInterstitialOrn(Activity activity, InterstitialLoadListener interstitialLoadListener);
}
