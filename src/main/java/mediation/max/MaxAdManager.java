/*
 * Wraps the AppLovin MAX SDK behind one shared instance that an ad layer calls through the
 * AdEventListener interface. initSdk stores the AdInfo and the event callback, builds the init
 * configuration from the segments, ad unit ids and pending SDK settings, then starts the SDK
 * asynchronously. Every load and show call returns silently until initSdk has stored a config with
 * a unit id for that format. Load calls hand off to one of several per-format loaders. Show calls
 * move to the UI thread, compare the eCPM of the loaders that are ready and record those prices in
 * public fields that the spread getters read. Banner calls go to MaxBannerManager, and also to
 * BannerAdManager while dualBannerActive is set.
 */
package mediation.max;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxSegment;
import com.applovin.mediation.MaxSegmentCollection;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import callback.AdEventCallback;
import m0.AdEventListener;

import org.json.JSONException;
import org.json.JSONObject;

import adinfo.AdInfo;

import ad.banner.AdLoadCallback;
import ad.banner.BannerAdManager;
import ad.banner.BannerCallback;
import ad.banner.MaxBannerManager;

import ad.interstitial.AdListener2;
import ad.interstitial.InterstitialAdManager;
import ad.interstitial.InterstitialLoadListener;
import ad.interstitial.MaxInterstitialHelper;
import ad.interstitial.MaxInterstitialManager;
import ad.interstitial.MaxInterstitialManager2;

import app.reward.MaxRewardAdManager;
import app.reward.MaxRewardManager;
import app.reward.RewardAdListener;
import app.reward.RewardLoadListener;

import app.core.CountryUtil;
import app.core.DebugConfig;
import app.core.PrefsStore;
import app.core.StringUtils;

/**
 * A single instance, reached through getInstance; the constructor is private.
 */
public class MaxAdManager implements AdEventListener {
    private final MaxSegmentCollection.Builder segmentBuilder;
    /**
     * Static and set to true in the SDK init callback; nothing in this class sets it back.
     * loadBanner reads it to choose between loading on the calling thread and posting to the UI
     * thread.
     */
    public static boolean sdkReady;
    public static List adUnitList = new ArrayList<>();
    /**
     * Static map from a segment key (Integer) to a list of Integer values. addSegmentKeywords
     * fills it and addSegments reads it, but only while initSdk runs, so keywords must be added
     * before that call. It stays null until the first non-null list is added.
     */
    private static HashMap segmentMap;
    /**
     * Chooses between the three-loader branch and the two-loader branch of
     * showInterstitialFallback.
     */
    private boolean tripleCacheEnabled;
    /**
     * Holder idiom: the JVM creates the instance when the holder class is first initialized, on
     * the first getInstance call, and class initialization is thread-safe.
     */
    private final static class SingletonHolder {
        private static MaxAdManager instance = new MaxAdManager();
        static MaxAdManager getInstance(){
            return instance;
        }
    }
    public static MaxAdManager getInstance() {
        return SingletonHolder.getInstance();
    }
    /**
     * Null until initSdk fetches the SDK settings. The two disable methods test it to choose
     * between applying a value now and keeping it pending.
     */
    AppLovinSdkSettings sdkSettings = null;
    /**
     * Pending extra-parameter values set before the SDK settings exist. initSdk applies them; a
     * direct apply clears them to "".
     */
    String disabledB2bUnitIds = "";
    String disabledRetryFormats = "";
    /**
     * Set by initSdk. Every load and show method returns early while it is null, and the unit-id
     * setters change it in place, so later calls that pass config see the new id.
     */
    private AdInfo config;
    /**
     * volatile makes a write from setDualBannerActive visible to the UI-thread runnables that read
     * it.
     */
    private volatile boolean dualBannerActive;
    public int rewardShowTimes;
    public int interstitialShowTimes;

    /**
     * Last prices seen by the show selectors. 0 means that loader was not ready at the last
     * selection. getEcpmSpread and getRewardEcpmSpread read these.
     */
    public double ecpmOne = 0, ecpmOrn = 0, ecpmTwo = 0, ecpmThree = 0, ecpmRewardOne = 0, ecpmRewardTwo = 0;


    /**
     * Returns the piece at index part, or the whole input when the separator is absent or the
     * index is out of range. Example: ("a_b_c", "_", 1) gives "b", and ("a_b_c", "_", 5) gives
     * "a_b_c". String.split reads separator as a regular expression, and input must not be null.
     */
    public static String splitPart(String input, String separator, int part) {
        if (input.contains(separator)) {
            String[] strings = input.split(separator);
            if (strings.length > part) {
                input = strings[part];
            }
        }
        return input;
    }


    /**
     * The callback stored by initSdk. Every loader and shower receives it along with config.
     */
    private AdEventCallback listener;

