/*
 * Keeps one process-wide AppLovin MAX interstitial: load requests it, show displays it once it is
 * ready, and the MAX listener callbacks pass the results back to the caller's listeners and to
 * several analytics channels. load refuses to start when an ad is already ready, when a load is in
 * flight, or during the no-fill cooldown. Otherwise it marks isLoading and starts a 65 s timeout
 * before requesting, either directly or after an Amazon bid. onAdLoaded, onAdLoadFailed or the
 * timeout ends the load. Failures may queue exponential-backoff retries on the main-looper handler
 * that call back into load. The timing fields and counters are shared between load, show and the
 * callbacks.
 */
package ad.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;
import com.zaldetec.juggle.datareport.core.api.PeDataSDKEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import adinfo.AdInfo;
import callback.AdEventCallback;
import creative.AdCreativeHelper;
import mediation.max.MaxAdManager;
import app.core.CountryUtil;
import app.core.DeviceEnvironment;
import app.core.PrefsStore;
import app.core.StringUtils;
import app.core.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one instance is registered as listener, revenue listener and review listener on every
 * MaxInterstitialAd it creates, so callbacks from a recreated ad update the same fields.
 */
public class MaxInterstitialManager implements MaxAdListener, MaxAdRevenueListener, MaxAdReviewListener {
    private final static String TAG = "e";

    /**
     * Created lazily by load and reused by later loads unless the request asks for a recreate;
     * while null, isAdReady returns false and show takes the not-ready path.
     */
    private MaxInterstitialAd interstitialAd;      // 当前插屏广告

       /**
        * Set true by load and cleared by onAdLoaded, onAdLoadFailed or the timeout task; while
        * true, load rejects new calls and show reports the state as "loading".
        */
       Boolean isLoading  = false;
    public Activity activity = null;
    /**
     * Reset to 0 on a successful load and when no-fill errors reach three in a row; each request
     * event reports it as s_ad_retry_num.
     */
    private int retryCount = 0;         //  最大重试3次 2、4、8
    /**
     * Counts consecutive load failures with error code 204; any other error code or a successful
     * load sets it back to 0.
     */
    private int noFillCount = 0;     // applovin no fill异常：当次后第二次请求 无论任何场景下请求。场景下待机。
    /**
     * Stamped when noFillCount reaches 3 to open the 30-minute window checked in load; 0 means no
     * window, and load clears it whenever it actually starts a request.
     */
    private long lastFailTime = 0L;     // 上次失败加载时间;

    /**
     * Holds the AdInfo most recently made by buildAdInfo, which replaces it on every callback and
     * failed show; getEcpm reads from it.
     */
    AdInfo adInfo;
          /**
           * Message of the latest load failure, cleared on success; show reports it only when no
           * ad is ready and no load is running.
           */
          String lastErrorMsg = "";
            /**
             * Counts consecutive failures whose message contains "ms.applovin.com"; any other
             * failure message or a success resets it, and it is sent as s_ad_load_fail_num_test.
             */
            private int applovinFailCount = 0;
    /**
     * Set true when load or show finds a ready ad and false when show finds none; onAdLoaded does
     * not change it.
     */
    public Boolean isReady = false;
    private AdListener2 showListener;         // 播放广告监听
    private InterstitialLoadListener loadListener;    // 广告状态监听
    private AdEventCallback revenueListener;  // 广告收益回调
    /**
     * reportLoadStart, reportReady, reportShowStart and reportShowEnd read fields of this object,
     * so they depend on load or show having set it first.
     */
    public AdInfo request;                     // 当前广告请求信息  更新这里：this.request = adInfo;
    /**
     * load stores here the part that MaxAdManager.splitPart returns for index 0 of the configured
     * comma-separated ids, and the ad is created with that id only.
     */
    public String adUnitId;

    /**
     * Filled by onCreativeIdGenerated and passed to AdCreativeHelper.getCreativeInfo when ad info
     * or revenue is reported.
     */
    private  String creativeId = "";  // 创意id

    /**
     * load sets this back to true right after starting a bid, so each false value leads to a
     * single Amazon bid before the next plain load.
     */
    private boolean amazonPrepared = true;       // 为false时先通过Amazon竞价再加载广告

    /**
     * Bound to the main looper, so the timeout and retry runnables run on the main thread
     * whichever thread called load.
     */
    private Handler mainHandler;


    /**
     * Counts show calls that found no ready ad while idle; from the fourth such call on, the count
     * is added to the event as s_ad_default. Nothing resets it.
     */
    int defaultCount = 0;
    /**
     * For bxplan10 plans, actionNum and readyNum mirror the persisted counters of show calls and
     * of shows that found a ready ad.
     */
    int actionNum = 0;
    int readyNum = 0;
    public int threshold = 9999;


    /**
     * Holder idiom: the nested class is initialized on the first getInstance call, so the private
     * constructor runs once, lazily, under the JVM's class-init locking.
     */
    private static class InstanceHolder {
        private static MaxInterstitialManager instance = new MaxInterstitialManager();
        static MaxInterstitialManager get() {
            return InstanceHolder.instance;
        }
    }

