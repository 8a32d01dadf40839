/*
 * Manages one AppLovin MAX rewarded ad for the app: loadAd creates or reuses a MaxRewardedAd,
 * attaches this object as its listener and starts a request, optionally after an Amazon bid, while
 * showAd plays a loaded ad for a given scene. The SDK callbacks update shared fields (the loading
 * flag, retry and no-fill counters, timing stamps, the last built AdInfo) and pass results on to
 * the caller's load, show and report listeners, sending analytics events at each step. A 65-second
 * request timeout and backoff retries run as Runnables on a Handler bound to the main looper.
 * Three no-fills in a row start a 30-minute cooldown during which loadAd refuses requests. Callers
 * reach the single instance through getInstance.
 */
package app.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;
import com.zaldetec.juggle.datareport.core.api.PeDataSDKEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import creative.AdCreativeHelper;
import callback.AdEventCallback;
import adinfo.AdInfo;
import mediation.max.MaxAdManager;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.CountryUtil;
import app.core.DeviceEnvironment;
import app.core.StringUtils;
import app.core.TaskExecutor;
import app.core.PrefsStore;

/**
 * Implements all three MAX listener interfaces, so one object receives every load, display,
 * reward, revenue and creative-id callback; because the object is a singleton, counters and stamps
 * carry over from one load to the next.
 */
public class MaxRewardManager implements MaxRewardedAdListener, MaxAdRevenueListener, MaxAdReviewListener {
    private static final String TAG = "c";
    public Activity activity;
    public String adUnitId;
    /**
     * True from the moment loadAd starts a request until onAdLoaded, onAdLoadFailed or the timeout
     * task clears it; while true, loadAd refuses new requests and showAd reports "loading".
     */
    Boolean loading;
    /**
     * Set by trackShowStart and zeroed by trackShowEnd; the show time reported on close is the
     * difference between the two.
     */
    long showStartTime;
    /**
     * Overwritten by buildAdInfo with the network of the latest ad callback and stays empty until
     * the first one; show events report it.
     */
    String networkName;
    /**
     * The last AdInfo built by buildAdInfo; getEcpm reads its revenue, so it reflects whichever
     * callback ran most recently.
     */
    AdInfo adInfo;
    private MaxRewardedAd rewardedAd;
    /**
     * Config from the latest loadAd or showAd; tracking methods dereference it, and retryLoad
     * reuses it, so it must be set before those run.
     */
    private AdInfo adConfig;
    private AdEventCallback reportListener;
    // Fields
    private int retryCount;  // 当前重试次数
    /**
     * Counts consecutive load failures whose message contains the AppLovin host; any other failure
     * or a successful load resets it. It is only reported, never used for decisions.
     */
    private int networkErrorCount;
    /**
     * Consecutive failures with code 204; reaching 3 starts the cooldown in onAdLoadFailed.
     */
    private int noFillCount;
    /**
     * Time the cooldown started, or 0 when there is none; loadAd refuses requests while now minus
     * this value is under 1,800,000 ms.
     */
    private long noFillTime;
    private Handler mainHandler;  // 主线程Handler
    private Runnable requestTimeoutTask = null;  // 存储超时任务的引用
    /**
     * Cleared by loadAd, onAdLoaded and a not-ready showAd, and by the task itself when it runs.
     */
    private Runnable retryTask = null;  // 存储重试任务的引用
    /**
     * Start of the request in flight, or 0 when none; showAd's "loading" branch reports how long
     * the request has run.
     */
    long loadStartTime;
    /**
     * Start of the latest request, never zeroed, so a not-ready show with nothing loading can
     * report the time since the last attempt.
     */
    long lastLoadTime;
    /**
     * Holds the request's start timestamp until onAdLoaded turns it into elapsed milliseconds,
     * which showAd then reports.
     */
    long loadDuration;
    /**
     * Message of the latest load failure, cleared by a successful load and reported when a show
     * finds no ad and nothing is loading.
     */
    String lastErrorMsg = "";
    /**
     * Filled by onCreativeIdGenerated and passed to AdCreativeHelper whenever creative info is
     * built.
     */
    String creativeId = "";
    /**
     * Reported in events until showAd replaces it with the caller's scene.
     */
    public String sceneId = "unknow";
    /**
     * Counts shows that found no ad and no load in flight; it is only incremented, and from the
     * fourth such show on it is added to the event.
     */
    int defaultCount;
    /**
     * When true, loadAd calls the MAX load directly; when false, loadAd requests an Amazon bid
     * first and then sets this back to true.
     */
    private boolean amazonPreloaded = true; //控制是带亚马逊的话，第一次加载时调用
    private RewardLoadListener loadCallback;
    private RewardAdListener showCallback;
    /**
     * Set by onUserRewarded during a show and handed to onRewardAdClosed when the ad hides, then
     * reset so the next show starts at false.
     */
    private Boolean rewarded = false;

