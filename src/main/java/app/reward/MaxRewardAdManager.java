/*
 * Loads and shows one rewarded-video ad slot through the AppLovin MAX SDK, and forwards MAX's
 * callbacks to the RewardLoadListener, RewardAdListener and AdEventCallback supplied by the
 * caller. load() checks the slot's state and then starts a MAX load, or first an Amazon bid
 * request when amazonLoaded is false. Each load is guarded by a 65-second timeout on the
 * main-thread handler. The load callbacks share the fields isLoading, retryCount, noFillCount,
 * noFillTimestamp and the timeout and retry runnables with load() and show(), which drives backoff
 * retries through retryLoad() and a 30-minute block after three no-fills in a row. show() displays
 * only an ad that MAX reports ready, so an earlier load() must have succeeded, and nearly every
 * step also reports analytics events through GlDataManager.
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

import adinfo.AdInfo;
import callback.AdEventCallback;
import mediation.max.MaxAdManager;
import creative.AdCreativeHelper;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.CountryUtil;
import app.core.DeviceEnvironment;
import app.core.PrefsStore;
import app.core.StringUtils;
import app.core.TaskExecutor;

import static com.zaldetec.juggle.datareport.core.api.PeDataSDKEvent.*;

/**
 * Both load() and show() register the single instance as the MaxRewardedAd's ad, revenue and
 * review listener, so all of this slot's SDK callbacks arrive here and read the same fields.
 */
public class MaxRewardAdManager implements MaxRewardedAdListener, MaxAdRevenueListener, MaxAdReviewListener {
    // 激励视频广告实例
    private MaxRewardedAd rewardedAd;
    private static final String TAG = "g";
    // 激励视频广告Unit ID
    private String adUnitId;

    /**
     * load() and show() overwrite it. retryLoad() does nothing while it is null, and
     * onAdRevenuePaid needs it to read the country code.
     */
    public  Activity activity = null;

    /**
     * onUserRewarded sets it. onAdHidden passes it to onRewardAdClosed and then resets it to
     * false, so each show starts unrewarded.
     */
    private Boolean userRewarded = false;
    // 当前第几次重试
    private int retryCount = 0;

    /**
     * Counts consecutive load failures whose message contains "ms.applovin.com". Any other
     * failure, and any successful load, resets it. It is only reported, as
     * s_ad_load_fail_num_test.
     */
    private int appLovinErrorCount = 0;

    /**
     * Counts consecutive load failures with error code 204. Any other error code, a successful
     * load, or reaching three sets it back to 0.
     */
    private int noFillCount = 0;

    /**
     * Holds the time of the third consecutive no-fill. load() uses it for the 30-minute check and
     * sets it to 0 once a call passes that check.
     */
    private long noFillTimestamp = 0;

    /**
     * The pending 65-second load timeout, or null when none is pending. cancelTimeout() and the
     * runnable itself both clear it.
     */
    private Runnable timeoutRunnable = null;

    /**
     * The handler is bound to the main looper, so the timeout and retry runnables run on the UI
     * thread whichever thread called load().
     */
    private Handler mainHandler;

    /**
     * The pending backoff retry posted by onAdLoadFailed, or null. A new load(), a successful load
     * and a show of a not-ready ad each remove it.
     */
    private Runnable retryRunnable = null;

    // 加载广告回调，由接入端实现
    private RewardLoadListener loadCallback;

    // 展示广告回调，由接入端实现
    private RewardAdListener showCallback;

    /**
     * Receives adReadyNotify when a load succeeds and adRevenue on every revenue callback.
     */
    private AdEventCallback adReadyCallback;

    // 最近一次回调生成的广告信息
    AdInfo adInfo;

    // 当前广告信息，由接入端提供
    private AdInfo currentInfo;

    /**
     * True from the moment load() starts a MAX request until onAdLoaded, onAdLoadFailed or the
     * timeout clears it. While it is true, load() rejects calls with code 20031.
     */
    Boolean isLoading = false;

    /**
     * The holder-class idiom: the JVM creates the instance on the first getInstance() call, and
     * class initialisation makes that creation thread-safe.
     */
    private static abstract class InstanceHolder {
        private static MaxRewardAdManager instance = new MaxRewardAdManager();
    }

    /**
     * Set when a load starts and cleared to 0 when it ends. show() uses it to report how long an
     * in-flight load has run.
     */
    long loadStartTime = 0;
    /**
     * Unlike loadStartTime this is never cleared, so show() can report the time since the last
     * load() even after that load failed.
     */
    long lastLoadTime = 0;
    long showStartTime = 0;

    /**
     * show() reports it as s_ad_loadingtime on the ready path.
     */
    long loadDuration = 0;

    /**
     * The message of the last MAX load error, cleared on a successful load. show() reports it when
     * the ad is neither ready nor loading.
     */
    String lastErrorMessage = "";