    // 获取插屏单例
    public static MaxInterstitialManager getInstance() {
        return InstanceHolder.get();
    }

    /**
     * At most one retry is pending; load, show and onAdLoaded remove it, and the retry runnable
     * clears it itself before reloading.
     */
    private Runnable retryTask = null;
    /**
     * Pending 65 s load timeout; startTimeout replaces it and cancelTimeout removes it.
     */
    private Runnable timeoutTask = null;
    /**
     * Prepares a looper on the calling thread only outside the main process when the thread has
     * none; the handler is always built on the main looper.
     */
    private MaxInterstitialManager() {
        // 检查是否在主线程
        if (!DeviceEnvironment.isMainProcess() && Looper.myLooper() == null) {
            Looper.prepare();
        }
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * A/B plan name re-read from PrefsStore on each load; it stays "n" until the first load, and
     * show compares it with the bxplan10 variants.
     */
    public String planName = "n";

    /*
     * 加载广告
     *
     * @param activity 上下文
     * @param request  请求参数
     */
    public void load(Activity activity, AdInfo adInfo, InterstitialLoadListener loadListener, AdEventCallback adEventCallback) {
        // The request is saved before the guards, so retryLoad and the report methods see the
        // latest AdInfo even when this call is rejected.
        this.request = adInfo;
        String adUnitIds = adInfo.interstitialConfig.options.adUnitId;

        Log.d(TAG, "origin adunitID = " + adUnitIds);
        // Only this single id is loaded; any further ids in the configured list are not requested
        // here.
        this.adUnitId = MaxAdManager.splitPart(adUnitIds, ",",0);
        Log.d(TAG, "now load ad for  = " + this.adUnitId);
        this.activity = activity;
        this.loadListener = loadListener;
        this.revenueListener = adEventCallback;
        // Read before any early return, so show uses the current plan even when this load ends
        // early.
        planName = PrefsStore.getInstance().getAbTestValue();
        // 1. 该adUnitId已经拿到广告，cb成功后返回
        if (isAdReady()) {
            // This early success passes the caller's own AdInfo, not one built from a MaxAd, and
            // the case is still logged through trackLoadFailEvent with code 10011.
            if (loadListener != null) {
                isReady = true;
                loadListener.onInterstitialLoadSuccess(this.request);
            }
            JSONObject  jsonObject = new JSONObject();
            try {
                jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit,adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String loadTestMsg = "jsdk=10011 max interstitial ad is ready, not to reload";
            trackLoadFailEvent(jsonObject,loadTestMsg);
            return;
        }
        // 2. 正在加载中，本次请求无效
        if (isLoading) {
            if (loadListener != null) {
                loadListener.onInterstitialLoadFail(adUnitId, "jsdk=10031 max interstitial ad is loading, this call to load is invalid");
            }
            JSONObject  jsonObject = new JSONObject();
            try {
                jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit,adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String loadTestMsg = "jsdk=10031 max interstitial ad is loading, this call to load is invalid";
            trackLoadFailEvent(jsonObject,loadTestMsg);
            return;
        }

        // 连续三次无填充后，需等待30分钟才能再次请求
        long currentTime = System.currentTimeMillis();
        // Example: the third 204 at time T stamps lastFailTime = T. A load at T+10 min is rejected
        // (600,000 < 1,800,000 ms), and noFillCount resets to 0 below. A load at T+20 min is still
        // rejected by the time term, and one at T+31 min passes. With lastFailTime at 0, the time
        // term is false for any real clock.
        if (currentTime - lastFailTime < (1000 * 60 * 30) || noFillCount >= 3) {
            if (loadListener != null) {
                loadListener.onInterstitialLoadFail(adUnitId, "jsdk=10021 the user receives Max without filling for three consecutive times, the next valid request needs to wait 30 minutes!");
            }

            JSONObject  jsonObject = new JSONObject();
            try {
                jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit,adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String loadTestMsg = "jsdk=10021 the user receives Max without filling for three consecutive times, the next valid request needs to wait 30 minutes!";
            trackLoadFailEvent(jsonObject,loadTestMsg);
            // After this reset, only the timestamp keeps later calls blocked until the window
            // ends.
            noFillCount = 0;
            return;
        }

        // 3. 创建广告
        if (interstitialAd == null) {
            interstitialAd = new MaxInterstitialAd(adUnitId, activity);
        }else if(this.request.interstitialConfig.options.needRecreate) {
            interstitialAd.destroy();
            interstitialAd = new MaxInterstitialAd(adUnitId, activity);
            this.request.interstitialConfig.options.needRecreate = false;
        }
        // Listeners are attached on every load so a newly created ad also reports to this
        // instance.
        interstitialAd.setListener(this);
        interstitialAd.setRevenueListener(this);
        interstitialAd.setAdReviewListener(this);
        isLoading = true;
        // loadStartTime gives the in-flight duration shown while loading; lastLoadTime stays set
        // after the load ends for the idle case in show; loadDuration holds the start until
        // onAdLoaded turns it into an elapsed time.
        loadStartTime = System.currentTimeMillis();
        lastLoadTime = System.currentTimeMillis();
        loadDuration = System.currentTimeMillis();
        // Must follow the assignment of request above, because reportLoadStart reads request
        // fields.
        reportRequestTest();
        // The timeout starts before the ad request, so a request that never calls back still has
        // isLoading cleared after 65 s.
        startTimeout();
        lastFailTime = 0L;
        // Dropping a pending retry keeps it from calling load while this request is in flight,
        // where the isLoading guard would report a failure.
        if (retryTask != null) {
            mainHandler.removeCallbacks(retryTask);
            retryTask = null;
        }


        if (amazonPrepared) {
            interstitialAd.loadAd();
        } else {
            // 先通过amazon竞价，再加载广告
            loadAmazonBid(activity);
            amazonPrepared = true;
        }
    }

    /**
     * Reissues load with the stored activity, request and listeners; every guard in load still
     * applies, so a ready ad or a running load ends the call early.
     */
    public void retryLoad(){
        if (request != null && activity != null) {
            // 重新设置信息
            load(activity,request,loadListener,revenueListener);
            Log.d(TAG, "当前max 插屏重试广告位：" + interstitialAd.getAdUnitId());
        }
    }


    /**
     * Revenue per impression scaled to per-thousand, e.g. 0.0025 gives 2.5; returns 0 before any
     * AdInfo exists and follows whichever AdInfo buildAdInfo made last.
     */
    public double getEcpm() {
        if (adInfo == null) return 0;
        return adInfo.revenue * 1000;
    }


    /**
     * If building the JSON throws, the exception is swallowed and reportLoadStart is skipped,
     * because it sits inside the same try.
     */
    public void reportRequestTest() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("s_moudle_version", "12.3.1.2");
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            jsonObject.put("s_ad_plan", "s_ad_plan_max");
            jsonObject.put("s_ad_retry_num", retryCount);
            GlDataManager.thinking.eventTracking("s_ad_request_test", jsonObject);
            reportLoadStart();
        } catch (JSONException e) {

        }
    }

    // 为广告设置两个额外参数，只有大于0时才设置
    public void setExtraParameters(double priceCeil, double priceFloor) {
        // Does nothing before the first load creates the ad; String.valueOf writes the double in
        // Java's text form, e.g. 1.5 becomes "1.5".
        if (interstitialAd != null) {
            if (priceCeil > 0) {
                interstitialAd.setExtraParameter("mCv4b", String.valueOf(priceCeil));
            }
            if (priceFloor > 0) {
                interstitialAd.setExtraParameter("jC7Fp", String.valueOf(priceFloor));
            }
        }
    }


    /**
     * 显示广告（全屏）
     *
     * @param sceneId      场景id
     * @param activity     上下文
     * @param request      请求参数
     * @param showListener 播放广告监听
     * @param revenueListener 广告收益回调
     */
    public void show(String sceneId, Activity activity, AdInfo request, AdListener2 showListener, AdEventCallback revenueListener) {
        // The stored listeners replace the ones given to load, so display, click and close
        // callbacks go to this caller.
        this.activity = activity;
        this.request = request;
        this.showListener = showListener;
        this.revenueListener = revenueListener;
        this.sceneId = sceneId;
        // Each show under a bxplan10 plan adds one to the persisted s_ad_actionnum and reloads
        // readyNum from storage.
        if(planName.contains("bxplan10")){
            actionNum = PrefsStore.getInstance().getInt("s_ad_actionnum",0);
            ++actionNum;
            PrefsStore.getInstance().putInt("s_ad_actionnum",actionNum);
            readyNum = PrefsStore.getInstance().getInt("s_ad_readynum",0);
        }


        if (interstitialAd != null && interstitialAd.isReady()) {
            // ready
            isReady = true;
            if(planName.contains("bxplan10")) {
                // readyNum grows only when show finds a ready ad, so readyNum / actionNum is the
                // ready ratio of the current window.
                readyNum = PrefsStore.getInstance().getInt("s_ad_readynum",0);
                ++readyNum;
                PrefsStore.getInstance().putInt("s_ad_readynum",readyNum);
            }

            // Listeners are attached again before showAd; the review listener keeps the one set in
            // load.
            interstitialAd.setListener(this);
            interstitialAd.setRevenueListener(this);
            interstitialAd.showAd();

            // 埋点数据 ，广告准备好就是ready 其他信息
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
                jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                // ad info
                jsonObject.put("s_ad_sceneid", sceneId);
                jsonObject.put("s_moudle_version", "12.3.1.2"); // sdk version
                jsonObject.put("s_ad_plan","s_ad_plan_max");
                jsonObject.put("s_ad_ready", "ready");
                jsonObject.put("s_net_work", networkName);

                // 获取上次展示和这次显示的价格
                String comparePricesResult = MaxAdManager.getInstance().getEcpmSpread();
                if (StringUtils.isNotEmpty(comparePricesResult) && comparePricesResult.contains(">")) {
                    Log.d(TAG, "comparePricesResult = " +  comparePricesResult);
                    String[] parts = comparePricesResult.split(">");
                    if (parts.length > 1) {
                        jsonObject.put("s_ad_lowprice",  parts[1]);
                        jsonObject.put("s_ad_highprice", parts[0]);
                    }
                }

                // Holds the elapsed milliseconds computed by onAdLoaded for the load that produced
                // this ad.
                jsonObject.put("s_ad_loadingtime", loadDuration);
                // add network_state, ad_loadnum, ad_userway, ad_show_times
                PrefsStore.getInstance().setExtraTag(CountryUtil.getNetworkState(activity));
                jsonObject.put("s_network_state", PrefsStore.getInstance().getExtraTag());
                jsonObject.put("s_ad_loadnum", "plan0");
                jsonObject.put("s_ad_userway", PrefsStore.getInstance().getString2("s_ad_numway","n"));
                // The MaxAdManager show counter goes up on both the ready and the not-ready path,
                // so it counts show attempts.
                MaxAdManager.getInstance().interstitialShowTimes++;
                jsonObject.put("s_ad_show_times", MaxAdManager.getInstance().interstitialShowTimes);
                jsonObject.put("s_ad_cache_num", getCacheCount());

                GlDataManager.thinking.eventTracking("s_ad_show_action", jsonObject);
                // 上报ready及展示开始
                reportReady("ready");
                reportShowStart();
                Log.d(TAG, "10plan lastLoadTime：" + lastLoadTime + "loadingtime：" + loadStartTime);

            } catch (JSONException e) {

            }
            // Returning here skips the failure callback and the bxplan10 window checks below.
            return;
        } else {
            isReady = false;
        }

        // A load still in flight keeps its timeout, so isLoading is still cleared after 65 s.
        if (!isLoading) {
            // When idle, any leftover timeout is removed so it cannot report a failure later.
            cancelTimeout();
        }
        // A failed show also cancels any queued auto-retry, so further loading comes from the
        // caller.
        if (retryTask != null) {
            mainHandler.removeCallbacks(retryTask);
            retryTask = null;
        }

        // 播放失败
        if (showListener != null) {
            // buildAdInfo(null) gives an AdInfo with only the ad type and the current adUnitId,
            // and it replaces the stored adInfo.
            showListener.onInterstitialAdShowError(buildAdInfo(null), "max interstitial ad not ready!");
        }


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);

            jsonObject.put("s_moudle_version", "12.3.1.2"); // sdk version
            jsonObject.put("s_ad_sceneid", sceneId);
            PrefsStore.getInstance().setExtraTag(CountryUtil.getNetworkState(activity));
            jsonObject.put("s_network_state", PrefsStore.getInstance().getExtraTag());
            // While loading, the time runs from loadStartTime; when idle it runs from
            // lastLoadTime, because loadStartTime is zeroed when a load ends. Example: a load
            // started at 10,000 and shown at 14,500 reports 4500 ms.
            if (isLoading) {
                jsonObject.put("s_ad_ready", "loading");
                long loadingTime = System.currentTimeMillis() - loadStartTime;
                jsonObject.put("s_ad_loadingtime", loadingTime);
            } else {
                jsonObject.put("s_ad_ready", "default");
                defaultCount ++;
                if(defaultCount > 3){
                    jsonObject.put("s_ad_default", defaultCount);
                }

                long loadingTime = System.currentTimeMillis() - lastLoadTime;
                jsonObject.put("s_ad_loadingtime", loadingTime);
                jsonObject.put("s_ad_msg", lastErrorMsg);
            }
            jsonObject.put("s_ad_userway", PrefsStore.getInstance().getString2("s_ad_numway","n"));
            MaxAdManager.getInstance().interstitialShowTimes++;
            jsonObject.put("s_ad_show_times", MaxAdManager.getInstance().interstitialShowTimes);
            jsonObject.put("s_ad_plan","s_ad_plan_max");
            jsonObject.put("s_net_work", networkName);
            jsonObject.put("s_ad_loadnum", "plan0");
            GlDataManager.thinking.eventTracking("s_ad_show_action", jsonObject);
            // 上报ready及展示开始
            reportReady("load_default");
            reportShowStart();
        } catch (JSONException e) {

        }