    /**
     * Private; only SingletonHolder calls it, so every field starts from these values once per
     * process.
     */
    private MaxRewardManager() {
        retryCount = 0;
        activity = null;
        noFillCount = 0;
        noFillTime = 0;
        requestTimeoutTask = null;
        retryTask = null;
        loading = false;
        showStartTime = 0;
        loadDuration = 0;
        networkName = "";

        // Prepares a looper on a worker thread that has none. The Handler below is bound to the
        // main looper either way, so timeout and retry tasks always run on the main thread.
        if (!DeviceEnvironment.isMainThread() && Looper.myLooper() == null) {
            Looper.prepare();
        }
        mainHandler = new Handler(Looper.getMainLooper());

    }

    /**
     * Returns the instance held by SingletonHolder; the JVM initializes that class only on first
     * use, so the constructor runs once.
     */
    public static MaxRewardManager getInstance() {
        return MaxRewardManager.SingletonHolder.get();
    }

    /**
     * Reports 2 when MaxRewardAdManager's instance is ready, otherwise 1; the value only feeds the
     * show event.
     */
    private int getCacheNum() {
        return (MaxRewardAdManager.getInstance().isReady() ? 2 : 1);
    }

    /**
     * Runs 7 seconds after an Amazon bid request. compareAndSet lets this start the MAX load only
     * if no Amazon callback has set the flag yet, in which case the load goes out with no bid
     * attached.
     */
    private void onAmazonTimeout(AtomicBoolean run) {
        try {
            if (run.compareAndSet(false, true)) {
                if (this.rewardedAd != null) {
                    this.rewardedAd.loadAd();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a 320x480 video bid aimed at MAX. Whichever callback arrives attaches the response
     * or error to the ad as a local extra parameter and then starts the MAX load; the scheduled
     * task covers the case where no reply comes.
     */
    private void loadAmazonBid(Activity activity) {
        DTBAdNetworkInfo networkInfo = new DTBAdNetworkInfo(DTBAdNetwork.MAX);
        DTBAdRequest request = new DTBAdRequest(networkInfo);
        DTBAdSize size = new DTBAdSize.DTBVideo(320, 480, "YOUR_AMAZON_SLOT_UUID");
        request.setSizes(new DTBAdSize[]{size});
        // Shared by both callbacks and the timeout task to record that the load has already been
        // triggered.
        final AtomicBoolean handled = new AtomicBoolean(false);
        request.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError error) {
                // When rewardedAd is null the flag stays false, and the timeout's own null check
                // also skips the load.
                if (MaxRewardManager.this.rewardedAd != null) {
                    handled.set(true);
                    MaxRewardManager.this.rewardedAd.setLocalExtraParameter("amazon_ad_error", error);
                    MaxRewardManager.this.rewardedAd.loadAd();
                }
            }

            @Override
            public void onSuccess(DTBAdResponse response) {
                if (MaxRewardManager.this.rewardedAd != null) {
                    handled.set(true);
                    MaxRewardManager.this.rewardedAd.setLocalExtraParameter("amazon_ad_response", response);
                    MaxRewardManager.this.rewardedAd.loadAd();
                }
            }
        });
        // Scheduled on TaskExecutor rather than the main Handler, so it is not removed by
        // cancelRequestTimeout.
        TaskExecutor.getInstance().schedule(() -> {
            this.onAmazonTimeout(handled);
        }, 7L, TimeUnit.SECONDS);
    }

    /**
     * Adds fixed module fields and the message to the caller's object and sends
     * "s_ad_load_fail_test". It is used for SDK failures and also for loads that loadAd refuses
     * itself or that time out.
     */
    private void trackLoadFail(JSONObject jsonObject, String message) {
        try {
            jsonObject.put("s_moudle_version", "12.3.1.2");
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            jsonObject.put("s_ad_msg", message);
            jsonObject.put("s_ad_plan", "s_ad_plan_max");
            GlDataManager.thinking.eventTracking("s_ad_load_fail_test", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the click through GlDataManager.PrisaVan with the ad's network, placement and unit
     * plus the current scene.
     */
    private void trackClick(MaxAd maxAd) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(PeDataSDKEvent.HS_AD_NETWORK, maxAd.getNetworkName());
            jsonObject.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            jsonObject.put(PeDataSDKEvent.HS_AD_PLACEMENT, maxAd.getNetworkPlacement());
            jsonObject.put(PeDataSDKEvent.HS_AD_UNIT_ID, maxAd.getAdUnitId());
            jsonObject.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_CLICK, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the impression revenue exactly as MaxAd.getRevenue returns it, with the currency fixed
     * to "USD".
     */
    private void trackImpressionRevenue(MaxAd maxAd) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            jsonObject.put(PeDataSDKEvent.HS_AD_NETWORK, maxAd.getNetworkName());
            jsonObject.put(PeDataSDKEvent.HS_AD_PLACEMENT, maxAd.getNetworkPlacement());
            jsonObject.put(PeDataSDKEvent.HS_AD_UNIT_ID, maxAd.getAdUnitId());
            jsonObject.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            jsonObject.put(PeDataSDKEvent.HS_AD_VALUE, maxAd.getRevenue());
            jsonObject.put(PeDataSDKEvent.HS_AD_CURRENCY_CODE, "USD");
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_IMPRESSION_REVENUE, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads adConfig's network and placement, so adConfig must be non-null; trackRequest calls it
     * after loadAd has stored the config.
     */
    public void trackLoadStart() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("s_moudle_version", "12.3.1.2");
            jsonObject.put("s_ad_plan", "s_ad_plan_max");
            jsonObject.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            jsonObject.put(PeDataSDKEvent.HS_AD_NETWORK, adConfig.networkName);
            jsonObject.put(PeDataSDKEvent.HS_AD_PLACEMENT, adConfig.networkPlacement);
            jsonObject.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            jsonObject.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            jsonObject.put("ad_adunit_rprm", PrefsStore.getInstance().userTag);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_START, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a failed load with status 0 and latencies taken from the error; the waterfall
     * latency is -1 when the error carries no waterfall.
     */
    private void trackLoadEnd(MaxError error) {
        JSONObject jsonObject = new JSONObject();
        try {
            List segments = PrefsStore.getInstance().getSegments();
            jsonObject.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            jsonObject.put(PeDataSDKEvent.HS_AD_PLAN, PeDataSDKEvent.AD_PLAN_MAX);
            jsonObject.put(PeDataSDKEvent.HS_AD_LOAD_STATUS, 0);
            jsonObject.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            jsonObject.put(PeDataSDKEvent.HS_AD_KEYWORD, segments == null ? "n" : segments.toString());
            PrefsStore.getInstance().putSegments(jsonObject);
            jsonObject.put(PeDataSDKEvent.HS_AD_REQUEST_LATENCY, error.getRequestLatencyMillis());
            jsonObject.put(PeDataSDKEvent.HS_AD_WATERFALL_LATENCY, error.getWaterfall() == null ? -1 : error.getWaterfall().getLatencyMillis());

            jsonObject.put("ad_adunit_rprm", PrefsStore.getInstance().userTag);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_END, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same HS_AD_LOAD_END event as trackLoadEnd; status 1 marks success, and latencies
     * come from the loaded ad.
     */
    private void trackLoadSuccess(MaxAd ad) {
        JSONObject jsonObject = new JSONObject();
        try {
            List segments = PrefsStore.getInstance().getSegments();
            jsonObject.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            jsonObject.put(PeDataSDKEvent.HS_AD_PLAN, PeDataSDKEvent.AD_PLAN_MAX);
            jsonObject.put(PeDataSDKEvent.HS_AD_LOAD_STATUS, 1);
            jsonObject.put(PeDataSDKEvent.HS_AD_UNIT_ID, ad.getAdUnitId());
            jsonObject.put(PeDataSDKEvent.HS_AD_KEYWORD, segments == null ? "n" : segments.toString());
            PrefsStore.getInstance().putSegments(jsonObject);
            jsonObject.put(PeDataSDKEvent.HS_AD_REQUEST_LATENCY, ad.getRequestLatencyMillis());
            jsonObject.put(PeDataSDKEvent.HS_AD_WATERFALL_LATENCY, ad.getWaterfall() == null ? -1 : ad.getWaterfall().getLatencyMillis());
            jsonObject.put("ad_adunit_rprm", PrefsStore.getInstance().userTag);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_END, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * is_ready is 1 only for the exact string "ready"; showAd's not-ready path passes a different
     * string, giving 0.
     */
    private void trackShowReady(String isReady) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            jsonObject.put(PeDataSDKEvent.HS_AD_NETWORK, networkName);
            jsonObject.put(PeDataSDKEvent.HS_AD_PLACEMENT, adConfig.networkPlacement);
            jsonObject.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            jsonObject.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            jsonObject.put(PeDataSDKEvent.HS_AD_IS_READY, "ready".equals(isReady) ? 1 : 0);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_READY, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stamps showStartTime on both showAd paths, including when no ad is actually shown.
     */
    private void trackShowStart() {
        showStartTime = System.currentTimeMillis();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            jsonObject.put(PeDataSDKEvent.HS_AD_NETWORK, networkName);
            jsonObject.put(PeDataSDKEvent.HS_AD_PLACEMENT, adConfig.networkPlacement);
            jsonObject.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            jsonObject.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_START, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the time since trackShowStart, for example a start at 10,000 ms and a close at
     * 40,000 ms gives 30,000, then zeroes the stamp; the end type is always "close".
     */
    private void trackShowEnd() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(PeDataSDKEvent.HS_AD_SHOW_TIME, System.currentTimeMillis() - showStartTime);
            jsonObject.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            jsonObject.put(PeDataSDKEvent.HS_AD_NETWORK, adConfig.networkName);
            jsonObject.put(PeDataSDKEvent.HS_AD_PLACEMENT, adConfig.networkPlacement);
            jsonObject.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            jsonObject.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            jsonObject.put(PeDataSDKEvent.HS_AD_END_TYPE, "close");
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_END, jsonObject);
            showStartTime = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new AdInfo from the MAX ad and, as side effects, replaces the adInfo and
     * networkName fields. Revenue is copied only when it is not -1; otherwise AdInfo's default is
     * kept.
     */
    public AdInfo buildAdInfo(MaxAd ad) {
        adInfo = new AdInfo();
        adInfo.adType = AdInfo.AdType.rewardAd;
        adInfo.adUnitId = ad.getAdUnitId();
        adInfo.networkName = ad.getNetworkName();
        networkName = ad.getNetworkName();
        adInfo.networkPlacement = ad.getNetworkPlacement();
        adInfo.creativeId = ad.getCreativeId();
        adInfo.creativeInfo = AdCreativeHelper.getCreativeInfo(ad, this.creativeId);
        if (ad.getRevenue() != -1) {
            adInfo.revenue = ad.getRevenue();
        }
        return adInfo;
    }

    /**
     * Has effect only after loadAd has created rewardedAd, and only for positive values; each
     * value is written as its decimal string, for example 1.5 becomes "1.5".
     */
    public void setEcpmParameters(double ecpm, double ecpm_flr) {
        if (this.rewardedAd != null) {
            if (ecpm > 0.0) {
                this.rewardedAd.setExtraParameter("mCv4b", String.valueOf(ecpm));
            }
            if (ecpm_flr > 0.0) {
                this.rewardedAd.setExtraParameter("jC7Fp", String.valueOf(ecpm_flr));
            }
        }
    }

    /**
     * Stores the caller's scene, activity and listeners first, so that the display, reward, close
     * and revenue callbacks of this show report to this caller and scene.
     */
    public void showAd(String sceneId, Activity activity, AdInfo adConfig, RewardAdListener showCallback, AdEventCallback reportListener) {
        this.adConfig = adConfig;
        this.activity = activity;
        this.showCallback = showCallback;
        this.reportListener = reportListener;
        this.sceneId = sceneId;

        if (isReady()) {
            // Listeners are attached again before showing, so the callbacks of this show come to
            // this manager.
            rewardedAd.setListener(this);
            rewardedAd.setRevenueListener(this);
            rewardedAd.setAdReviewListener(this);
            rewardedAd.showAd();

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
                jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                jsonObject.put("s_moudle_version", "12.3.1.2");
                jsonObject.put("s_ad_ready", "ready");
                jsonObject.put("s_ad_sceneid", sceneId);
                jsonObject.put("s_ad_plan", "s_ad_plan_max");
                jsonObject.put("s_net_work", networkName);
                // The spread string is read as "high>low": "0.8>0.3" splits so that highprice is
                // "0.8" and lowprice is "0.3"; strings without ">" or with nothing after it add
                // neither field.
                String comparePricesResult = MaxAdManager.getInstance().getRewardEcpmSpread();
                if (StringUtils.isNotEmpty(comparePricesResult) && comparePricesResult.contains(">")) {
                    String[] prices = comparePricesResult.split(">");
                    if (prices.length > 1) {
                        jsonObject.put("s_ad_lowprice", prices[1]);
                        jsonObject.put("s_ad_highprice", prices[0]);
                    }
                }
                // Elapsed milliseconds of the latest successful load, as computed in onAdLoaded.
                jsonObject.put("s_ad_loadingtime", loadDuration);
                // rewardShowTimes grows on every show attempt, whether or not an ad was ready.
                MaxAdManager.getInstance().rewardShowTimes++;
                jsonObject.put("s_ad_show_times", MaxAdManager.getInstance().rewardShowTimes);
                // The network state is refreshed and stored before being read back into the event.
                PrefsStore.getInstance().setExtraTag(CountryUtil.getNetworkState(activity));
                jsonObject.put("s_network_state", PrefsStore.getInstance().getExtraTag());
                jsonObject.put("s_ad_cache_num", getCacheNum());
                GlDataManager.thinking.eventTracking("s_ad_show_action", jsonObject);
                this.trackShowReady("ready");
                this.trackShowStart();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // When a show finds no ad, the pending retry is cancelled, so no background reload
            // continues after this point; the timeout is kept while a request is in flight.
            if (!loading) {
                cancelRequestTimeout();
            }
            if (retryTask != null) {
                mainHandler.removeCallbacks(retryTask);
                retryTask = null;
            }

            if (this.showCallback != null) {
                showCallback.onRewardAdShowError(adConfig, "max reward ad not ready!");
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
                jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                jsonObject.put("s_ad_sceneid", sceneId);
                jsonObject.put("s_moudle_version", "12.3.1.2");
                PrefsStore.getInstance().setExtraTag(CountryUtil.getNetworkState(activity));
                jsonObject.put("s_network_state", PrefsStore.getInstance().getExtraTag());
                // While a request is in flight the event reports how long it has been running;
                // otherwise it reports the time since the last request started and the last error.
                if (loading) {
                    jsonObject.put("s_ad_ready", "loading");
                    jsonObject.put("s_ad_loadingtime", System.currentTimeMillis() - this.loadStartTime);

                } else {
                    jsonObject.put("s_ad_ready", "default");
                    defaultCount++;
                    if (defaultCount > 3) {
                        jsonObject.put("s_ad_default", defaultCount);
                    }
                    jsonObject.put("s_ad_loadingtime", System.currentTimeMillis() - lastLoadTime);
                    jsonObject.put("s_ad_msg", lastErrorMsg);
                }
                MaxAdManager.getInstance().rewardShowTimes++;
                jsonObject.put("s_ad_show_times", MaxAdManager.getInstance().rewardShowTimes);
                jsonObject.put("s_ad_plan", "s_ad_plan_max");
                jsonObject.put("s_net_work", networkName);
                GlDataManager.thinking.eventTracking("s_ad_show_action", jsonObject);
                // Any value other than "ready" makes trackShowReady report 0.
                this.trackShowReady("load_deault");
                this.trackShowStart();
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Converts per-impression revenue to a per-thousand figure, for example 0.002 gives 2.0;
     * returns 0 before any ad callback has built adInfo.
     */
    public double getEcpm() {
        return adInfo == null ? 0 : adInfo.revenue * 1000.0;
    }

    /**
     * False until loadAd has created rewardedAd; after that the SDK's own readiness decides.
     */
    public Boolean isReady() {
        if (this.rewardedAd == null) {
            return false;
        }
        return this.rewardedAd.isReady();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        if (this.showCallback != null) {
            AdInfo adInfo = buildAdInfo(ad);
            showCallback.onRewardAdClicked(adInfo);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("s_moudle_version", "12.3.1.2");
            jsonObject.put("s_ad_plan", "s_ad_plan_max");
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdSource, ad.getNetworkName());
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad.getAdUnitId());
            jsonObject.put(PeDataSDKEvent.S_AD_Key_CreateId, ad.getCreativeId());
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdReviewId, ad.getAdReviewCreativeId());
            jsonObject.put("s_ad_sceneid", sceneId);
            GlDataManager.thinking.eventTracking("s_ad_click", jsonObject);
            trackClick(ad);
        } catch (JSONException e) {
        }

        // An AdMob click promotes backupAdUnitId into adUnitId, so the next loadAd uses its
        // first entry. adConfig must already be set by showAd or loadAd.
        if (ad.getNetworkName().contains("AdMob")) {
            AdInfo.UnitOptions unit = this.adConfig.rewardConfig.options;
            String backupId = unit.backupAdUnitId;
            if (backupId != null) {
                unit.adUnitId = backupId;
            }
        }
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        if (this.showCallback != null) {
            AdInfo adInfo = buildAdInfo(ad);
            showCallback.onRewardAdShowError(adInfo, error.getMessage());
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("s_moudle_version", "12.3.1.2");
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdSource, ad.getNetworkName());
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad.getAdUnitId());
            jsonObject.put(PeDataSDKEvent.S_AD_Key_CreateId, ad.getCreativeId());
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdReviewId, ad.getAdReviewCreativeId());
            jsonObject.put("s_ad_msg", error.getMessage());
            jsonObject.put("s_ad_plan", "s_ad_plan_max");
            jsonObject.put("s_ad_sceneid", sceneId);
            GlDataManager.thinking.eventTracking("s_ad_show_fail", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        if (this.showCallback != null) {
            AdInfo adInfo = this.buildAdInfo(ad);
            this.showCallback.onRewardAdShowSuccess(adInfo);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // 事件参数
            jsonObject.put("s_moudle_version", "12.3.1.2");
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdSource, ad.getNetworkName());
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad.getAdUnitId());
            jsonObject.put(PeDataSDKEvent.S_AD_Key_CreateId, ad.getCreativeId());
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdReviewId, ad.getAdReviewCreativeId());
            jsonObject.put("s_ad_plan", "s_ad_plan_max");
            jsonObject.put("s_ad_sceneid", sceneId);
            GlDataManager.thinking.eventTracking("s_ad_show_success", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        AdInfo adInfo = buildAdInfo(ad);
        if (this.showCallback != null) {
            showCallback.onRewardAdClosed(adInfo, rewarded);
        }
        rewarded = false;
        trackShowEnd();
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError err) {
        loading = false;
        loadStartTime = 0;
        if (err.getCode() == 204) {
            this.noFillCount++;
        } else {
            this.noFillCount = 0;
        }
        if (err.getMessage().contains("ms.applovin.com")) {
            this.networkErrorCount++;
        } else {
            this.networkErrorCount = 0;
        }

        // Cancelled so the 65-second task does not report a second failure for the same request.
        cancelRequestTimeout();

        JSONObject jsonObject = new JSONObject();
        try {
            // 事件参数
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
            // The network-error count is sent as a string.
            jsonObject.put("s_ad_load_fail_num_test", String.valueOf(this.networkErrorCount));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        lastErrorMsg = err.getMessage();
        trackLoadFail(jsonObject, lastErrorMsg);
        trackLoadEnd(err);

        // The caller hears of the failure before the cooldown or retry decision below.
        if (this.loadCallback != null) {
            this.loadCallback.onRewardLoadFail(adUnitId, err.getMessage());
        }

        // After three consecutive 204 no-fills, retries stop and the 30-minute cooldown starts
        // from now. retryCount is zeroed so the next accepted load starts its backoff from the
        // beginning, and noFillCount so the first load after the cooldown is accepted.
        if (this.noFillCount >= 3) {
            this.retryCount = 0;
            this.noFillCount = 0;
            this.noFillTime = System.currentTimeMillis();

            return;
        }
        // Retries are scheduled only when the auto-load flag is set. With the three-retry limit,
        // the delays are 2, 4 and 8 seconds for retries 1, 2 and 3.
        if (PrefsStore.getInstance().isAutoLoad()) {
            // 已经达到最大重试次数，停止重试
            if (this.retryCount >= 3) {
                return;
            }

            // 增加重试次数
            this.retryCount++;

            // 计算指数退避延迟时间（2的n次方秒，n为重试次数）
            long delayInSeconds = (long) Math.pow(2, Math.min(7, this.retryCount)); // 限制最大延迟为128秒
            long delayInMills = TimeUnit.SECONDS.toMillis(delayInSeconds);
            this.retryTask = new Runnable() {
                @Override
                public void run() {
                    MaxRewardManager.this.mainHandler.removeCallbacks(MaxRewardManager.this.retryTask);
                    MaxRewardManager.this.retryTask = null;
                    // Goes back through loadAd with the stored context, so the readiness, loading
                    // and cooldown checks apply to each retry.
                    MaxRewardManager.this.retryLoad();
                }
            };
            // 在主线程中执行延迟重试
            this.mainHandler.postDelayed(this.retryTask, delayInMills);
        }
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        loading = false;
        loadStartTime = 0;

        this.retryCount = 0;
        lastErrorMsg = "";
        if (this.retryTask != null) {
            mainHandler.removeCallbacks(this.retryTask);
            this.retryTask = null;
        }
        this.noFillCount = 0;
        this.networkErrorCount = 0;

        cancelRequestTimeout();

        AdInfo adInfo = buildAdInfo(maxAd);
        // loadDuration held the request's start time, so a start at 5,000 ms and a load at 7,500
        // ms gives 2,500.
        loadDuration = System.currentTimeMillis() - loadDuration;
        if (loadCallback != null) {
            loadCallback.onRewardLoadSuccess(adInfo);
        }
        if (reportListener != null) {
            reportListener.adReadyNotify(adInfo);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // 事件参数
            jsonObject.put("s_moudle_version", "12.3.1.2");
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdSource, maxAd.getNetworkName());
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, maxAd.getAdUnitId());
            jsonObject.put(PeDataSDKEvent.S_AD_Key_CreateId, maxAd.getCreativeId());
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdReviewId, maxAd.getAdReviewCreativeId());

            jsonObject.put("s_ad_plan", "s_ad_plan_max");
            GlDataManager.thinking.eventTracking("s_ad_load_success", jsonObject);
            trackLoadSuccess(maxAd);
        } catch (JSONException e) {
        }
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {

        AdInfo adInfo = buildAdInfo(ad);

        if (reportListener != null) {
            reportListener.adRevenue(adInfo);
        }
        try {

            // Used as the country when no activity is stored; otherwise the SDK configuration
            // supplies the country code.
            String countryCode = "EN";
            if (activity != null) {
                countryCode = AppLovinSdk.getInstance(activity).getConfiguration().getCountryCode();
            }
            if (ad.getRevenue() == -1) {
                return;
            }
            GlDataManager.thinking.adRevenue("appLovin_sdk_ad_revenue",
                    ad.getRevenue(),
                    countryCode,
                    ad.getNetworkName(),
                    ad.getAdUnitId(),
                    ad.getFormat().getLabel(),
                    ad.getNetworkPlacement(),
                    ad.getCreativeId(),
                    AdCreativeHelper.getCreativeInfo(ad, this.creativeId));
            trackImpressionRevenue(ad);
            Map<String, String> appsFlyerMap = new HashMap<String, String>();
            appsFlyerMap.put("country", countryCode);
            // Per-thousand value as a string, for example revenue 0.0015 gives "1.5".
            appsFlyerMap.put("ecpm_payload", String.valueOf(ad.getRevenue() * 1000));
            appsFlyerMap.put("ad_plan", "max");
            GlDataManager.appsflyer.adRevenue(appsFlyerMap, ad.getNetworkName(), ad.getRevenue());
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreativeIdGenerated(String creativeId, MaxAd maxAd) {
        this.creativeId = creativeId;
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        if (reward != null) {
            rewarded = true;
        } else {
            rewarded = false;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // 事件参数
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            jsonObject.put("s_moudle_version", "12.3.1.2");
            jsonObject.put("s_ad_rewarded", rewarded);
            jsonObject.put("s_ad_plan", "s_ad_plan_max");
            GlDataManager.thinking.eventTracking("s_ad_rewarded", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks in order: an ad already ready gives immediate success, a request in flight is refused
     * with 20031, an active cooldown is refused with 20021, and otherwise a new request starts.
     * Refusals and the ready case are also logged as load-fail events with their messages.
     */
    public void loadAd(Activity activity, AdInfo adInfo, RewardLoadListener loadCallback, AdEventCallback reportListener) {
        this.adConfig = adInfo;
        this.activity = activity;
        // 解析广告单元ID（可能包含多个英文逗号分隔的值）
        // Only the first comma-separated id is used. For example, "a,b" loads "a".
        this.adUnitId = MaxAdManager.splitPart(adInfo.rewardConfig.options.adUnitId, ",", 0);

        this.loadCallback = loadCallback;
        this.reportListener = reportListener;
        if (this.isReady()) {
            if (loadCallback != null) {
                // The success callback receives the caller's config, not an AdInfo built from a
                // loaded ad.
                loadCallback.onRewardLoadSuccess(adInfo);
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            trackLoadFail(jsonObject, "jsdk=20011 max reward ad is ready, not to reload");
        } else {
            if (this.loading) {
                // 广告正在加载中
                if (loadCallback != null) {
                    loadCallback.onRewardLoadFail(adUnitId, "jsdk=20031 max reward ad is loading, this call to load is invalid");
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                trackLoadFail(jsonObject, "jsdk=20031 max reward ad is loading, this call to load is invalid");
            } else if (System.currentTimeMillis() - this.noFillTime < 1800000L || this.noFillCount >= 3) {
                if (loadCallback != null) {
                    loadCallback.onRewardLoadFail(adUnitId, "jsdk=20021 the user receives Max without filling for three consecutive times, the next valid request needs to wait 30 minutes!");
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                trackLoadFail(jsonObject, "jsdk=20021 the user receives Max without filling for three consecutive times, the next valid request needs to wait 30 minutes!");
                // Clears the counter on each refused call during the cooldown.
                this.noFillCount = 0;
            } else {
                // The existing rewardedAd is reused unless needRecreate is set. The flag is consumed
                // here, so it forces at most one new instance.
                if (rewardedAd == null) {
                    // The instance is created for the first unit id and the given activity.
                    rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
                } else {
                    if (this.adConfig.rewardConfig.options.needRecreate) {
                        rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
                        this.adConfig.rewardConfig.options.needRecreate = false;
                    }
                }
                // Listeners are attached on every load so callbacks from the reused or new
                // instance reach this object.
                rewardedAd.setListener(this);
                rewardedAd.setRevenueListener(this);
                rewardedAd.setAdReviewListener(this);

                // The loading flag and the three stamps are set before the request goes out, so
                // callbacks and showAd see consistent values.
                loading = true;
                loadStartTime = System.currentTimeMillis();
                lastLoadTime = System.currentTimeMillis();
                loadDuration = System.currentTimeMillis();
                // Logs the request and load start, which read adConfig set at the top of this
                // method.
                trackRequest();
                // Replaces any earlier timeout, so only the newest request can time out.
                startRequestTimeout();
                // A request that gets this far ends any cooldown stamp.
                this.noFillTime = 0;
                // Drops a scheduled retry so that a direct call and a backoff retry do not both
                // start a load.
                if (this.retryTask != null) {
                    mainHandler.removeCallbacks(this.retryTask);
                    this.retryTask = null;
                }
                // The bid path sets the flag back to true, so the next load goes straight to MAX.
                if (this.amazonPreloaded) {
                    this.rewardedAd.loadAd();
                } else {
                    this.loadAmazonBid(activity);
                    this.amazonPreloaded = true;
                }
            }
        }
    }

    /**
     * Reports retryCount as it stands when the request starts: 0 after a success or a cooldown, 1
     * to 3 during backoff.
     */
    public void trackRequest() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("s_moudle_version", "12.3.1.2");
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            jsonObject.put("s_ad_plan", "s_ad_plan_max");
            jsonObject.put("s_ad_retry_num", retryCount);
            GlDataManager.thinking.eventTracking("s_ad_request_test", jsonObject);
            this.trackLoadStart();
        } catch (JSONException e) {
        }
    }

    /**
     * After 65 seconds the task tells the load listener, clears the loading state so a new load is
     * accepted, and logs the failure. It does not cancel the SDK request or schedule a retry, and
     * a late onAdLoaded is still handled.
     */
    public void startRequestTimeout() {
        // 取消已存在的超时任务
        cancelRequestTimeout();

        // 设置新的超时任务（65秒）
        long timeoutDelay = TimeUnit.SECONDS.toMillis(65);
        requestTimeoutTask = new Runnable() {
            @Override
            public void run() {
                MaxRewardManager.this.mainHandler.removeCallbacks(MaxRewardManager.this.requestTimeoutTask);
                MaxRewardManager.this.requestTimeoutTask = null;

                if (MaxRewardManager.this.loadCallback != null) {
                    MaxRewardManager.this.loadCallback.onRewardLoadFail(adUnitId, "jsdk=20041 max request timeout!!! time is 65s");
                }

                MaxRewardManager.this.loading = false;
                MaxRewardManager.this.loadStartTime = 0;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                } catch (Exception e) {
                }
                trackLoadFail(jsonObject, "jsdk=20041 max request timeout!!! time is 65s");
            }
        };
        mainHandler.postDelayed(requestTimeoutTask, timeoutDelay);
    }

    /**
     * Does nothing when no timeout is pending; onAdLoaded, onAdLoadFailed, startRequestTimeout and
     * a not-ready showAd call it.
     */
    public void cancelRequestTimeout() {
        if (requestTimeoutTask != null) {
            mainHandler.removeCallbacks(requestTimeoutTask);
            requestTimeoutTask = null;
        }
    }

    /**
     * Repeats loadAd with the stored activity, config and listeners; it does nothing until an
     * earlier loadAd or showAd has stored both the config and the activity.
     */
    public void retryLoad() {
        if (this.adConfig != null
                && this.activity != null
        ) {
            loadAd(this.activity, this.adConfig, this.loadCallback, this.reportListener);
        }
    }

    // 单例实现：静态内部类方式（线程安全+延迟加载）
    private abstract static class SingletonHolder {

        /**
         * Created when SingletonHolder is first initialized, which happens on the first
         * getInstance call.
         */
        private static MaxRewardManager instance = new MaxRewardManager();

        static MaxRewardManager get() {
            return instance;
        }
    }
}