    // Runs once: turns the flag off and destroys the BannerAdManager banner on the UI thread.
    private void endDualBanner(Activity activity) {
        // Clearing the flag also sends later pause, resume, visibility and refresh calls, and
        // getBannerVisibility, to MaxBannerManager alone. A second load callback then skips the
        // destroy.
        if (dualBannerActive) {
            dualBannerActive = false;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BannerAdManager.getInstance().destroyBanner(activity);
                }
            });
        }
    }

    @Override
    public void hideAds(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dualBannerActive) {
                    BannerAdManager.getInstance().destroyBanner(activity);
                }
                MaxBannerManager.getInstance().destroyBanner(activity);
            }
        });
    }

    @Override
    public void loadBanner(Activity activity, BannerCallback bannerCallback) {
        // Returns early when initSdk has not run or no banner unit id is configured;
        // bannerCallback is never invoked in that case.
        if (config == null) {
            return;
        }
        if (config.bannerConfig.adUnitId == null) {
            return;
        }
        // Loads on the caller's thread once the SDK reports ready; before that, the load is posted
        // to the UI thread.
        if (sdkReady) {
            new StringBuilder().append("----------load banner-------").append(Thread.currentThread());
            loadBannerNow(activity, bannerCallback);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new StringBuilder().append("----------load banner-------").append(Thread.currentThread());
                    loadBannerNow(activity, bannerCallback);
                }
            });
        }
    }

    /**
     * Pauses banner refresh; BannerAdManager is paused only while the dual mode is active.
     */
    public void onPauseAds(Activity activity) {
        if (dualBannerActive) {
            BannerAdManager.getInstance().stopRefresh(activity);
        }
        MaxBannerManager.getInstance().pauseRefresh(activity);
    }

    /**
     * Mirrors onPauseAds: BannerAdManager resumes only in dual mode, and MaxBannerManager always
     * resumes.
     */
    public void onResumeAds(Activity activity) {

        if (dualBannerActive) {
            BannerAdManager.getInstance().startRefresh(activity);
        }
        MaxBannerManager.getInstance().resumeRefresh(activity);
    }

    @Override
    public void loadRewardTwo(Activity activity, RewardLoadListener rewardLoadListener) {
        if (config == null) {
            return;
        }
        if (config.rewardConfig.options.adUnitId == null) {
            return;
        }
        MaxRewardAdManager.getInstance().load(activity, config, rewardLoadListener, listener);
    }

    @Override
    public void loadRewardOne(Activity activity, RewardLoadListener rewardLoadListener) {
        if (config == null) {
            return;
        }
        if (config.rewardConfig.options.adUnitId == null) {
            return;
        }
        MaxRewardManager.getInstance().loadAd(activity, config, rewardLoadListener, listener);
    }

    @Override
    public void showRewardBest(String tag, Activity activity, RewardAdListener rewardAdListener) {
        if (config == null) {
            return;
        }
        if (config.rewardConfig.options.adUnitId == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MaxRewardManager.getInstance().showAd(tag, activity, config, rewardAdListener, listener);
            }
        });
    }

    /**
     * Once initSdk has fetched the settings, the value is applied at once and the pending copy is
     * cleared. Before that it is stored, and initSdk applies it.
     */
    public void disableSequentialCache(Activity activity,String disabledB2bUnitIds) {
        if (sdkSettings != null) {
            sdkSettings.setExtraParameter("disable_b2b_ad_unit_ids", disabledB2bUnitIds);
            this.disabledB2bUnitIds = "";
        } else {
            this.disabledB2bUnitIds = disabledB2bUnitIds;
        }
    }

    @Override
    public void showRewardBestDelayed(String tag, Activity activity, RewardAdListener rewardAdListener) {
        if (config == null) {
            return;
        }
        if (config.rewardConfig.options.adUnitId == null) {
            return;
        }
        activity.runOnUiThread(() -> showBestReward(tag, activity, rewardAdListener));
    }

    /**
     * Read at the time of each banner call, so it affects only calls made after it; a
     * MaxBannerManager load result in dual mode clears it again.
     */
    public void setDualBannerActive(boolean active) {
        dualBannerActive = active;
    }
    /**
     * Does nothing before initSdk because config is still null. It also sets the customized flag
     * on the reward options.
     */
    public void setRewardUnitId(String adUnitId) {
        if (config != null) {
            config.rewardConfig.options.adUnitId = adUnitId;
            config.rewardConfig.options.customized = true;
        }
    }

    @Override
    public void loadInterstitialOne(Activity activity, InterstitialLoadListener interstitialLoadListener) {
        if (config == null) {
            return;
        }
        if (config.interstitialConfig.options.adUnitId == null) {
            return;
        }
        InterstitialAdManager.getInstance().loadAd(activity, config, interstitialLoadListener, listener);
    }


    /**
     * "all" is expanded to the banner, interstitial and rewarded format labels joined by commas,
     * for example "BANNER,INTER,REWARDED" if those are the labels. Any other string is passed
     * through unchanged. A value stored before init stays unexpanded until initSdk expands it.
     */
    public void disableAutoRetryByFormats(Activity activity,String disabledRetryFormats) {

        if (sdkSettings != null) {
            if (StringUtils.contentEquals("all", disabledRetryFormats)) {
                disabledRetryFormats = MaxAdFormat.BANNER.getLabel() + "," + MaxAdFormat.INTERSTITIAL.getLabel() + "," + MaxAdFormat.REWARDED.getLabel();
            }
            sdkSettings.setExtraParameter("disable_auto_retry_ad_formats", disabledRetryFormats);
            this.disabledRetryFormats = "";
        } else {
            this.disabledRetryFormats = disabledRetryFormats;
        }
    }

    @Override
    public void showInterstitialOnly(String str, Activity activity, AdListener2 adListener2) {
        if (config == null) {
            return;
        }
        if (config.interstitialConfig.options.adUnitId == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MaxInterstitialManager.getInstance().show(str, activity, config, adListener2, listener);
            }
        });
    }


    /**
     * Like setRewardUnitId: there is no effect before initSdk, and it marks the interstitial
     * options as customized.
     */
    public void setInterstitialUnitId(String adUnitId) {
        if (config != null) {
            config.interstitialConfig.options.adUnitId = adUnitId;
            config.interstitialConfig.options.customized = true;
        }
    }


    @Override
    public void showInterstitial(String str, Activity activity, AdListener2 adListener2) {
        if (config == null) {
            return;
        }
        if (config.interstitialConfig.options.adUnitId == null) {
            return;
        }
        activity.runOnUiThread(() -> showInterstitialFallback(str, activity, adListener2));
    }

    @Override
    public void showInterstitialBest(String str, Activity activity, AdListener2 adListener2) {
        if (config == null) {
            return;
        }
        if (config.interstitialConfig.options.adUnitId == null) {
            return;
        }
        activity.runOnUiThread(() -> showBestInterstitial(str, activity, adListener2));
    }

    @Override
    public void loadInterstitialThree(Activity activity, InterstitialLoadListener interstitialLoadListener) {
        if (config == null) {
            return;
        }
        if (config.interstitialConfig.options.adUnitId == null) {
            return;
        }
        MaxInterstitialManager2.getInstance().loadAd(activity, config, interstitialLoadListener, listener);
    }

    @Override
    public void loadInterstitialTwo(Activity activity, InterstitialLoadListener interstitialLoadListener) {
        if (config == null) {
            return;
        }
        if (config.interstitialConfig.options.adUnitId == null) {
            return;
        }
        MaxInterstitialHelper.getInstance().loadAd(activity, config, interstitialLoadListener, listener);
    }

    @Override
    public void loadInterstitialOrn(Activity activity, InterstitialLoadListener interstitialLoadListener) {
        if (config == null) {
            return;
        }
        if (config.interstitialConfig.options.adUnitId == null) {
            return;
        }
        MaxInterstitialManager.getInstance().load(activity, config, interstitialLoadListener, listener);
    }

    /**
     * In dual mode both banners receive the value, so they stay in step.
     */
    public void setBannerVisibility(int visibility) {
        if (dualBannerActive) {
            BannerAdManager.getInstance().setVisibility(visibility);
        }
        MaxBannerManager.getInstance().setVisibility(visibility);
    }

    /**
     * Forwarded in the same way as visibility: both managers receive it in dual mode, and only
     * MaxBannerManager receives it otherwise.
     */
    public void setBannerRefreshSeconds(int seconds) {
        if (dualBannerActive) {
            BannerAdManager.getInstance().setRefreshSeconds(seconds);
        }
        MaxBannerManager.getInstance().setRefreshSeconds(seconds);
    }

    /**
     * Applies only when the id matches MaxBannerManager's current unit id. An empty id or a
     * different id is ignored.
     */
    public void setBannerPriceRange(String currentUnitId, double priceCeil, double priceFloor) {
        if (!TextUtils.isEmpty(currentUnitId)) {
            if (currentUnitId.equals(MaxBannerManager.getInstance().adUnitId)) {
                MaxBannerManager.getInstance().setEcpmParams(priceCeil, priceFloor);
            }
        }

    }

    /**
     * Unlike the other price setters there is no empty check, so currentUnitId must not be null.
     * It matches only InterstitialAdManager.
     */
    public void setInterstitialPriceRange(String currentUnitId, double priceCeil, double priceFloor) {
        if (currentUnitId.equals(InterstitialAdManager.getInstance().adUnitId)) {
            InterstitialAdManager.getInstance().applyPriceExtras(priceCeil, priceFloor);
        }
    }

    /**
     * Targets MaxRewardManager only; an id that belongs to MaxRewardAdManager is ignored.
     */
    public void setRewardCorridors(String currentUnitId, double priceCeil, double priceFloor) {
        if (!TextUtils.isEmpty(currentUnitId)) {
            if (currentUnitId.equals(MaxRewardManager.getInstance().adUnitId)) {
                MaxRewardManager.getInstance().setEcpmParameters(priceCeil, priceFloor);
            }
        }

    }

    /**
     * MaxInterstitialManager is checked first, so if both loaders share the id, only it receives
     * the corridor.
     */
    public void setInterstitialCorridors(String currentUnitId, double priceCeil, double priceFloor) {
        if (!TextUtils.isEmpty(currentUnitId)) {
            if (currentUnitId.equals(MaxInterstitialManager.getInstance().adUnitId)) {
                MaxInterstitialManager.getInstance().setExtraParameters(priceCeil, priceFloor);
            } else if (currentUnitId.equals(InterstitialAdManager.getInstance().adUnitId)) {
                InterstitialAdManager.getInstance().applyPriceExtras(priceCeil, priceFloor);
            }
        }
    }

    /**
     * A loader that is not ready contributes 0. The pair Three/Two is compared with the pair
     * One/Orn, and a tie between the pairs goes to One/Orn. Within a pair, ties go to Two and to
     * Orn. Example: three=1.2, two=0.8, one=1.5, orn=0 gives 1.2 against 1.5, so the second pair
     * wins and One is shown. With nothing ready, every value is 0 and MaxInterstitialManager.show
     * is called.
     */
    private void showBestInterstitial(String str, Activity activity, AdListener2 adListener2) {
        String abTestValue = PrefsStore.getInstance().getAbTestValue();
        new StringBuilder().append("interstitialAdShowAllFour  插屏展示的abtest:").append(abTestValue).append(", 广告是否ready,three:").append(MaxInterstitialManager2.getInstance().isReady()).append(",two:").append(MaxInterstitialHelper.getInstance().isReady()).append(",one:").append(InterstitialAdManager.getInstance().isReady()).append(",orn:").append(MaxInterstitialManager.getInstance().isAdReady());
        if (MaxInterstitialManager2.getInstance().isReady()) {
            ecpmThree = MaxInterstitialManager2.getInstance().getPriceValue();
        } else {
            ecpmThree = 0;
        }
        if (MaxInterstitialHelper.getInstance().isReady()) {
            ecpmTwo = MaxInterstitialHelper.getInstance().getEcpm();
        } else {
            ecpmTwo = 0;
        }
        if (InterstitialAdManager.getInstance().isReady()) {
            ecpmOne = InterstitialAdManager.getInstance().getLastEcpm();
        } else {
            ecpmOne = 0;
        }
        if (MaxInterstitialManager.getInstance().isAdReady()) {
            ecpmOrn = MaxInterstitialManager.getInstance().getEcpm();
        } else {
            ecpmOrn = 0;
        }
        double max = Math.max(ecpmThree, ecpmTwo);
        double max2 = Math.max(ecpmOne, ecpmOrn);
        if (max > max2) {
            if (ecpmThree > ecpmTwo) {
                MaxInterstitialManager2.getInstance().showAd(str, activity, config, adListener2, listener);
            } else {
                MaxInterstitialHelper.getInstance().showAd(str, activity, config, adListener2, listener);
            }
        } else {
            if (ecpmOne > ecpmOrn) {
                InterstitialAdManager.getInstance().showAd(str, activity, config, adListener2, listener);
            } else {
                MaxInterstitialManager.getInstance().show(str, activity, config, adListener2, listener);
            }
        }
    }

    private void showInterstitialFallback(String str, Activity activity, AdListener2 adListener2) {
        // Loader Three is never considered here, and ecpmThree keeps its last value, so
        // getEcpmSpread may still include it.
        String abTestValue = PrefsStore.getInstance().getAbTestValue();
        new StringBuilder().append("插屏展示的abtest:").append(abTestValue).append(", isTripleCacheEnable:").append(tripleCacheEnabled).append("广告是否ready,two:").append(MaxInterstitialHelper.getInstance().isReady()).append(",one:").append(InterstitialAdManager.getInstance().isReady()).append(",orn:").append(MaxInterstitialManager.getInstance().isAdReady());
        // The triple mode compares Two, One and Orn. Cases run from all three ready down to each
        // pair and then each single loader, so the first case that matches decides.
        if (tripleCacheEnabled) {
            if (MaxInterstitialHelper.getInstance().isReady() && InterstitialAdManager.getInstance().isReady() && MaxInterstitialManager.getInstance().isAdReady()) {
                ecpmTwo = MaxInterstitialHelper.getInstance().getEcpm();
                ecpmOne = InterstitialAdManager.getInstance().getLastEcpm();
                ecpmOrn = MaxInterstitialManager.getInstance().getEcpm();
                double max = Math.max(ecpmOrn, ecpmOne);
                // Ties favour Two, then One. Example: two=0.5, one=0.9, orn=0.9 fails the first
                // test, and one >= max(0.5, 0.9) passes, so One is shown.
                if (ecpmTwo >= max) {
                    MaxInterstitialHelper.getInstance().showAd(str, activity, config, adListener2, listener);
                }else if (ecpmOne >= Math.max(ecpmTwo, ecpmOrn)) {
                    InterstitialAdManager.getInstance().showAd(str, activity, config, adListener2, listener);
                } else if (ecpmOrn >= Math.max(ecpmTwo, ecpmOne)) {
                    MaxInterstitialManager.getInstance().show(str, activity, config, adListener2, listener);
                } else {
                    MaxInterstitialManager.getInstance().show(str, activity, config, adListener2, listener);
                }
            } else if (MaxInterstitialHelper.getInstance().isReady() && InterstitialAdManager.getInstance().isReady()) {
                ecpmTwo = MaxInterstitialHelper.getInstance().getEcpm();
                ecpmOne = InterstitialAdManager.getInstance().getLastEcpm();
                ecpmOrn = 0;
                // Only Two and One are ready; an equal price goes to Two.
                if (ecpmOne > ecpmTwo) {
                    InterstitialAdManager.getInstance().showAd(str, activity, config, adListener2, listener);
                } else {
                    MaxInterstitialHelper.getInstance().showAd(str, activity, config, adListener2, listener);
                }
            } else if (InterstitialAdManager.getInstance().isReady() && MaxInterstitialManager.getInstance().isAdReady()) {
                ecpmOne = InterstitialAdManager.getInstance().getLastEcpm();
                ecpmOrn = MaxInterstitialManager.getInstance().getEcpm();
                ecpmTwo = 0;
                // Only One and Orn are ready; an equal price goes to Orn.
                if (ecpmOne > ecpmOrn) {
                    InterstitialAdManager.getInstance().showAd(str, activity, config, adListener2, listener);
                } else {
                    MaxInterstitialManager.getInstance().show(str, activity, config, adListener2, listener);
                }
            } else if (MaxInterstitialHelper.getInstance().isReady() && MaxInterstitialManager.getInstance().isAdReady()) {
                ecpmTwo = MaxInterstitialHelper.getInstance().getEcpm();
                ecpmOrn = MaxInterstitialManager.getInstance().getEcpm();
                ecpmOne = 0;
                // Only Two and Orn are ready; an equal price goes to Orn.
                if (ecpmTwo > ecpmOrn) {
                    MaxInterstitialHelper.getInstance().showAd(str, activity, config, adListener2, listener);
                } else {
                    MaxInterstitialManager.getInstance().show(str, activity, config, adListener2, listener);
                }
            } else if (MaxInterstitialHelper.getInstance().isReady()) {
                ecpmTwo = MaxInterstitialHelper.getInstance().getEcpm();
                ecpmOrn = 0;
                ecpmOne = 0;
                MaxInterstitialHelper.getInstance().showAd(str, activity, config, adListener2, listener);
            } else if (InterstitialAdManager.getInstance().isReady()) {
                ecpmOne = InterstitialAdManager.getInstance().getLastEcpm();
                ecpmOrn = 0;
                ecpmTwo = 0;
                InterstitialAdManager.getInstance().showAd(str, activity, config, adListener2, listener);
            } else if (MaxInterstitialManager.getInstance().isAdReady()) {
                ecpmOrn = MaxInterstitialManager.getInstance().getEcpm();
                ecpmOne = 0;
                ecpmTwo = 0;
                MaxInterstitialManager.getInstance().show(str, activity, config, adListener2, listener);
            } else {
                ecpmOrn = 0;
                ecpmOne = 0;
                ecpmTwo = 0;
                // With no loader ready, show is still called on MaxInterstitialManager, leaving
                // the not-ready case to it.
                MaxInterstitialManager.getInstance().show(str, activity, config, adListener2, listener);
            }
        } else {
            if (InterstitialAdManager.getInstance().isReady() && MaxInterstitialManager.getInstance().isAdReady()) {
                ecpmOne = InterstitialAdManager.getInstance().getLastEcpm();
                ecpmOrn = MaxInterstitialManager.getInstance().getEcpm();
                // Both are ready and an equal price goes to Orn.
                if (ecpmOne > ecpmOrn) {
                    InterstitialAdManager.getInstance().showAd(str, activity, config, adListener2, listener);
                } else {
                    MaxInterstitialManager.getInstance().show(str, activity, config, adListener2, listener);
                }
            } else {
                ecpmOrn = 0;
                ecpmOne = 0;
                // Orn is shown if ready. Otherwise One is asked to show whether or not it is
                // ready.
                if (MaxInterstitialManager.getInstance().isAdReady()) {
                    MaxInterstitialManager.getInstance().show(str, activity, config, adListener2, listener);
                } else {
                    InterstitialAdManager.getInstance().showAd(str, activity, config, adListener2, listener);
                }
            }
        }
    }

    /**
     * When both are ready, the higher price wins and a tie goes to MaxRewardAdManager. Example:
     * 2.0 against 2.0 shows MaxRewardAdManager. Otherwise both prices are recorded as 0, and
     * MaxRewardManager shows if ready; if not, MaxRewardAdManager is asked to show.
     */
    private void showBestReward(String str, Activity activity, RewardAdListener rewardAdListener) {
        if (MaxRewardManager.getInstance().isReady() && MaxRewardAdManager.getInstance().isReady()) {
            ecpmRewardOne = MaxRewardManager.getInstance().getEcpm();
            ecpmRewardTwo = MaxRewardAdManager.getInstance().getEcpm();
            if (ecpmRewardOne > ecpmRewardTwo) {
                MaxRewardManager.getInstance().showAd(str, activity, config, rewardAdListener, listener);
            } else {
                MaxRewardAdManager.getInstance().show(str, activity, config, rewardAdListener, listener);
            }
        } else {
            ecpmRewardTwo = 0;
            ecpmRewardOne = 0;
            if (MaxRewardManager.getInstance().isReady()) {
                MaxRewardManager.getInstance().showAd(str, activity, config, rewardAdListener, listener);
            } else {
                MaxRewardAdManager.getInstance().show(str, activity, config, rewardAdListener, listener);
            }
        }
    }

    private void applySelectiveInit(AdInfo adInfo, AppLovinSdkInitializationConfiguration.Builder builder) {
        // Collects the ids and sets them on the builder only when at least one was found; with an
        // empty list the builder is left as it was.
        List adUnitIds = new ArrayList();
        collectAdUnitIds(adUnitIds, adInfo);
        if (adUnitIds.size() > 0) {
            new StringBuilder().append("max selective init 的广告单元:").append(adUnitIds.toString());
            builder.setAdUnitIds(adUnitIds);
        }
    }

    // Adds the ids of a comma-separated list, or the single id when there is no comma.
    private void addUnitIds(List list, String str) {
        try {
            // Each part of a comma list is trimmed, so "a, b" adds "a" and "b". An empty part such
            // as in "a,,b" adds "". A single id is added untrimmed, and null or empty adds
            // nothing.
            if (!TextUtils.isEmpty(str) && str.contains(",")) {
                String[] ids = str.split(",");
                for (String id : ids) {
                    list.add(id.trim());
                }
            } else if (!TextUtils.isEmpty(str) && !str.contains(",")) {
                list.add(str);
            }
        } catch (Exception ignored) {
        }
    }

    private void collectAdUnitIds(List list, AdInfo adInfo) {
        // Order is banner, interstitial, reward, with no duplicate removal. The nested config
        // objects of adInfo must not be null.
        addUnitIds(list, adInfo.bannerConfig.adUnitId);
        addUnitIds(list, adInfo.interstitialConfig.options.adUnitId);
        addUnitIds(list, adInfo.rewardConfig.options.adUnitId);
    }

    public int getBannerVisibility() {
        // Only one manager answers: BannerAdManager in dual mode, MaxBannerManager otherwise.
        int visibility;
        if (dualBannerActive) {
            visibility = BannerAdManager.getInstance().getVisibility();
        } else {
            visibility = MaxBannerManager.getInstance().getVisibility();
        }
        return visibility;
    }

    /**
     * Takes the highest of the four interstitial prices, floored at 0, and the lowest of the
     * positive ones. Example: three=0, two=0.8, one=1.5, orn=0 gives "1.5>0.8". When no price is
     * positive, or only one distinct positive price exists, the result is "".
     */
    public String getEcpmSpread() {
        double max = Math.max(Math.max(Math.max(Math.max(0, ecpmThree), ecpmTwo), ecpmOne), ecpmOrn);
        double min = max;
        String str;
        if (max > 0) {
            if (this.ecpmThree > 0) {
                min = Math.min(min, ecpmThree);
            }
            if (this.ecpmTwo > 0) {
                min = Math.min(min, ecpmTwo);
            }
            if (this.ecpmOne > 0) {
                min = Math.min(min, ecpmOne);
            }
            if (this.ecpmOrn > 0) {
                min = Math.min(min, ecpmOrn);
            }
            if (max > min) {
                str = max + ">" + min;
                return str;
            }
        }
        str = "";
        return str;
    }


    public String getRewardEcpmSpread() {
        String str = "";
        // Both prices must be positive and different. Example: 1.25 and 2.0 give "2.0>1.25";
        // otherwise the result is "".
        if (ecpmRewardOne > 0 && ecpmRewardTwo > 0 && ecpmRewardOne != ecpmRewardTwo) {
            str = Math.max(ecpmRewardOne, ecpmRewardTwo) + ">" + Math.min(ecpmRewardOne, ecpmRewardTwo);
        }
        return str;
    }
    @Override
    public void initSdk(Activity activity, AdInfo adInfo, AdEventCallback adEventCallback) {
        AppLovinSdkInitializationConfiguration.Builder builder;
        AppLovinSdkInitializationConfiguration build;
        // Calling initSdk again replaces config and listener and runs addSegments on the same
        // segment builder again.
        this.config = adInfo;
        this.listener = adEventCallback;
        builder = AppLovinSdkInitializationConfiguration.builder(
                "YOUR_APPLOVIN_SDK_KEY",
                activity);
        builder.setMediationProvider("max");
        MaxSegmentCollection maxSegmentCollection = null;
        if (segmentBuilder != null) {
            // addSegments fills segmentBuilder from segmentMap here, so segments added after this
            // point do not reach the SDK.
            addSegments();
            maxSegmentCollection = segmentBuilder.build();
        }
        if (maxSegmentCollection != null) {
            builder.setSegmentCollection(maxSegmentCollection);
        }
        // Restricts SDK initialization to the configured banner, interstitial and reward unit ids
        // when any are set.
        applySelectiveInit(adInfo, builder);
        build = builder.build(); // 完成配置

        // Assigning sdkSettings here also switches the two disable methods to applying their
        // values directly from now on.
        sdkSettings = AppLovinSdk.getInstance(activity).getSettings();
        sdkSettings.setVerboseLogging(DebugConfig.isDebug);
        sdkSettings.setCreativeDebuggerEnabled(DebugConfig.isDebug);
        // Applies a value that disableSequentialCache stored before the settings existed; the
        // pending field is not cleared here.
        if (!StringUtils.isEmpty(disabledB2bUnitIds)) {
            sdkSettings.setExtraParameter("disable_b2b_ad_unit_ids", disabledB2bUnitIds);
        }
        if (!StringUtils.isEmpty(disabledRetryFormats)) {
            // Same "all" expansion as disableAutoRetryByFormats; the expanded list replaces the
            // pending value.
            if (StringUtils.contentEquals("all", disabledRetryFormats)) {
                disabledRetryFormats = MaxAdFormat.BANNER.getLabel() + "," + MaxAdFormat.INTERSTITIAL.getLabel() + "," + MaxAdFormat.REWARDED.getLabel();
            }
            sdkSettings.setExtraParameter("disable_auto_retry_ad_formats", disabledRetryFormats);
        }
        // 初始化SDK
        new StringBuilder().append("currentThread----AppLovinSdk.initializeSdk----").append(Thread.currentThread().getName());


        // Initialization is asynchronous; sdkReady and the callback to adEventCallback are set
        // only when onSdkInitialized runs.
        AppLovinSdk.getInstance(activity).initialize(build, new AppLovinSdk.SdkInitializationListener() {

            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration appLovinSdkConfiguration) {
                sdkReady = true;
                // consentKnown is true for any consent dialog state except UNKNOWN. The callback always
                // receives true; only the tracking event records false, and only for the UNKNOWN
                // state.
                boolean consentKnown = !(appLovinSdkConfiguration.getConsentDialogState() == AppLovinSdkConfiguration.ConsentDialogState.UNKNOWN);
                if (consentKnown) {
                    // The country code from the SDK configuration is passed on with the result.
                    adEventCallback.adSDKInitResult(consentKnown, appLovinSdkConfiguration.getCountryCode());
                    reportSdkInit(consentKnown, activity);
                } else {
                    adEventCallback.adSDKInitResult(true, appLovinSdkConfiguration.getCountryCode());
                    reportSdkInit(false, activity);
                }
                // Only in debug builds: opens the mediation debugger and walks the segment
                // collection, ignoring any exception from it.
                if (DebugConfig.isDebug) {
                    AppLovinSdk.getInstance(activity).showMediationDebugger();
                    try {
                        for (MaxSegment maxSegment : AppLovinSdk.getInstance(activity).getSegmentCollection().getSegments()) {
                            new StringBuilder().append("初始化时设置的segment:").append(maxSegment);
                        }
                    } catch (Exception exception) {
                    }
                }
            }
        });

        // When GlDataManager.thinking has a distinct id, it is used as the SDK user identifier; a
        // null id leaves the identifier unset.
        String thinkingDistinctId = GlDataManager.thinking.distinctId();
        if (thinkingDistinctId != null) {
            AppLovinSdk.getInstance(activity).getSettings().setUserIdentifier(thinkingDistinctId);
        }

    }


    /**
     * Sends the "s_moudle_ad_init" event with fixed version, platform, channel and network fields.
     * initres must not be null because it is unboxed.
     */
    public void reportSdkInit(Boolean initres, Activity activity) {
        if (initres) {
            final String eventName = "s_moudle_ad_init";
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("s_moudle_version", "12.3.1.2");
                jSONObject.put("s_moudle_result", String.valueOf(initres));
                jSONObject.put("s_moudle_platform", "max");
                jSONObject.put("s_from", PrefsStore.getInstance().getChannel());
                jSONObject.put("s_network_state", CountryUtil.getNetworkState(activity));
                // The true branch adds each configured unit id that is not null. If a put throws,
                // the event is still sent with the fields added so far.
                if (config != null) {
                    String key = "s_moudle_adunit_banner";
                    if (config.bannerConfig.adUnitId != null) {
                        jSONObject.put(key, config.bannerConfig.adUnitId);
                    }
                    key = "s_moudle_adunit_insert";
                    if (config.interstitialConfig.options.adUnitId != null) {
                        jSONObject.put(key, config.interstitialConfig.options.adUnitId);
                    }
                    key = "s_moudle_adunit_reward";
                    if (config.rewardConfig.options.adUnitId != null) {
                        jSONObject.put(key, config.rewardConfig.options.adUnitId);
                    }
                }
            } catch (JSONException ignored) {
            }
            GlDataManager.thinking.eventTracking(eventName, jSONObject);
        } else {
            final String eventName = "s_moudle_ad_init";
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("s_moudle_version", "12.3.1.2");
                jSONObject.put("s_moudle_result", String.valueOf(initres));
                jSONObject.put("s_moudle_platform", "max");
                jSONObject.put("s_from", PrefsStore.getInstance().getChannel());
                jSONObject.put("s_network_state", CountryUtil.getNetworkState(activity));
                // In this branch tracking is inside the try, so a JSONException skips the event
                // entirely.
                GlDataManager.thinking.eventTracking(eventName, jSONObject);
            } catch (JSONException ignored) {
            }
        }

    }

    /**
     * Entries with a null key or a null or empty list are skipped. Each accepted entry becomes one
     * MaxSegment, and each non-null value is stored as "key:value"; for example, key 3 with [1, 2]
     * stores "3:1" and "3:2". A cast failure in the value loop stops only that entry's storing.
     */
    private void addSegments() {
        if (segmentMap != null) {
            for (Map.Entry entry : (Set<Map.Entry>) segmentMap.entrySet()) {
                Integer key = (Integer) entry.getKey();
                List value = (List) entry.getValue();
                if (key != null && value != null && value.size() > 0) {
                    segmentBuilder.addSegment(new MaxSegment(key, value));
                    try {
                        for (Integer segmentValue : (List<Integer>) value) {
                            if (segmentValue != null) {
                                String str = key + ":" + segmentValue;
                                PrefsStore.getInstance().addSegment(str);
                            }
                        }
                    } catch (Exception unused) {
                    }
                }
            }
        }
    }

    /** The targeting keywords for MAX requests; the latest list replaces the earlier one. */
    public volatile List<String> keywords = new ArrayList<>();

    public void setKeywords(Activity activity, List<String> keywords) {
        // Copies the list so later changes to the caller's list do not reach this field; a null
        // list throws.
        this.keywords = new ArrayList<>(keywords);
    }

    /**
     * Read at the time of each showInterstitial call.
     */
    public void setTripleCacheEnabled(boolean enabled) {
        tripleCacheEnabled = enabled;
    }

    /**
     * A null list is ignored. The first list for a key is stored as given, not copied. A later
     * list for the same key is merged through a HashSet, so duplicates are dropped and order is
     * lost; for example, [1, 2] plus [2, 3] gives 1, 2 and 3 in set order.
     */
    public void addSegmentKeywords(Integer num, List list) {
        if (list != null) {
            if (segmentMap == null) {
                segmentMap = new HashMap();
            }
            if (segmentMap.containsKey(num)) {
                Set hashSet = new HashSet();
                List existing = (List) segmentMap.get(num);
                if (existing != null) {
                    hashSet.addAll(existing);
                }
                hashSet.addAll(list);
                segmentMap.put(num, CollectionUtil.toList(hashSet));
            } else {
                segmentMap.put(num, list);
            }
        }
    }

    /**
     * Private, so the holder creates the only instance. The segment builder is created once here
     * and reused by every initSdk call.
     */
    private MaxAdManager() {
        sdkSettings = null;
        disabledB2bUnitIds = "";
        disabledRetryFormats = "";
        this.segmentBuilder = MaxSegmentCollection.builder();
        this.ecpmOne = 0;
        this.ecpmOrn = 0;
        this.ecpmTwo = 0;
        this.ecpmThree = 0;
        this.ecpmRewardOne = 0;
        this.ecpmRewardTwo = 0;
    }

    /**
     * With dualBannerActive set, BannerAdManager and MaxBannerManager both load. Either
     * MaxBannerManager outcome then destroys the BannerAdManager banner and clears the flag.
     * Without the flag only MaxBannerManager loads, and no load callback is passed.
     */
    private void loadBannerNow(Activity activity, BannerCallback bannerCallback) {
        // In dual mode both banners are requested at once. The AdLoadCallback runs endDualBanner
        // on either MaxBannerManager outcome, so the dual mode lasts only until the first result.
        if (dualBannerActive) {
            BannerAdManager.getInstance().showBanner(activity, config, bannerCallback, listener);
            MaxBannerManager.getInstance().loadBanner(activity, config, bannerCallback, listener, new AdLoadCallback() {
                @Override
                public void onAdFailed() {
                    endDualBanner(activity);
                }

                @Override
                public void onAdLoaded() {
                    endDualBanner(activity);
                }
            });
            // Returns so MaxBannerManager is not asked to load a second time without the callback.
            return;
        }
        MaxBannerManager.getInstance().loadBanner(activity, config, bannerCallback, listener, null);
    }
}