        // bxplan10 实验流程：
        if(planName.equals("bxplan10a") && actionNum >= 5){
            if(readyNum < 3){
                PrefsStore.getInstance().putString2("s_ad_numway","s_ad1005_A");
            }
            PrefsStore.getInstance().putInt("s_ad_actionnum",0);
            PrefsStore.getInstance().putInt("s_ad_readynum",0);
        }
        // Plan b: after at least 10 show calls, 7 or more ready shows set s_ad_numway back to "n";
        // the counters restart as in plan a.
        if(planName.equals("bxplan10b") && actionNum >= 10){
            if(readyNum >= 7){
                PrefsStore.getInstance().putString2("s_ad_numway","n");
            }
            PrefsStore.getInstance().putInt("s_ad_actionnum",0);
            PrefsStore.getInstance().putInt("s_ad_readynum",0);
        }

    }

    /**
     * Cancelling first keeps at most one timeout pending. On expiry it reports code 10041 and
     * clears the loading state, but it queues no retry and leaves noFillCount unchanged.
     */
    public void startTimeout() {
        cancelTimeout();
        long timeout = TimeUnit.SECONDS.toMillis(65);
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                mainHandler.removeCallbacks(timeoutTask);
                timeoutTask = null;
                if (loadListener != null) {
                    loadListener.onInterstitialLoadFail(adUnitId, "jsdk=10041 max request timeout!!! time is 65s");
                }
                isLoading = false;
                loadStartTime = 0;

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                } catch (Exception e) {
                }
                String loadTestMsg = "jsdk=10041 max request timeout!!! time is 65s";
                trackLoadFailEvent(jsonObject,loadTestMsg);
            }
        };
        mainHandler.postDelayed(timeoutTask, timeout);
    }


    public void cancelTimeout() {
        if (timeoutTask != null) {
            mainHandler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }

    /**
     * Requests an Amazon bid for an interstitial slot and a 320x480 video slot with MAX as the
     * network. Either callback attaches its result as a local extra parameter and then loads the
     * ad. loadStarted is shared with a 7 s fallback on TaskExecutor that loads without a bid if no
     * callback has set it.
     */
    private void loadAmazonBid(Activity activity) {
        DTBAdNetworkInfo dtbAdNetworkInfo = new DTBAdNetworkInfo(DTBAdNetwork.MAX);
        DTBAdRequest loader = new DTBAdRequest(dtbAdNetworkInfo);
        // 插屏
        loader.setSizes(new DTBAdSize.DTBInterstitialAdSize("YOUR_APS_INTERSTITIAL_SLOT_ID"),
                new DTBAdSize.DTBVideo(320, 480, "YOUR_APS_VIDEO_SLOT_ID"));

        AtomicBoolean loadStarted = new AtomicBoolean(false);
        loader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                // With no ad object, a callback leaves loadStarted false, and the fallback checks
                // for null again as well.
                if (interstitialAd != null) {
                    loadStarted.set(true);
                    // Failure Callback
                    Log.d(TAG, "Oops interstitial ad load has failed: " + adError.getMessage());
                    interstitialAd.setLocalExtraParameter("amazon_ad_error", adError);
                    interstitialAd.loadAd();
                }
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                if (interstitialAd != null) {
                    loadStarted.set(true);
                    // Success Callback
                    // Call ad.loadAd() after setting our required parameters
                    interstitialAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                    interstitialAd.loadAd();
                }
            }
        });

        TaskExecutor.getInstance().schedule(() -> retryLoadAd(loadStarted), 7L, TimeUnit.SECONDS);
    }

    // retry load ad
    private void retryLoadAd(AtomicBoolean loadStarted) {
        try {
            Log.d(TAG, "Amazon----------load-run =" + loadStarted);
            if (!loadStarted.compareAndSet(false, true)) {
                return;
            }

            Log.d(TAG, "Amazon----------load-timer--" + loadStarted);
            if (interstitialAd != null) {
                interstitialAd.loadAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zeroed when a load succeeds, fails or times out, so a nonzero value means a request is in
     * flight.
     */
    long loadStartTime ;     // 开始加载的时间戳
    long lastLoadTime  ;          // 上次加载的时间戳
    long showStartTime = 0;       // 广告显示开始时间戳
    long loadDuration = 0;       // 广告加载耗时

    /**
     * Updated by buildAdInfo from each MaxAd, so show and ready events report the network of the
     * last ad seen.
     */
    String networkName = "";
    public String sceneId = "default";  // 场景id
    /**
     * Duration is now minus the start stamped by reportShowStart, e.g. 5,000 to 12,000 gives 7000
     * ms. The end type is always "close", network and placement come from request rather than the
     * ad, and showStartTime is zeroed afterward.
     */
    private void reportShowEnd() {
        JSONObject params = new JSONObject();
        try {
            params.put(PeDataSDKEvent.HS_AD_SHOW_TIME, System.currentTimeMillis() - showStartTime);
            params.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            params.put(PeDataSDKEvent.HS_AD_NETWORK, request.networkName);
            params.put(PeDataSDKEvent.HS_AD_PLACEMENT, request.networkPlacement);
            params.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            params.put(PeDataSDKEvent.HS_AD_SCENE_ID,sceneId);
            params.put(PeDataSDKEvent.HS_AD_END_TYPE,"close");
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_END,params);
            showStartTime = 0L;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * HS_AD_IS_READY is 1 only for "ready"; any other label, such as "load_default", gives 0.
     */
    private void reportReady(String ready){
        JSONObject paramMap_ready = new JSONObject();
        try {
            paramMap_ready.put(PeDataSDKEvent.HS_AD_TYPE,PeDataSDKEvent.S_AD_Value_AdType_Insert);
            paramMap_ready.put(PeDataSDKEvent.HS_AD_PLAN,PeDataSDKEvent.AD_PLAN_MAX);
            paramMap_ready.put(PeDataSDKEvent.HS_AD_NETWORK,networkName);
            paramMap_ready.put(PeDataSDKEvent.HS_AD_PLACEMENT,request.networkPlacement);
            paramMap_ready.put(PeDataSDKEvent.HS_AD_UNIT_ID,adUnitId);
            paramMap_ready.put(PeDataSDKEvent.HS_AD_SCENE_ID,sceneId);
            paramMap_ready.put(PeDataSDKEvent.HS_AD_IS_READY,"ready".equals(ready)?1:0);
            Log.d(TAG, "clear3 admax orn inter isReady== is_ready===" + ready+ " isReady()===" + isAdReady());
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_READY,paramMap_ready);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void reportShowStart(){
        // Stamped before the try, so reportShowEnd has a start time even if building the params
        // fails.
        showStartTime = System.currentTimeMillis();
        JSONObject paramMap_start = new JSONObject();
        try {
            paramMap_start.put(PeDataSDKEvent.HS_AD_TYPE,PeDataSDKEvent.S_AD_Value_AdType_Insert);
            paramMap_start.put(PeDataSDKEvent.HS_AD_NETWORK,networkName);
            paramMap_start.put(PeDataSDKEvent.HS_AD_PLACEMENT,request.networkPlacement);
            paramMap_start.put(PeDataSDKEvent.HS_AD_UNIT_ID,adUnitId);
            paramMap_start.put(PeDataSDKEvent.HS_AD_SCENE_ID,sceneId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_START,paramMap_start);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called from reportRequestTest on each started load; sceneId is whatever the last show set,
     * or "default".
     */
    public void reportLoadStart() {
        JSONObject params = new JSONObject();
        try {
            params.put("s_moudle_version", "12.3.1.2");
            params.put("s_ad_plan", "s_ad_plan_max");
            params.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            params.put(PeDataSDKEvent.HS_AD_NETWORK, request.networkName);
            params.put(PeDataSDKEvent.HS_AD_PLACEMENT, request.networkPlacement);
            params.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            params.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            params.put("ad_adunit_rprm", PrefsStore.getInstance().ownerId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_START, params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * This manager always counts as 1 whether or not its own ad is ready, plus one for each other
     * ready manager, so the result is between 1 and 4.
     */
    private int getCacheCount() {
        int count = 1;   // 默认1个Max
        if(InterstitialAdManager.getInstance().isReady()){
            count++;
        }
        if(MaxInterstitialHelper.getInstance().isReady()){
            count++;
        }
        if(MaxInterstitialManager2.getInstance().isReady()){
            count++;
        }
        return count;
    }

    @Override
    public void onAdClicked(@NonNull MaxAd ad) {
        AdInfo adInfo = buildAdInfo(ad);
        if (showListener != null) {
            showListener.onInterstitialAdClicked(adInfo);
        }

        // add track event
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("s_moudle_version", "12.3.1.2"); // sdk version
            jsonObject.put("s_ad_plan","s_ad_plan_max");
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdSource, ad.getNetworkName());
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad.getAdUnitId());
            jsonObject.put(PeDataSDKEvent.S_AD_Key_CreateId, ad.getCreativeId());
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdReviewId, ad.getAdReviewCreativeId());
            jsonObject.put("s_ad_plan", "s_ad_plan_max");

            jsonObject.put("s_ad_sceneid", sceneId);

            GlDataManager.thinking.eventTracking("s_ad_click", jsonObject);

            reportClick(ad);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void reportClick(MaxAd ad) {
        JSONObject params = new JSONObject();
        try {
            params.put(PeDataSDKEvent.HS_AD_NETWORK, ad.getNetworkName());
            params.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            params.put(PeDataSDKEvent.HS_AD_PLACEMENT, ad.getNetworkPlacement());
            params.put(PeDataSDKEvent.HS_AD_UNIT_ID, ad.getAdUnitId());

            params.put(PeDataSDKEvent.HS_AD_SCENE_ID,sceneId);

            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_CLICK,params);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
        AdInfo adInfo = buildAdInfo(ad);
        if (showListener != null) {
            showListener.onInterstitialAdShowError(adInfo, error.getMessage());
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("s_moudle_version", "12.3.1.2"); // sdk version
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdSource, ad.getNetworkName());
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad.getAdUnitId());
            jsonObject.put(PeDataSDKEvent.S_AD_Key_CreateId, ad.getCreativeId());
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdReviewId, ad.getAdReviewCreativeId());
            jsonObject.put("s_ad_msg", error.getMessage());
            jsonObject.put("s_ad_plan", "s_ad_plan_max");
            jsonObject.put("s_ad_sceneid", sceneId);
            GlDataManager.thinking.eventTracking("s_ad_show_fail", jsonObject);
        } catch (JSONException e) {

        }
    }

    @Override
    public void onAdDisplayed(@NonNull MaxAd ad) {
        AdInfo adInfo = buildAdInfo(ad);
        if (showListener != null) {
            showListener.onInterstitialAdShowSuccess(adInfo);
        }

        // add track event
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("s_moudle_version", "12.3.1.2"); // sdk version
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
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
    public void onAdHidden(@NonNull MaxAd ad) {
        AdInfo adInfo = buildAdInfo(ad);
        if (showListener != null) {
            showListener.onInterstitialAdClosed(adInfo);
        }

        reportShowEnd();

    }

    @Override
    public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
        isLoading = false;
        loadStartTime = 0;
        // 204 is MAX's no-fill code; only unbroken runs of it count toward the cooldown.
        if(error.getCode() == 204){
            noFillCount++;
        } else{
            noFillCount = 0;
        }

        // Cancelling the timeout keeps this failed load from being reported a second time after 65
        // s.
        cancelTimeout();
        if (loadListener != null) {
            loadListener.onInterstitialLoadFail(adUnitId, error.getMessage());
        }
        if(error.getMessage().contains("ms.applovin.com")) {
            applovinFailCount += 1;
        }else {
            applovinFailCount = 0;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("s_ad_load_fail_num_test",String.valueOf(applovinFailCount));
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit,adUnitId);
            lastErrorMsg = error.getMessage();
            trackLoadFailEvent(jsonObject, lastErrorMsg);
            reportLoadEndFail(error);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On the third no-fill in a row, auto-retry stops, retryCount resets, and the 30-minute
        // window checked by load opens.
        if (noFillCount >= 3) {
            retryCount = 0;
            lastFailTime = System.currentTimeMillis();
            return;
        }
        // 重试
        if (PrefsStore.getInstance().isAutoLoad()) {
            if (retryCount >= 3) return;
            retryCount++;
            // retryCount 1, 2, 3 gives 2, 4, 8 s; the min(7, …) cap would limit the delay to 128
            // s, but retryCount never goes past 3 here.
            int retrySeconds = (int) Math.pow(2, Math.min(7, retryCount));
            long delayMillis = TimeUnit.SECONDS.toMillis(retrySeconds);
            retryTask = new Runnable() {
                @Override
                public void run() {
                    mainHandler.removeCallbacks(retryTask);
                    retryTask = null;
                    Log.d(TAG, "max 插屏正在重试第" + String.valueOf(retryCount) + "次，较上次失败回调延迟时间为：" + String.valueOf(retrySeconds) + "s");
                    // Goes through load, so a ready ad or a load already running ends the retry
                    // early.
                    retryLoad();
                }
            };
            mainHandler.postDelayed(retryTask, delayMillis);
        }
    }

    @Override
    public void onAdLoaded(@NonNull MaxAd ad) {
        // A success resets all failure tracking and removes any pending retry and timeout before
        // notifying listeners.
        isLoading = false;
        loadStartTime = 0;
        retryCount = 0;
        applovinFailCount = 0;
        lastErrorMsg = "";
        noFillCount = 0;
        if (retryTask != null) {
            mainHandler.removeCallbacks(retryTask);
            retryTask = null;
        }
        cancelTimeout();
        AdInfo adInfo = buildAdInfo(ad);
        long currentTimeMillis = System.currentTimeMillis();
        // loadDuration held the start timestamp from load(). Here it becomes the elapsed time,
        // e.g. start 1000, now 3500 gives 2500 ms, whether or not a load listener is set.
        loadDuration = currentTimeMillis - loadDuration;
        if (loadListener != null) {
            loadListener.onInterstitialLoadSuccess(adInfo);
        }
        if (revenueListener != null) {
            // revenueListener is told the ad is ready with the same AdInfo given to the load
            // listener.
            revenueListener.adReadyNotify(adInfo);
        }
        // add track event
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("s_moudle_version", "12.3.1.2"); // sdk version
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdSource, ad.getNetworkName());
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad.getAdUnitId());
            jsonObject.put(PeDataSDKEvent.S_AD_Key_CreateId, ad.getCreativeId());
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdReviewId, ad.getAdReviewCreativeId());
            jsonObject.put("s_ad_plan","s_ad_plan_max");
            GlDataManager.thinking.eventTracking("s_ad_load_success", jsonObject);

            reportLoadEndSuccess(ad);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdRevenuePaid(@NonNull MaxAd ad) {
        AdInfo adInfo = buildAdInfo(ad);
        if (revenueListener != null) {
            revenueListener.adRevenue(adInfo);
        }
        try {
            String countryCode = "EN";
            if (activity != null) {
                AppLovinSdkConfiguration configuration = AppLovinSdk.getInstance(activity).getConfiguration();
                countryCode = configuration.getCountryCode();
            }

            // applovin diff with others
            if(ad.getRevenue() == -1){
                return;
            }

            GlDataManager.thinking.adRevenue("appLovin_sdk_ad_revenue", ad.getRevenue(), countryCode, ad.getNetworkName(),
                    ad.getAdUnitId(), ad.getFormat().getLabel(), ad.getNetworkPlacement(), ad.getCreativeId(),
                    AdCreativeHelper.getCreativeInfo(ad, creativeId));


            reportRevenue(ad);

            Map<String, String> afParamMap = new HashMap<>();
            afParamMap.put("country", countryCode);
            // Per-thousand value as text, e.g. revenue 0.002 gives "2.0".
            afParamMap.put("ecpm_payload", String.valueOf(ad.getRevenue() * 1000));
            afParamMap.put("ad_plan", "max");
            GlDataManager.appsflyer.adRevenue(afParamMap, ad.getNetworkName(), ad.getRevenue());
        } catch (Exception e) {

        }
    }

    /**
     * Currency is always sent as "USD", with the raw per-impression revenue as the value.
     */
    private void reportRevenue(@NonNull MaxAd ad) {

        JSONObject params = new JSONObject();
        try {
            params.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            params.put(PeDataSDKEvent.HS_AD_NETWORK, ad.getNetworkName());
            params.put(PeDataSDKEvent.HS_AD_PLACEMENT,ad.getNetworkPlacement());
            params.put(PeDataSDKEvent.HS_AD_UNIT_ID,ad.getAdUnitId());

            params.put(PeDataSDKEvent.HS_AD_SCENE_ID,sceneId);
            params.put(PeDataSDKEvent.HS_AD_VALUE,ad.getRevenue());
            params.put(PeDataSDKEvent.HS_AD_CURRENCY_CODE,"USD");
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_IMPRESSION_REVENUE,params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Load status 0 marks failure. PrefsStore.putSegments receives the params before the latency
     * fields are added. Waterfall latency is -1 when the error has no waterfall.
     */
    private void reportLoadEndFail(MaxError error) {
        JSONObject params = new JSONObject();
        try {
            List<String> segments = PrefsStore.getInstance().getSegments();
            params.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            params.put(PeDataSDKEvent.HS_AD_PLAN,PeDataSDKEvent.AD_PLAN_MAX);
            params.put(PeDataSDKEvent.HS_AD_LOAD_STATUS, 0);
            params.put(PeDataSDKEvent.HS_AD_UNIT_ID,adUnitId);
            params.put(PeDataSDKEvent.HS_AD_KEYWORD,segments == null ? "n":segments.toString());

            PrefsStore.getInstance().putSegments(params);

            params.put(PeDataSDKEvent.HS_AD_REQUEST_LATENCY,error.getRequestLatencyMillis());
            params.put(PeDataSDKEvent.HS_AD_WATERFALL_LATENCY,error.getWaterfall() == null ? -1:error.getWaterfall().getLatencyMillis());
            params.put("ad_adunit_rprm", PrefsStore.getInstance().ownerId);

            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_END, params);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Load status 1 marks success; the ad unit comes from the loaded ad, and unlike the failure
     * event no plan field is added.
     */
    private void reportLoadEndSuccess(MaxAd ad) {
        JSONObject params = new JSONObject();
        try {
            List<String> segments = PrefsStore.getInstance().getSegments();
            params.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            params.put(PeDataSDKEvent.HS_AD_LOAD_STATUS, 1);
            params.put(PeDataSDKEvent.HS_AD_UNIT_ID,ad.getAdUnitId());
            params.put(PeDataSDKEvent.HS_AD_KEYWORD,segments == null ? "n":segments.toString());

            PrefsStore.getInstance().putSegments(params);

            params.put(PeDataSDKEvent.HS_AD_REQUEST_LATENCY,ad.getRequestLatencyMillis());
            params.put(PeDataSDKEvent.HS_AD_WATERFALL_LATENCY,ad.getWaterfall() == null ? -1:ad.getWaterfall().getLatencyMillis());
            params.put("ad_adunit_rprm",PrefsStore.getInstance().ownerId);

            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_END, params);

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Each call replaces the stored adInfo and, for a non-null ad, also networkName. Revenue is
     * copied only when it is not -1, and a null ad gives only the type and the current adUnitId.
     */
    public AdInfo buildAdInfo(MaxAd maxAd) {
        adInfo = new AdInfo();
        adInfo.adType = AdInfo.AdType.interstitialAd;
        if (maxAd != null) {
            adInfo.adUnitId = maxAd.getAdUnitId();
            adInfo.networkName = maxAd.getNetworkName();
            networkName = adInfo.networkName;
            adInfo.networkPlacement = maxAd.getNetworkPlacement();
            if(maxAd.getRevenue() != -1) {
                adInfo.revenue = maxAd.getRevenue();
            }
            adInfo.creativeInfo = AdCreativeHelper.getCreativeInfo(maxAd, creativeId);
            adInfo.creativeId = maxAd.getCreativeId();
        } else {
            adInfo.adUnitId = adUnitId;
        }
        return adInfo;
    }

    /**
     * 是否已经拿到广告
     *
     * @return true=广告已经拿到
     */
    public Boolean isAdReady() {
        if (interstitialAd != null) return interstitialAd.isReady();
        return false;
    }


    /**
     * Adds the shared version, type, message and plan fields to the caller's object. It is used
     * both for real failures and for rejected load calls: already ready, already loading, cooldown
     * and timeout.
     */
    private void trackLoadFailEvent(JSONObject jsonObject,String loadTestMsg) {
        try {
            jsonObject.put("s_moudle_version", "12.3.1.2"); // sdk version
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            jsonObject.put("s_ad_msg", loadTestMsg);
            jsonObject.put("s_ad_plan", "s_ad_plan_max");
            GlDataManager.thinking.eventTracking("s_ad_load_fail_test", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreativeIdGenerated(String creativeId, @NonNull MaxAd ad) {
        Log.d(TAG, "creativeId:" + creativeId);
        this.creativeId = creativeId;
    }

}