    private String creativeId="";
    /**
     * While true, load() calls MAX directly. When false, the next load() goes through
     * loadAmazonBid() once and sets it back to true.
     */
    private boolean amazonLoaded =true;




    // 获取单例实例
    public static MaxRewardAdManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Outside the main process, a thread without a looper gets one from Looper.prepare().
     * mainHandler is bound to the main looper in either case.
     */
    private MaxRewardAdManager() {
        if (!DeviceEnvironment.isMainProcess() && Looper.myLooper() == null) {
            Looper.prepare();
        }
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Stays "unknow" until show() sets it. trackLoadStart, the click, display and show-fail
     * events, and the other hs events all report it.
     */
    public String sceneId = "unknow";

    /**
     * Returns 2 when MaxRewardManager's own ad is also ready, otherwise 1. show() reports the
     * result as s_ad_cache_num.
     */
    private int cacheCount(){
        int cacheCount = 1;
        if (MaxRewardManager.getInstance().isReady()) {
            cacheCount=2;
        }
        return cacheCount;
    }

    /**
     * Runs 7 s after the bid request. If neither bid callback has set the flag by then,
     * compareAndSet claims it and starts the MAX load without bid data, so a slow bid cannot stall
     * the load.
     */
    private void onAmazonTimeout(AtomicBoolean flag) {
        try {
            if (flag.compareAndSet(false, true)) {
                if (rewardedAd != null) {
                    rewardedAd.loadAd();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a 320×480 video bid for MAX. On success the response is attached as the local extra
     * parameter "amazon_ad_response", on failure the error is attached as "amazon_ad_error", and
     * either way loadAd() follows.
     */
    private void loadAmazonBid(Activity activity) {

        DTBAdNetworkInfo dtbAdNetworkInfo =
                new DTBAdNetworkInfo(DTBAdNetwork.MAX);
        DTBAdRequest adLoader = new DTBAdRequest(dtbAdNetworkInfo);
        adLoader.setSizes(new DTBAdSize.DTBVideo(320, 480, "YOUR_AMAZON_SLOT_UUID"));
        // The flag is shared between both bid callbacks and onAmazonTimeout. It records that the
        // MAX load has been started for this bid.
        AtomicBoolean flag = new AtomicBoolean(false);

        adLoader.loadAd(new DTBAdCallback() {

            @Override
            public void onFailure(AdError adError) {
                if (rewardedAd != null) {
                    flag.set(true);
                    rewardedAd.setLocalExtraParameter("amazon_ad_error", adError);
                    rewardedAd.loadAd();
                }
            }

            @Override
            public void onSuccess(DTBAdResponse adResponse) {
                if (rewardedAd != null) {
                    flag.set(true);
                    rewardedAd.setLocalExtraParameter("amazon_ad_response", adResponse);
                    rewardedAd.loadAd();
                }
            }
        });

        // The 7-second fallback runs on TaskExecutor's scheduler, not on mainHandler, so
        // cancelTimeout() and the retry logic never touch it.
        TaskExecutor.getInstance().schedule(() -> {
            onAmazonTimeout(flag);
        }, 7, TimeUnit.SECONDS);
    }

    /**
     * Adds the fixed module, ad type and plan fields plus msg to the given object, then sends it
     * as s_ad_load_fail_test. load() also uses it for the ready, loading and blocked rejections,
     * and the timeout uses it too.
     */
    private void reportLoadFail(JSONObject jsonObject, String msg) {
        try {
            jsonObject.put("s_moudle_version", "12.3.1.2");
            jsonObject.put(S_AD_Key_AdType, S_AD_Value_AdType_Rewarded);
            jsonObject.put("s_ad_msg", msg);
            jsonObject.put("s_ad_plan", "s_ad_plan_max");
            GlDataManager.thinking.eventTracking("s_ad_load_fail_test", jsonObject);
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends s_ad_request_test with the current retryCount, then trackLoadStart(). A JSONException
     * is swallowed without a trace, and trackLoadStart() is then skipped.
     */
    public void trackRequest() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("s_moudle_version", "12.3.1.2");
            jobj.put(S_AD_Key_AdType, S_AD_Value_AdType_Rewarded);
            jobj.put("s_ad_plan", "s_ad_plan_max");
            jobj.put("s_ad_retry_num", retryCount);
            GlDataManager.thinking.eventTracking("s_ad_request_test", jobj);
            trackLoadStart();
        } catch(JSONException e) {
        }
    }

    /**
     * If neither onAdLoaded nor onAdLoadFailed cancels it within 65 s, the timeout reports failure
     * code 20041 to loadCallback and clears the loading state. It does not touch rewardedAd.
     */
    public void startTimeout() {
        // 取消之前的超时任务
        cancelTimeout();

        // 计算超时时间
        long timeoutMillis = TimeUnit.SECONDS.toMillis(65);

        // 创建新的超时任务
        timeoutRunnable = () -> {
            // Clearing the field before the callback runs means a later cancelTimeout() finds
            // nothing left to remove.
            mainHandler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
            if (loadCallback != null)
                loadCallback.onRewardLoadFail(adUnitId, "jsdk=20041 max request timeout!!! time is 65s");
            // With isLoading cleared, the next load() passes the 20031 check and can start a new
            // request.
            isLoading = false;
            loadStartTime = 0;
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put(S_AD_Key_AdUnit, adUnitId);
            } catch (Exception e) {
            }
            reportLoadFail(jsonObject, "jsdk=20041 max request timeout!!! time is 65s");
        };
        mainHandler.postDelayed(timeoutRunnable, timeoutMillis);
    }







    // 取消超时任务
    public void cancelTimeout() {
        // This removes only the task this class posted, leaving any other messages on the main
        // handler alone.
        if (timeoutRunnable != null) {
            mainHandler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
        }
    }

    /**
     * 重试加载广告
     * 在加载失败后调用此方法重新尝试
     */
    public void retryLoad() {
        // Reuses the activity, AdInfo and listeners stored by the last load() or show(). It does
        // nothing if neither has been called, and it passes through every check in load(), so a
        // retry can still be rejected as ready, loading or blocked.
        if (currentInfo != null && activity != null) {
            load(activity, currentInfo, loadCallback, adReadyCallback);
        }
    }

    /**
     * The checks run in a fixed order: an already-ready ad, then a load in flight, then the
     * no-fill window. Only a call that passes all three creates or reuses the MaxRewardedAd and
     * starts a request.
     */
    public void load(Activity activity, AdInfo adInfo, RewardLoadListener listener, AdEventCallback adReadyCallback) {
        this.currentInfo = adInfo;
        this.activity = activity;
        adUnitId = MaxAdManager.splitPart(adInfo.rewardConfig.options.adUnitId,",",1);
        this.loadCallback = listener;
        this.adReadyCallback = adReadyCallback;
        // 检查广告是否已经加载且可用，避免重复加载
        if (isReady()) {
            if (listener != null) {
                listener.onRewardLoadSuccess(adInfo);
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(S_AD_Key_AdUnit, adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            reportLoadFail(jsonObject, "jsdk=20011 max reward ad is ready, not to reload");
            return;
        }
        if (isLoading) {
            if (listener != null) {
                listener.onRewardLoadFail(adUnitId,"jsdk=20031 max reward ad is loading, this call to load is invalid");
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(S_AD_Key_AdUnit, adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            reportLoadFail(jsonObject, "jsdk=20031 max reward ad is loading, this call to load is invalid");
            return;
        }
        // With noFillTimestamp at 0 the time difference is huge, so the call goes on. After three
        // no-fills, onAdLoadFailed sets the timestamp and resets noFillCount, so calls within
        // 1 800 000 ms (30 min) are rejected and the first call after that goes on.
        if (System.currentTimeMillis() - noFillTimestamp < 1800000 || noFillCount >= 3) {
			// 三连无填后 30 分钟内拒绝本次请求
			if (listener != null) {
				listener.onRewardLoadFail(adUnitId, "jsdk=20021 the user receives Max without filling for three consecutive times, the next valid request needs to wait 30 minutes!");
			}
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put(S_AD_Key_AdUnit, adUnitId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			reportLoadFail(jsonObject, "jsdk=20021 the user receives Max without filling for three consecutive times, the next valid request needs to wait 30 minutes!");
			noFillCount = 0;
			return;
        }

        // The MAX instance is reused across loads. needRecreate forces a new getInstance() once
        // and is then reset to false.
        if (rewardedAd == null) {
            rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
        } else if (currentInfo.rewardConfig.options.needRecreate) {
            rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
            currentInfo.rewardConfig.options.needRecreate = false;
        }
        // The listeners are set again on every load, because the instance may have just been
        // replaced.
        rewardedAd.setListener(this);
        rewardedAd.setRevenueListener(this);
        rewardedAd.setAdReviewListener(this);
        isLoading = true;
        loadStartTime = System.currentTimeMillis();
        lastLoadTime = System.currentTimeMillis();
        // loadDuration holds the start timestamp here. onAdLoaded turns it into elapsed
        // milliseconds.
        loadDuration = System.currentTimeMillis();

        // trackRequest() reads retryCount, which onAdLoadFailed has already raised before a retry.
        // The first request therefore reports 0 and retries report 1 to 3.
        trackRequest();
        startTimeout();
        // Clearing the timestamp here ends the block once a call has got past the 30-minute check.
        noFillTimestamp = 0;
        // Removing the pending retry stops it from firing later and being rejected by the loading
        // check while this request runs.
        if (retryRunnable != null) {
            mainHandler.removeCallbacks(retryRunnable);
            retryRunnable = null;
        }
        if (amazonLoaded) {
            rewardedAd.loadAd();
        } else {
            loadAmazonBid(activity);
            amazonLoaded = true;
        }
    }

    /**
     * On the ready path it shows the ad and reports s_ad_show_action with prices and load latency.
     * On the other path it reports "max reward ad not ready!" to the listener and logs why.
     */
    public void show(String sceneId,Activity activity, AdInfo adInfo, RewardAdListener listener,AdEventCallback adReadyCallback) {
        this.currentInfo = adInfo;
        this.activity = activity;
        this.showCallback = listener;
        this.adReadyCallback = adReadyCallback;

        this.sceneId = sceneId;
        // 检查广告是否已经加载且可用
        if (isReady()) {
            // The listeners are set again before showAd(), because MAX delivers the display,
            // click, reward and hide callbacks through them.
            rewardedAd.setListener(this);
            rewardedAd.setRevenueListener(this);
            rewardedAd.setAdReviewListener(this);
            rewardedAd.showAd();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(S_AD_Key_AdType, S_AD_Value_AdType_Rewarded);
                jsonObject.put(S_AD_Key_AdUnit, adUnitId);
                jsonObject.put("s_moudle_version", "12.3.1.2");
                jsonObject.put("s_ad_ready", "ready");
                jsonObject.put("s_ad_sceneid", this.sceneId);
                jsonObject.put("s_ad_plan", "s_ad_plan_max");
                jsonObject.put("s_net_work", networkName);
                String comparePricesResult = MaxAdManager.getInstance().getRewardEcpmSpread();
                // The spread is split on ">" with the high price first. For example "5.2>3.1"
                // gives s_ad_highprice "5.2" and s_ad_lowprice "3.1".
                if (StringUtils.isNotEmpty(comparePricesResult)&&comparePricesResult.contains(">")){
                    String[] parts = comparePricesResult.split(">");
                    if (parts.length > 1) {
                        jsonObject.put("s_ad_lowprice", parts[1]);
                        jsonObject.put("s_ad_highprice", parts[0]);
                    }
                }
                jsonObject.put("s_ad_loadingtime", loadDuration);

                // rewardShowTimes is a shared counter on MaxAdManager. It goes up on every show attempt,
                // ready or not.
                MaxAdManager.getInstance().rewardShowTimes = MaxAdManager.getInstance().rewardShowTimes+1;
                jsonObject.put("s_ad_show_times", MaxAdManager.getInstance().rewardShowTimes);


                // The current network state is stored as PrefsStore's extra tag and read back from
                // there for the event.
                PrefsStore.getInstance().setExtraTag(CountryUtil.getNetworkState(activity));
                jsonObject.put("s_network_state", PrefsStore.getInstance().getExtraTag());
                jsonObject.put("s_ad_cache_num", cacheCount());

                GlDataManager.thinking.eventTracking("s_ad_show_action", jsonObject);

                // trackShowStart() stamps showStartTime, which trackShowEnd() later subtracts when
                // onAdHidden fires.
                trackShowReady("ready");
                trackShowStart();
            } catch(JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A show on a not-ready ad cancels any scheduled retry, and the load timeout unless a
            // load is in flight, before reporting the error.
            if (!isLoading) {
                cancelTimeout();
            }
            if (retryRunnable != null) {
                mainHandler.removeCallbacks(retryRunnable);
                retryRunnable = null;
            }
            if (listener != null) {
                listener.onRewardAdShowError(adInfo, "max reward ad not ready!");
            }
            // 如果未加载或不可用，直接跳过或处理
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(S_AD_Key_AdType, S_AD_Value_AdType_Rewarded);
                jsonObject.put(S_AD_Key_AdUnit, adUnitId);
                jsonObject.put("s_ad_sceneid", sceneId);
                jsonObject.put("s_moudle_version", "12.3.1.2");
                PrefsStore.getInstance().setExtraTag(CountryUtil.getNetworkState(activity));
                jsonObject.put("s_network_state", PrefsStore.getInstance().getExtraTag());
                // "loading" reports the time since the in-flight request started, while "default"
                // reports the time since the last load() together with its error.
                if (isLoading) {
                    jsonObject.put("s_ad_ready", "loading");
                    jsonObject.put("s_ad_loadingtime", System.currentTimeMillis() - loadStartTime);
                } else {
                    jsonObject.put("s_ad_ready", "default");
                    // This counter only ever increases. s_ad_default is added from the fourth
                    // not-ready, not-loading show onward, for example when it reaches 4.
                    defaultCount += 1;
                    if (defaultCount > 3) {
                        jsonObject.put("s_ad_default", defaultCount);
                    }
                    // Elapsed time is measured from lastLoadTime, which is set at the last
                    // load() call.
                    jsonObject.put("s_ad_loadingtime", System.currentTimeMillis() - lastLoadTime);
                    jsonObject.put("s_ad_msg", lastErrorMessage);
                }
                MaxAdManager.getInstance().rewardShowTimes = MaxAdManager.getInstance().rewardShowTimes+1;
                jsonObject.put("s_ad_show_times", MaxAdManager.getInstance().rewardShowTimes);
                jsonObject.put("s_ad_plan", "s_ad_plan_max");
                jsonObject.put("s_net_work", networkName);
                GlDataManager.thinking.eventTracking("s_ad_show_action", jsonObject);
                // Any value other than "ready" makes trackShowReady report HS_AD_IS_READY as 0.
                trackShowReady("load_deault");
                trackShowStart();
            } catch (JSONException ignored) {
            }
        }
    }


    /**
     * Every buildAdInfo() call overwrites it, so show() and trackShowStart() report the network of
     * whichever ad a callback last built.
     */
    String networkName="";

    /**
     * Besides returning the new AdInfo, it replaces the adInfo field that getEcpm() reads and
     * updates networkName. When the SDK gives a revenue of -1, revenue is left at AdInfo's
     * default.
     */
    public AdInfo buildAdInfo(MaxAd ad) {
        adInfo = new AdInfo();
        adInfo.adType = AdInfo.AdType.rewardAd;
        adInfo.adUnitId = ad.getAdUnitId();
        adInfo.networkName = ad.getNetworkName();
        networkName = ad.getNetworkName();
        adInfo.networkPlacement = ad.getNetworkPlacement();
        adInfo.creativeId = ad.getCreativeId();
        adInfo.creativeInfo = AdCreativeHelper.getCreativeInfo(ad,creativeId);
        if (ad.getRevenue() != -1) adInfo.revenue = ad.getRevenue();
        return adInfo;
    }

    /**
     * The AdInfo is built only when a show listener exists. The click events use the MaxAd
     * directly.
     */
    @Override    // MaxAdListener - 广告点击回调
    public void onAdClicked(MaxAd ad) {
        if (showCallback != null) {
            AdInfo adInfo = buildAdInfo(ad);
            showCallback.onRewardAdClicked(adInfo);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("s_moudle_version", "12.3.1.2");
            jsonObject.put("s_ad_plan", "s_ad_plan_max");
            jsonObject.put(S_AD_Key_AdType, S_AD_Value_AdType_Rewarded);
            jsonObject.put(S_AD_Key_AdSource, ad.getNetworkName());
            jsonObject.put(S_AD_Key_AdUnit, ad.getAdUnitId());
            jsonObject.put(S_AD_Key_CreateId, ad.getCreativeId());
            jsonObject.put(S_AD_Key_AdReviewId, ad.getAdReviewCreativeId());
            jsonObject.put("s_ad_sceneid", sceneId);
            GlDataManager.thinking.eventTracking("s_ad_click", jsonObject);

            trackClick(ad);

        } catch(JSONException e) {
        }
        // After a click on an AdMob-served ad, the slot's unit ID is restored from
        // backupAdUnitId when one is set. This needs currentInfo from an earlier load or show.
        if (ad.getNetworkName().contains("AdMob")) {
            if (currentInfo.rewardConfig.options.backupAdUnitId != null) {
                currentInfo.rewardConfig.options.adUnitId = currentInfo.rewardConfig.options.backupAdUnitId;
            }
        }
    }

    /**
     * After reporting whether the user earned the reward, it clears the flag for the next show.
     * trackShowEnd() then measures the time since trackShowStart().
     */
    @Override    // MaxAdListener - 广告隐藏回调（关闭）
    public void onAdHidden(MaxAd ad) {
        AdInfo adInfo = buildAdInfo(ad);
        if (showCallback != null) showCallback.onRewardAdClosed(adInfo, userRewarded);
        userRewarded = false;

        trackShowEnd();

    }

    @Override    // MaxAdListener - 广告加载失败回调
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        isLoading = false;
        loadStartTime = 0;
        // Code 204 counts as a no-fill, and any other code breaks the streak.
        if (error.getCode() == 204) {
            noFillCount += 1;
        } else {
            noFillCount = 0;
        }
        if (error.getMessage().contains("ms.applovin.com")) {
            appLovinErrorCount += 1;
        } else {
            appLovinErrorCount = 0;
        }
        // Cancelling the timeout here stops a second failure report from arriving later with code
        // 20041.
        cancelTimeout();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(S_AD_Key_AdUnit, adUnitId);
            jsonObject.put("s_ad_load_fail_num_test", String.valueOf(appLovinErrorCount));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stored so that a later show() of a not-ready ad can report why the load failed.
        lastErrorMessage = error.getMessage();
        reportLoadFail(jsonObject, error.getMessage());
        trackLoadFailed(error);
        if (loadCallback != null) {
            loadCallback.onRewardLoadFail(adUnitId, error.getMessage());
        }
        // The third consecutive no-fill stops retries and starts the 30-minute window that load()
        // enforces; the count starts again for the next window.
        if (noFillCount >= 3) {
            retryCount = 0;
            noFillCount = 0;
            noFillTimestamp = System.currentTimeMillis();
            return;
        }

        // 重试逻辑
        if (PrefsStore.getInstance().isAutoLoad()){
            // After three scheduled retries, further failures stop retrying until a successful
            // load or a block resets retryCount.
            if (retryCount >= 3) {
                // 已达到最大重试次数，不再重试
                return;
            }
            retryCount += 1;
            // 指数退避：延迟 2^重试次数 秒，指数最大为 7
            int currentDelay = (int) Math.pow(2, Math.min(7, retryCount));
            long delayMillis = TimeUnit.SECONDS.toMillis(currentDelay);
            // The runnable clears its own field before calling retryLoad(), so the load() that
            // follows sees no pending retry.
            retryRunnable = () -> {
                mainHandler.removeCallbacks(retryRunnable);
                retryRunnable = null;
                retryLoad();
            };
            mainHandler.postDelayed(retryRunnable, delayMillis);
        }
    }

    @Override    // MaxAdListener - 广告加载成功回调
    public void onAdLoaded(MaxAd ad) {
        isLoading = false;
        loadStartTime = 0;
        retryCount = 0;
        lastErrorMessage = "";

        if (retryRunnable != null) {
            mainHandler.removeCallbacks(retryRunnable);
            retryRunnable = null;
        }

        noFillCount = 0;
        appLovinErrorCount = 0;
        cancelTimeout();
        AdInfo adInfo = buildAdInfo(ad);
        // Turns the start timestamp into latency. For example, a request at 10 000 ms that
        // loads at 13 200 ms gives 3 200, which show() sends as s_ad_loadingtime.
        loadDuration = System.currentTimeMillis()-loadDuration;
        if (loadCallback!=null){
            loadCallback.onRewardLoadSuccess(adInfo);
        }
        // adReadyCallback is notified even when no load listener was given.
        if (adReadyCallback!=null)adReadyCallback.adReadyNotify(adInfo);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("s_moudle_version", "12.3.1.2");
            jsonObject.put(S_AD_Key_AdType, S_AD_Value_AdType_Rewarded);
            jsonObject.put(S_AD_Key_AdSource, ad.getNetworkName());
            jsonObject.put(S_AD_Key_AdUnit, ad.getAdUnitId());
            jsonObject.put(S_AD_Key_CreateId, ad.getCreativeId());
            jsonObject.put(S_AD_Key_AdReviewId, ad.getAdReviewCreativeId());

            jsonObject.put("s_ad_plan", "s_ad_plan_max");
            GlDataManager.thinking.eventTracking("s_ad_load_success", jsonObject);
            trackLoadSuccess(ad);
        } catch(JSONException e) {
        }
    }

    /**
     * Counts the shows that found the ad neither ready nor loading.
     */
    int defaultCount = 0;

    @Override    // MaxAdListener - 广告显示失败回调
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        if (showCallback != null) {
            AdInfo adInfo = buildAdInfo(ad);
            showCallback.onRewardAdShowError(adInfo, error.getMessage());
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("s_moudle_version", "12.3.1.2");
            jsonObject.put(S_AD_Key_AdType, S_AD_Value_AdType_Rewarded);
            jsonObject.put(S_AD_Key_AdSource, ad.getNetworkName());
            jsonObject.put(S_AD_Key_AdUnit, ad.getAdUnitId());
            jsonObject.put(S_AD_Key_CreateId, ad.getCreativeId());
            jsonObject.put(S_AD_Key_AdReviewId, ad.getAdReviewCreativeId());
            jsonObject.put("s_ad_msg", error.getMessage());
            jsonObject.put("s_ad_plan", "s_ad_plan_max");
            jsonObject.put("s_ad_sceneid", sceneId);
            GlDataManager.thinking.eventTracking("s_ad_show_fail", jsonObject);
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    @Override    // MaxAdListener - 广告显示成功回调
    public void onAdDisplayed(MaxAd ad) {
        if (showCallback != null) {
            AdInfo adInfo = buildAdInfo(ad);
            showCallback.onRewardAdShowSuccess(adInfo);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("s_moudle_version", "12.3.1.2");
            jsonObject.put(S_AD_Key_AdType, S_AD_Value_AdType_Rewarded);
            jsonObject.put(S_AD_Key_AdSource, ad.getNetworkName());
            jsonObject.put(S_AD_Key_AdUnit, ad.getAdUnitId());
            jsonObject.put(S_AD_Key_CreateId, ad.getCreativeId());
            jsonObject.put(S_AD_Key_AdReviewId, ad.getAdReviewCreativeId());
            jsonObject.put("s_ad_plan", "s_ad_plan_max");
            jsonObject.put("s_ad_sceneid", sceneId);
            GlDataManager.thinking.eventTracking("s_ad_show_success", jsonObject);
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    @Override    // MaxRewardedAdListener - 用户获得奖励回调
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        if (reward != null) {
            userRewarded = true;
        } else {
            userRewarded = false;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(S_AD_Key_AdType, S_AD_Value_AdType_Rewarded);
            jsonObject.put("s_moudle_version", "12.3.1.2");
            jsonObject.put("s_ad_rewarded",userRewarded);
            jsonObject.put("s_ad_plan", "s_ad_plan_max");
            GlDataManager.thinking.eventTracking("s_ad_rewarded", jsonObject);
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    // MaxAdRevenueListener - 广告收入回调
    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        AdInfo adInfo = buildAdInfo(ad);
        if (adReadyCallback!=null)adReadyCallback.adRevenue(adInfo);
        try {
            String countryCode="EN";
            // Without an activity the country code stays "EN".
            if (activity!=null) countryCode = AppLovinSdk.getInstance(activity).getConfiguration().getCountryCode();
            if (ad.getRevenue() == -1) return;
            GlDataManager.thinking.adRevenue("appLovin_sdk_ad_revenue",
                    ad.getRevenue(),
                    countryCode,
                    ad.getNetworkName(),
                    ad.getAdUnitId(),
                    ad.getFormat().getLabel(),
                    ad.getNetworkPlacement(),
                    ad.getCreativeId(),
                    AdCreativeHelper.getCreativeInfo(ad,creativeId));
            trackRevenue(ad);
            Map<String, String> properties = new HashMap<>();
            properties.put("country", countryCode);
            // revenue × 1000, so a revenue of 0.0025 is sent as "2.5".
            properties.put("ecpm_payload", String.valueOf(ad.getRevenue()*1000));
            properties.put("ad_plan", "max");
            GlDataManager.appsflyer.adRevenue(properties, ad.getNetworkName(), ad.getRevenue());
        }catch (Exception e){

        }
    }

    @Override
    public void onCreativeIdGenerated(String creativeId, MaxAd maxAd) {
        // Kept for AdCreativeHelper.getCreativeInfo in buildAdInfo and onAdRevenuePaid. It stays ""
        // until the review SDK reports an ID.
        this.creativeId=creativeId;
    }

    /**
     * Returns false until the first load() has created rewardedAd.
     */
    public Boolean isReady() {
        if (rewardedAd != null) {
            return rewardedAd.isReady();
        }
        return false;
    }

    /**
     * Uses the AdInfo from the most recent buildAdInfo() call, which any callback may have made.
     * For example, a revenue of 0.004 gives 4.0, and it returns 0 before any AdInfo exists.
     */
    public double getEcpm() {
       if (adInfo == null) return 0;
       return adInfo.revenue*1000;
    }

    /**
     * The network and placement come from the caller's currentInfo, not from a loaded ad. Any
     * exception, including a null currentInfo, is caught and printed.
     */
    public void trackLoadStart() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("s_moudle_version", "12.3.1.2");
            jObj.put("s_ad_plan", "s_ad_plan_max");
            jObj.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            jObj.put(PeDataSDKEvent.HS_AD_NETWORK, currentInfo.networkName);
            jObj.put(PeDataSDKEvent.HS_AD_PLACEMENT, currentInfo.networkPlacement);
            jObj.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            jObj.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            jObj.put("ad_adunit_rprm",PrefsStore.getInstance().userTag);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_START,jObj);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the segments as the keyword, or "n" when there are none, then lets PrefsStore add its
     * own segment fields. The waterfall latency is -1 when MAX gives no waterfall.
     */
    private void trackLoadSuccess(MaxAd ad) {
        JSONObject jObj = new JSONObject();
        try {
            List segments = PrefsStore.getInstance().getSegments();
            jObj.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            jObj.put(PeDataSDKEvent.HS_AD_PLAN,AD_PLAN_MAX);
            jObj.put(PeDataSDKEvent.HS_AD_LOAD_STATUS,1);
            jObj.put(PeDataSDKEvent.HS_AD_UNIT_ID,ad.getAdUnitId() );
            jObj.put(PeDataSDKEvent.HS_AD_KEYWORD,segments==null?"n":segments.toString());
            PrefsStore.getInstance().putSegments(jObj);
            jObj.put(PeDataSDKEvent.HS_AD_REQUEST_LATENCY,ad.getRequestLatencyMillis());
            jObj.put(PeDataSDKEvent.HS_AD_WATERFALL_LATENCY,ad.getWaterfall()==null? -1:ad.getWaterfall().getLatencyMillis());
            jObj.put("ad_adunit_rprm",PrefsStore.getInstance().userTag);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_END,jObj);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the adUnitId field rather than the unit ID passed to onAdLoadFailed. The latencies come
     * from the MaxError.
     */
    private void trackLoadFailed(MaxError error) {
        JSONObject jObj = new JSONObject();
        try {
            List segments = PrefsStore.getInstance().getSegments();
            jObj.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            jObj.put(PeDataSDKEvent.HS_AD_PLAN,AD_PLAN_MAX);
            jObj.put(PeDataSDKEvent.HS_AD_LOAD_STATUS,0);
            jObj.put(PeDataSDKEvent.HS_AD_UNIT_ID,adUnitId );
            jObj.put(PeDataSDKEvent.HS_AD_KEYWORD,segments==null?"n":segments.toString());
            PrefsStore.getInstance().putSegments(jObj);
            jObj.put(PeDataSDKEvent.HS_AD_REQUEST_LATENCY,error.getRequestLatencyMillis());
            jObj.put(PeDataSDKEvent.HS_AD_WATERFALL_LATENCY,error.getWaterfall()==null?-1:error.getWaterfall().getLatencyMillis());
            jObj.put("ad_adunit_rprm",PrefsStore.getInstance().userTag);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_END,jObj);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * showStartTime is stamped before the event is sent, so trackShowEnd() can compute the show
     * duration.
     */
    private void trackShowStart() {
        showStartTime = System.currentTimeMillis();
        JSONObject jObj = new JSONObject();
        try {
            jObj.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            jObj.put(PeDataSDKEvent.HS_AD_NETWORK,networkName);
            jObj.put(PeDataSDKEvent.HS_AD_PLACEMENT,currentInfo.networkPlacement);
            jObj.put(PeDataSDKEvent.HS_AD_UNIT_ID,adUnitId );
            jObj.put(PeDataSDKEvent.HS_AD_SCENE_ID,sceneId );
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_START,jObj);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The duration is now minus showStartTime. For example, a show started at 50 000 ms and closed
     * at 80 000 ms reports 30 000. The start time is then reset to 0.
     */
    private void trackShowEnd() {
        JSONObject jObj = new JSONObject();
        try {
            long now = System.currentTimeMillis();
            jObj.put(PeDataSDKEvent.HS_AD_SHOW_TIME,now-showStartTime);
            jObj.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            jObj.put(PeDataSDKEvent.HS_AD_NETWORK,currentInfo.networkName);
            jObj.put(PeDataSDKEvent.HS_AD_PLACEMENT,currentInfo.networkPlacement);
            jObj.put(PeDataSDKEvent.HS_AD_UNIT_ID,adUnitId );
            jObj.put(PeDataSDKEvent.HS_AD_SCENE_ID,sceneId );
            jObj.put(PeDataSDKEvent.HS_AD_END_TYPE, "close");
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_END,jObj);
            showStartTime=0;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the networkName from the last built ad and a 1/0 ready flag, where only the exact
     * string "ready" gives 1.
     */
    private void trackShowReady(String ready) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            jObj.put(PeDataSDKEvent.HS_AD_NETWORK,networkName);
            jObj.put(PeDataSDKEvent.HS_AD_PLACEMENT,currentInfo.networkPlacement);
            jObj.put(PeDataSDKEvent.HS_AD_UNIT_ID,adUnitId );
            jObj.put(PeDataSDKEvent.HS_AD_SCENE_ID,sceneId );
            jObj.put(PeDataSDKEvent.HS_AD_IS_READY,"ready".equals(ready)?1:0);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_READY,jObj);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The revenue is sent as reported by MAX, with the currency fixed to "USD".
     */
    private  void trackRevenue(MaxAd ad) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            jObj.put(PeDataSDKEvent.HS_AD_NETWORK,ad.getNetworkName() );
            jObj.put(PeDataSDKEvent.HS_AD_PLACEMENT,ad.getNetworkPlacement());
            jObj.put(PeDataSDKEvent.HS_AD_UNIT_ID,ad.getAdUnitId() );
            jObj.put(PeDataSDKEvent.HS_AD_SCENE_ID,sceneId );
            jObj.put(PeDataSDKEvent.HS_AD_VALUE,ad.getRevenue() );
            jObj.put(PeDataSDKEvent.HS_AD_CURRENCY_CODE,"USD" );
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_IMPRESSION_REVENUE,jObj);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the MaxAd's own network, placement and unit ID are sent, along with the current
     * sceneId.
     */
    private  void trackClick(MaxAd ad) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put(PeDataSDKEvent.HS_AD_NETWORK,ad.getNetworkName() );
            jObj.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            jObj.put(PeDataSDKEvent.HS_AD_PLACEMENT,ad.getNetworkPlacement());
            jObj.put(PeDataSDKEvent.HS_AD_UNIT_ID,ad.getAdUnitId() );
            jObj.put(PeDataSDKEvent.HS_AD_SCENE_ID,sceneId );
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_CLICK,jObj);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
