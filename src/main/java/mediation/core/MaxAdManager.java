/*
 * Routes each ad call of the app to one of two back ends: AdMob wrapper singletons or the MAX
 * manager singleton. The choice is made anew on every call from the platform of the AdInfo last
 * given to initSdk. The config and event callback sit in static volatile fields that all three
 * nested facades read, so initSdk must come first; before it, or with any platform other than
 * admob, calls go to MAX. The nested Interstitial, Reward and Banner objects are shared static
 * instances. Only Banner keeps any state of its own, its enabled switch.
 */
package mediation.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinSdk;

import java.util.ArrayList;

import ad.banner.BannerCallback;
import ad.interstitial.AdListener2;
import ad.interstitial.InterstitialLoadListener;
import adinfo.AdInfo;
import admob.AdmobInterstitial;
import admob.AdmobInterstitial2;
import ads.rewarded.RewardAdManager;
import ads.rewarded.RewardedAdManager;
import app.core.CountryUtil;
import app.reward.RewardAdListener;
import app.reward.RewardLoadListener;
import callback.AdEventCallback;

/**
 * The ad facade SDKManager calls. initSdk keeps the config, and every later call goes by its
 * platform: "admob" to the AdMob wrappers (two interstitial slots, two rewarded slots, one banner),
 * anything else to AppLovin MAX (mediation.max.MaxAdManager).
 */
public class MaxAdManager {

    /**
     * Null until initSdk runs, which makes isAdmob false and sends every call to MAX; volatile so
     * a config set on one thread is seen by ad calls on another.
     */
    private static volatile AdInfo config;
    /**
     * Handed to each AdMob load and show call; MAX gets its callback once, through its own
     * initSdk.
     */
    private static volatile AdEventCallback eventCallback;

    public static final Interstitial interstitial = new Interstitial();
    public static final Reward reward = new Reward();
    public static final Banner banner = new Banner();

    static boolean isAdmob() {
        // Read once into a local so a concurrent initSdk cannot swap the config between the null
        // check and the platform check.
        AdInfo c = config;
        return c != null && "admob".equals(c.platform);
    }

    static mediation.max.MaxAdManager max() {
        return mediation.max.MaxAdManager.getInstance();
    }

    /**
     * AdMob loads need no start-up step, so its init result (with the device country) is
     * reported at once on the main looper; MAX reports when its SDK has started.
     */
    public static void initSdk(Activity activity, AdInfo adInfo, AdEventCallback callback) {
        // Both fields are set before the init report is posted or MAX is started, so any ad call
        // made from adSDKInitResult already sees the new platform.
        config = adInfo;
        eventCallback = callback;
        if (isAdmob()) {
            // Posted rather than called, so the callback runs on the main thread after initSdk has
            // returned, even when initSdk itself runs there.
            new Handler(Looper.getMainLooper()).post(() -> callback.adSDKInitResult(true, CountryUtil.getCountry()));
        } else {
            max().initSdk(activity, adInfo, callback);
        }
    }

    public static void resetInterstitialId(String adUnitId) {
        if (isAdmob()) {
            // The id is written into the shared AdInfo, so later AdMob calls are handed it;
            // isAdmob already proved config is not null here.
            config.interstitialConfig.adUnitId = adUnitId;
        } else {
            max().setInterstitialUnitId(adUnitId);
        }
    }

    public static void resetRewardId(String adUnitId) {
        if (isAdmob()) {
            config.rewardConfig.adUnitId = adUnitId;
        } else {
            max().setRewardUnitId(adUnitId);
        }
    }

    /**
     * The activity is not used; the id goes through resetInterstitialId's platform switch.
     */
    public static void setInterstitialUnitId(Activity activity, String adUnitId) {
        resetInterstitialId(adUnitId);
    }

    /**
     * A second init report for the device groups that ask for one (DeviceHelper's switch); MAX's
     * init result is always reported as a success.
     */
    public static void reportInitResult(Activity activity, boolean report) {
        // Nothing is sent when report is false or the platform is AdMob, whose result initSdk has
        // already posted.
        if (report && !isAdmob()) {
            max().reportSdkInit(true, activity);
        }
    }

    public static String getCountryCode(Activity activity) {
        // Asks the AppLovin SDK whatever the platform, so under AdMob this is AppLovin's country,
        // not CountryUtil's.
        return AppLovinSdk.getInstance(activity).getConfiguration().getCountryCode();
    }

    public static void setKeywords(Activity activity, ArrayList<String> keywords) {
        // Keywords go to MAX on every platform; there is no AdMob branch.
        max().setKeywords(activity, keywords);
    }

    /** Interstitials: MAX slots by unit-id index (one: 0, more: 1, bidding: 2), AdMob's two slots. */
    public static class Interstitial {
        public void loadOne(Activity activity, InterstitialLoadListener listener) {
            if (isAdmob()) {
                AdmobInterstitial.getInstance().load(activity, config, listener, eventCallback);
            } else {
                max().loadInterstitialOrn(activity, listener);
            }
        }

        public void loadMore(Activity activity, InterstitialLoadListener listener) {
            if (isAdmob()) {
                // Under AdMob, loadMore and loadBidding both load into the same AdmobInterstitial2
                // singleton.
                AdmobInterstitial2.getInstance().load(activity, config, listener, eventCallback);
            } else {
                max().loadInterstitialOne(activity, listener);
            }
        }

        public void loadBidding(Activity activity, InterstitialLoadListener listener) {
            if (isAdmob()) {
                AdmobInterstitial2.getInstance().load(activity, config, listener, eventCallback);
            } else {
                max().loadInterstitialTwo(activity, listener);
            }
        }

        public void show(String sceneId, Activity activity, AdListener2 listener) {
            if (isAdmob()) {
                AdmobInterstitial.getInstance().show(sceneId, activity, config, listener, eventCallback);
            } else {
                max().showInterstitial(sceneId, activity, listener);
            }
        }

        /** The best loaded slot: MAX compares the eCPMs of its four; AdMob takes the first ready. */
        public void showMulti(String sceneId, Activity activity, AdListener2 listener) {
            if (isAdmob()) {
                // The second slot is shown only when the first is not ready and the second is;
                // with both ready, or neither, the first slot's show runs.
                if (!AdmobInterstitial.getInstance().isReady() && AdmobInterstitial2.getInstance().isReady()) {
                    AdmobInterstitial2.getInstance().show(sceneId, activity, config, listener, eventCallback);
                } else {
                    AdmobInterstitial.getInstance().show(sceneId, activity, config, listener, eventCallback);
                }
            } else {
                // showInterstitialBest rather than showInterstitial, so MAX picks among all four
                // of its slots.
                max().showInterstitialBest(sceneId, activity, listener);
            }
        }
    }

    /** Rewarded: MAX slots by unit-id index (one: 0, bidding: 1), AdMob's two slots. */
    public static class Reward {
        public void loadOne(Activity activity, RewardLoadListener listener) {
            if (isAdmob()) {
                // Each AdMob rewarded slot is its own singleton: loadOne fills RewardAdManager,
                // loadBidding fills RewardedAdManager.
                RewardAdManager.getInstance().loadAd(activity, config, listener, eventCallback);
            } else {
                max().loadRewardOne(activity, listener);
            }
        }

        public void loadBidding(Activity activity, RewardLoadListener listener) {
            if (isAdmob()) {
                RewardedAdManager.getInstance().load(activity, config, listener, eventCallback);
            } else {
                max().loadRewardTwo(activity, listener);
            }
        }

        public void show(String sceneId, Activity activity, RewardAdListener listener) {
            if (isAdmob()) {
                RewardAdManager.getInstance().showAd(sceneId, activity, config, listener, eventCallback);
            } else {
                // AdOperations describes showRewardBest as the first slot only; showMulti uses
                // showRewardBestDelayed for the better of the two.
                max().showRewardBest(sceneId, activity, listener);
            }
        }

        /** The best loaded slot: MAX compares the eCPMs of its two; AdMob takes the first ready. */
        public void showMulti(String sceneId, Activity activity, RewardAdListener listener) {
            if (isAdmob()) {
                // Same choice as the interstitial showMulti: the second slot only when the first
                // is not ready and the second is.
                if (!RewardAdManager.getInstance().isAdReady() && RewardedAdManager.getInstance().isReady()) {
                    RewardedAdManager.getInstance().showAd(sceneId, activity, config, listener, eventCallback);
                } else {
                    RewardAdManager.getInstance().showAd(sceneId, activity, config, listener, eventCallback);
                }
            } else {
                max().showRewardBestDelayed(sceneId, activity, listener);
            }
        }
    }

    /** The banner: MAX's banner managers or AdMob's app.banner.BannerAdManager. */
    public static class Banner {
        /**
         * Starts false, so show does nothing until setEnable(true); hide, refresh and visibility
         * calls are not gated by it.
         */
        private volatile boolean enabled = false;

        /** A disabled banner is not shown. */
        public void setEnable(boolean enable) {
            enabled = enable;
        }

        public void show(Activity activity, BannerCallback callback) {
            // Returns without touching the callback, so a caller waiting on it hears nothing while
            // the banner is disabled.
            if (!enabled) {
                return;
            }
            if (isAdmob()) {
                app.banner.BannerAdManager.getInstance().showBanner(activity, config, callback, eventCallback);
            } else {
                max().loadBanner(activity, callback);
            }
        }

        public void hide(Activity activity) {
            if (isAdmob()) {
                // The AdMob destroy is moved onto the UI thread; the MAX hide runs on the caller's
                // thread.
                activity.runOnUiThread(() -> app.banner.BannerAdManager.getInstance().destroy(activity));
            } else {
                max().hideAds(activity);
            }
        }

        public void startAutoFresh(Activity activity) {
            if (isAdmob()) {
                app.banner.BannerAdManager.getInstance().startAutoRefresh(activity);
            } else {
                max().onResumeAds(activity);
            }
        }

        public void stopAutoFresh(Activity activity) {
            if (isAdmob()) {
                app.banner.BannerAdManager.getInstance().stopAutoRefresh(activity);
            } else {
                max().onPauseAds(activity);
            }
        }

        /** The refresh interval in seconds. */
        public void setAutoFreshTime(int seconds) {
            if (isAdmob()) {
                app.banner.BannerAdManager.getInstance().setRefreshSeconds(seconds);
            } else {
                max().setBannerRefreshSeconds(seconds);
            }
        }

        public int getVisibility() {
            if (isAdmob()) {
                return app.banner.BannerAdManager.getInstance().getVisibility();
            }
            return max().getBannerVisibility();
        }

        public void setVisibility(int visibility) {
            if (isAdmob()) {
                app.banner.BannerAdManager.getInstance().setVisibility(visibility);
            } else {
                max().setBannerVisibility(visibility);
            }
        }
    }
}
