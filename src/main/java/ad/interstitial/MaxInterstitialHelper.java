/*
 * Runs one MAX interstitial ad unit. loadAd checks whether a load may start and then starts it,
 * the MAX listener callbacks record the result, and showAd either shows a ready ad or reports why
 * it could not. Shared state ties these together: isLoading, noFillCount, lastFailTime and the
 * 65-second timeoutTask. A load sets isLoading and arms the timeout, and onAdLoaded,
 * onAdLoadFailed or the timeout clears them, while three consecutive no-fills block new loads for
 * 30 minutes. Load, show, click and revenue stages report events to GlDataManager.thinking and
 * GlDataManager.PrisaVan, and revenue also goes to GlDataManager.appsflyer. Under the bxplan10
 * plans, showAd may hand the show to another interstitial manager that already has an ad ready.
 */
package ad.interstitial;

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
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;
import com.zaldetec.juggle.datareport.core.api.PeDataSDKEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.core.CountryUtil;
import app.core.DeviceEnvironment;
import app.core.PrefsStore;
import app.core.StringUtils;
import app.core.TaskExecutor;

import adinfo.AdInfo;

import callback.AdEventCallback;

import mediation.max.MaxAdManager;

import creative.AdCreativeHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own MAX listener for load, display, click, hide, revenue and creative-id
 * callbacks, so loadAd and showAd register this instance on the MaxInterstitialAd.
 */
public class MaxInterstitialHelper implements MaxAdListener,MaxAdRevenueListener, MaxAdReviewListener {

    private static final String TAG = "m";
    private MaxInterstitialAd interstitialAd;
    private String adUnitId;

    private InterstitialLoadListener loadCallback;
    /**
     * 加载重试次数
     */
    private int retryCount = 0;
    private AdEventCallback adEventCallback;
    private AdListener2 adCallback;
    public Activity activity = null;
    /**
     * Length of the current run of loads that failed with code 204. onAdLoadFailed raises it, and
     * any other error code or a successful load resets it; at 3 it starts the 30-minute pause.
     */
    private int noFillCount = 0;
    /**
     * Time of the third consecutive no-fill, or 0. loadAd rejects requests while less than 30
     * minutes have passed since it; the initial 0 makes the interval huge, so the first load
     * passes.
     */
    private long lastFailTime = 0;
    /**
     * Pending retry on mainHandler; showAd and loadAd remove it from the handler and set it to
     * null.
     */
    private Runnable retryTask = null;
    /**
     * Pending 65-second load timeout on mainHandler; scheduleLoadTimeout replaces it and
     * cancelLoadTimeout removes it.
     */
    private Runnable timeoutTask = null;
    /**
     * True from the start of a load in loadAd until onAdLoaded, onAdLoadFailed or the timeout
     * clears it. While it is true, loadAd rejects new requests and showAd reports the state as
     * "loading".
     */
    Boolean isLoading = false;
    /**
     * Bound to the main looper, so timeout tasks run on the main thread whichever thread posted
     * them.
     */
    private Handler mainHandler;
    /**
     * Config passed to the latest loadAd or showAd. The tracking methods read its networkName and
     * networkPlacement, so one of those calls must have run first.
     */
    public AdInfo adInfo;
    /**
     * Last AdInfo built by buildAdInfo; getEcpm reads its revenue.
     */
    AdInfo currentAd;
    /**
     * Load start time, reset to 0 when the load ends or times out; showAd uses it for the elapsed
     * time of a load still in flight.
     */
    long loadStartTime = 0;
    /**
     * Load start time that is not reset when the load finishes, so a not-ready show that finds no
     * load running measures from the last load start.
     */
    long loadBeginTime=0;
    /**
     * Set by trackShowStart and zeroed by trackShowEnd, which reports the difference as the show
     * time.
     */
    long showStartTime=0;
    long loadDuration=0;
    /**
     * Message of the last load failure, cleared by onAdLoaded and reported by a not-ready show.
     */
    String lastErrorMsg="";
    /**
     * Run of consecutive load failures whose message contains ms.applovin.com, reported as
     * s_ad_load_fail_num_test.
     */
    private int applovinErrorCount = 0;
    private String creativeId = "";
    /**
     * When false, loadAd first gets an Amazon bid through requestAmazonBid and then sets this back
     * to true.
     */
    private boolean biddingDone = true;
    /**
     * Number of not-ready shows made while no load was running; from the fourth such show on, it
     * is added to the event.
     */
    int defaultCount=0;
    /**
     * actionCount and readyCount mirror the persisted s_ad_actionnum and s_ad_readynum counters
     * that the bxplan10 plans compare in showAd.
     */
    int actionCount=0;
    int readyCount=0;

    public int maxRetryCount = 9999;

    /**
     * A/B test value, read from PrefsStore on each loadAd; showAd matches it against the bxplan10
     * plans. It holds "n" until the first loadAd.
     */
    public String planCode = "n";
    /**
     * Scene of the latest showAd, attached to show, click and revenue events.
     */
    public String sceneId = "default";

    /**
     * Network of the last ad passed to buildAdInfo with a non-null MaxAd; show events report it.
     */
    String networkName = "";
    /**
     * Prepares a looper for the calling thread when it runs outside the main process and has none,
     * then binds mainHandler to the main looper.
     */
    private MaxInterstitialHelper() {
        if (!DeviceEnvironment.isMainProcess() && Looper.myLooper() == null) {
            Looper.prepare();
        }
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Holder idiom: the JVM creates the instance once, the first time getInstance touches this
     * class.
     */
    private static abstract class SingletonHolder {
        private static MaxInterstitialHelper instance = new MaxInterstitialHelper();

        static MaxInterstitialHelper getInstance() {
            return instance;
        }
    }

    public static MaxInterstitialHelper getInstance() {
        return MaxInterstitialHelper.SingletonHolder.getInstance();
    }

    /**
     * Counts this helper as 1 and adds one for each other interstitial manager that reports a
     * ready ad, so with two of the three ready it returns 3. A ready show sends the result as
     * s_ad_cache_num.
     */
    private int getCacheCount() {
        int cache = 1;
        if (MaxInterstitialManager.getInstance().isAdReady()) {
            cache++;
        }
        if (InterstitialAdManager.getInstance().isReady()) {
            cache++;
        }
        if (MaxInterstitialManager2.getInstance().isReady()) {
            cache++;
        }
        return cache;
    }

    /**
     * Fallback that runs 7 seconds after a bid request. The compare-and-set loads the ad only if
     * no bid callback has set loadStarted yet, so the fallback does not load on top of a callback
     * that got there first.
     */
    private void tryLoadMaxAd(AtomicBoolean loadStarted) {
        try {

            if (loadStarted.compareAndSet(false, true)){//确保只执行一次

                if (interstitialAd != null) interstitialAd.loadAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for an Amazon bid for an interstitial size and a 320x480 video size. Whichever callback
     * arrives attaches the response or the error to the MAX ad as a local extra parameter, marks
     * loadStarted, and then loads. The 7-second task below loads without a bid if neither callback
     * has fired.
     */
    private void requestAmazonBid(Activity activity) {
        DTBAdNetworkInfo dtbAdNetworkInfo = new DTBAdNetworkInfo(DTBAdNetwork.MAX);
        DTBAdRequest adLoader = new DTBAdRequest(dtbAdNetworkInfo);

        adLoader.setSizes(new DTBAdSize.DTBInterstitialAdSize("YOUR_AMAZON_INTERSTITIAL_SLOT_ID"),
                new DTBAdSize.DTBVideo(320, 480, "YOUR_AMAZON_VIDEO_SLOT_ID"));

        AtomicBoolean loadStarted = new AtomicBoolean(false);

        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                // To handle request failure
                if (interstitialAd != null) {
                    loadStarted.set(true);

                    new StringBuilder()
                            .append("Oops interstitial ad load has failed: ")
                            .append(adError.getMessage());

                    interstitialAd.setLocalExtraParameter("amazon_ad_error", adError);
                    interstitialAd.loadAd();
                }
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                // To handle request success
                if (interstitialAd != null) {
                    loadStarted.set(true);

                    interstitialAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                    interstitialAd.loadAd();
                }
            }
        });

        TaskExecutor.getInstance().schedule(
                () -> tryLoadMaxAd(loadStarted),
                7, TimeUnit.SECONDS
        );
    }

    /**
     * Adds the shared module version, ad type, plan and message to the caller's args and sends
     * s_ad_load_fail_test. loadAd's rejections and the timeout use it, as well as real load
     * failures.
     */
    private void reportLoadFailEvent(JSONObject args, String msg) {
        try {
            args.put("s_moudle_version", "12.3.1.2");
            args.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            args.put("s_ad_msg", msg);
            args.put("s_ad_plan", "s_ad_plan_max");
            GlDataManager.thinking.eventTracking("s_ad_load_fail_test", args);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the load-start event to PrisaVan with the configured network and placement, since no
     * MaxAd exists before the load.
     */
    private void trackLoadStart() {
        JSONObject event = new JSONObject();
        try {
            event.put("s_moudle_version", "12.3.1.2");
            event.put("s_ad_plan", "s_ad_plan_max");
            event.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            // Needs adInfo; loadAd assigns it before trackRequestEvent runs.
            event.put(PeDataSDKEvent.HS_AD_NETWORK, adInfo.networkName);
            event.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.networkPlacement);
            event.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            event.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            event.put("ad_adunit_rprm", PrefsStore.getInstance().ownerId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_START, event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Click event for PrisaVan, built from the clicked MaxAd rather than from the stored config.
     */
    private void trackAdClick(MaxAd ad) {
        JSONObject event = new JSONObject();
        try {
            event.put(PeDataSDKEvent.HS_AD_NETWORK, ad.getNetworkName());
            event.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            event.put(PeDataSDKEvent.HS_AD_PLACEMENT, ad.getNetworkPlacement());
            event.put(PeDataSDKEvent.HS_AD_UNIT_ID, ad.getAdUnitId());
            event.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_CLICK, event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the impression revenue of the ad, always tagged USD; onAdRevenuePaid calls it only
     * when the revenue is not -1.
     */
    private void trackRevenue(MaxAd ad) {
        JSONObject event = new JSONObject();
        try {
            event.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            event.put(PeDataSDKEvent.HS_AD_NETWORK, ad.getNetworkName());
            event.put(PeDataSDKEvent.HS_AD_PLACEMENT, ad.getNetworkPlacement());
            event.put(PeDataSDKEvent.HS_AD_UNIT_ID, ad.getAdUnitId());
            event.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            event.put(PeDataSDKEvent.HS_AD_VALUE, ad.getRevenue());
            event.put(PeDataSDKEvent.HS_AD_CURRENCY_CODE, "USD");
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_IMPRESSION_REVENUE, event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Load-end event with status 1, using the unit id of the loaded ad. The segment list is sent
     * as its toString form, or "n" when it is null, and putSegments then adds its own fields to
     * the same event.
     */
    private void trackLoadEndSuccess(MaxAd ad) {
        JSONObject event = new JSONObject();
        try {
            List<String> segList = PrefsStore.getInstance().getSegments();
            event.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            event.put(PeDataSDKEvent.HS_AD_PLAN, PeDataSDKEvent.AD_PLAN_MAX);
            event.put(PeDataSDKEvent.HS_AD_LOAD_STATUS, 1);
            event.put(PeDataSDKEvent.HS_AD_UNIT_ID, ad.getAdUnitId());
            String segStr = (segList == null ? "n" : segList.toString());
            event.put(PeDataSDKEvent.HS_AD_KEYWORD, segStr);
            PrefsStore.getInstance().putSegments(event);
            event.put(PeDataSDKEvent.HS_AD_REQUEST_LATENCY, ad.getRequestLatencyMillis());
            // A missing waterfall is reported as latency -1.
            event.put(PeDataSDKEvent.HS_AD_WATERFALL_LATENCY, ((ad.getWaterfall() == null) ? -1L : ad.getWaterfall().getLatencyMillis()));
            event.put("ad_adunit_rprm", PrefsStore.getInstance().ownerId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_END, event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors trackLoadEndSuccess with status 0, the stored adUnitId, and latencies taken from the
     * MaxError.
     */
    private void trackLoadEndFailure(MaxError error) {
        JSONObject event = new JSONObject();
        try {
            List<String> segList = PrefsStore.getInstance().getSegments();
            event.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            event.put(PeDataSDKEvent.HS_AD_PLAN, PeDataSDKEvent.AD_PLAN_MAX);
            event.put(PeDataSDKEvent.HS_AD_LOAD_STATUS, 0);
            event.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            String segStr = (segList == null ? "n" : segList.toString());
            event.put(PeDataSDKEvent.HS_AD_KEYWORD, segStr);
            PrefsStore.getInstance().putSegments(event);
            event.put(PeDataSDKEvent.HS_AD_REQUEST_LATENCY, error.getRequestLatencyMillis());
            event.put(PeDataSDKEvent.HS_AD_WATERFALL_LATENCY, ((error.getWaterfall() == null) ? -1L : error.getWaterfall().getLatencyMillis()));
            event.put("ad_adunit_rprm", PrefsStore.getInstance().ownerId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_END, event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stamps showStartTime before sending, so trackShowEnd can compute the show time. showAd calls
     * it on both the ready and the not-ready path.
     */
    private void trackShowStart() {
        showStartTime = System.currentTimeMillis();
        JSONObject event = new JSONObject();
        try {
            event.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            event.put(PeDataSDKEvent.HS_AD_NETWORK, networkName);
            event.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.networkPlacement);
            event.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            event.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_START, event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * is_ready is 1 only for the status "ready"; showAd passes "load_default" on its not-ready
     * path, which gives 0.
     */
    private void trackShowReady(String readyStatus) {
        JSONObject event = new JSONObject();
        try {
            event.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            event.put(PeDataSDKEvent.HS_AD_NETWORK, networkName);
            event.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.networkPlacement);
            event.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            event.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            event.put(PeDataSDKEvent.HS_AD_IS_READY, (("ready".equals(readyStatus)) ? 1 : 0));
            new StringBuilder()
                    .append("clear3 admax orn inter isReady== ")
                    .append("is_ready===")
                    .append(readyStatus)
                    .append(" isReady()===")
                    .append(isReady());
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_READY, event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the show time as now minus showStartTime, with end type close, then zeroes
     * showStartTime. Called from onAdHidden.
     */
    private void trackShowEnd() {
        JSONObject event = new JSONObject();
        try {
            event.put(PeDataSDKEvent.HS_AD_SHOW_TIME, System.currentTimeMillis() - showStartTime);
            event.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            event.put(PeDataSDKEvent.HS_AD_NETWORK, adInfo.networkName);
            event.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.networkPlacement);
            event.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            event.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            event.put(PeDataSDKEvent.HS_AD_END_TYPE, "close");
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_END, event);
            showStartTime = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends s_ad_request_test and then the PrisaVan load-start event; loadAd calls it once it has
     * decided to start a load.
     */
    public void trackRequestEvent() {
        JSONObject event = new JSONObject();
        try {
            event.put("s_moudle_version", "12.3.1.2");
            event.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            event.put("s_ad_plan", "s_ad_plan_max");
            // Reports retryCount as it stands. loadAd calls this before its own reset to 0.
            event.put("s_ad_retry_num", retryCount);
            GlDataManager.thinking.eventTracking("s_ad_request_test", event);
            trackLoadStart();
        } catch (JSONException ignored) {}
    }

    /**
     * 展示广告
     */
    public void showAd(String sceneId, Activity activity, AdInfo adInfo, AdListener2 callback, AdEventCallback adEventCallback) {
        // Stores the caller's activity, config, callbacks and scene first; the listener callbacks
        // for this show report to these callbacks, and the tracking reads adInfo and sceneId.
        this.activity = activity;
        this.adInfo = adInfo;
        new StringBuilder().append("origin adunitID = ").append(adInfo.interstitialConfig.options.adUnitId);
        this.adCallback = callback;
        this.adEventCallback = adEventCallback;
        this.sceneId = sceneId;

        // Any plan containing bxplan10 gives way when another interstitial manager already has an
        // ad ready: that one takes the show. Otherwise the persisted action counter grows by one.
        if (planCode.contains("bxplan10")) {
            if (MaxInterstitialManager.getInstance().isAdReady()) {
                MaxInterstitialManager.getInstance().show(sceneId, activity, adInfo, callback, adEventCallback);
                return;
            } else if (InterstitialAdManager.getInstance().isReady()) {
                InterstitialAdManager.getInstance().showAd(sceneId, activity, adInfo, callback, adEventCallback);
                return;
            } else {
                actionCount = PrefsStore.getInstance().getInt("s_ad_actionnum", 0)+1;
                PrefsStore.getInstance().putInt("s_ad_actionnum", actionCount);
                readyCount = PrefsStore.getInstance().getInt("s_ad_readynum", 0);
            }

        }
        //先检查是否广告加载生效，如果缓存生效，就直接展示
        if (interstitialAd != null && interstitialAd.isReady()) {
            // Counts a ready show in the persisted s_ad_readynum for the bxplan10 plans; the
            // bxplan10a and bxplan10b checks on a later not-ready show compare it with
            // actionCount.
            if (planCode.contains("bxplan10")) {
                readyCount = PrefsStore.getInstance().getInt("s_ad_readynum", 0)+1;
                PrefsStore.getInstance().putInt("s_ad_readynum", readyCount);

            }

            // Registers this instance again before showing, so the display, hide, click and
            // revenue callbacks of this show reach it.
            interstitialAd.setListener(this);
            interstitialAd.setRevenueListener(this);
            interstitialAd.showAd();

            JSONObject showReadyEvent = new JSONObject();
            try {
                showReadyEvent.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
                showReadyEvent.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                showReadyEvent.put("s_ad_sceneid", sceneId);
                showReadyEvent.put("s_moudle_version", "12.3.1.2");
                showReadyEvent.put("s_ad_plan", "s_ad_plan_max");
                showReadyEvent.put("s_ad_ready", "ready");
                showReadyEvent.put("s_net_work", networkName);

                // The spread string is split on ">" into high then low price. For "3.2>1.5" the
                // event gets s_ad_highprice 3.2 and s_ad_lowprice 1.5; a string that is empty or
                // has no ">" adds neither field.
                String comparePricesResult = MaxAdManager.getInstance().getEcpmSpread();
                if (!StringUtils.isNotEmpty(comparePricesResult) || !comparePricesResult.contains(">")) {
                }else{
                    String[] prices = comparePricesResult.split(">");
                    if (prices.length > 1) {
                        showReadyEvent.put("s_ad_lowprice", prices[1]);
                        showReadyEvent.put("s_ad_highprice", prices[0]);
                    }
                }

                // Elapsed load time in milliseconds, as converted by onAdLoaded when the ad became
                // ready.
                showReadyEvent.put("s_ad_loadingtime", loadDuration);
                PrefsStore.getInstance().setExtraTag(CountryUtil.getNetworkState(activity));
                showReadyEvent.put("s_network_state", PrefsStore.getInstance().getExtraTag());
                showReadyEvent.put("s_ad_loadnum", "plan2");

                showReadyEvent.put("s_ad_userway", PrefsStore.getInstance().getString2("s_ad_numway", "n"));
                // Shared show counter in MaxAdManager, raised on both ready and not-ready shows
                // before it is reported.
                MaxAdManager.getInstance().interstitialShowTimes++;
                showReadyEvent.put("s_ad_show_times", MaxAdManager.getInstance().interstitialShowTimes);
                showReadyEvent.put("s_ad_cache_num", getCacheCount());
                GlDataManager.thinking.eventTracking("s_ad_show_action", showReadyEvent);
                // The PrisaVan ready and show-start events follow the thinking event;
                // trackShowStart also stamps the show start time.
                trackShowReady("ready");
                trackShowStart();


            } catch (JSONException ignored) {}
        } else {
            //广告未就绪
            //关闭loading计时器
            // A load still in flight keeps its timeout, so isLoading is still cleared after 65 s.
            if (!isLoading) {
                cancelLoadTimeout();
            }
            //关闭加载计时器
            if (retryTask != null) {
                // Only the timeout of a load still in flight is left pending after a not-ready
                // show.
                mainHandler.removeCallbacks(retryTask);
                retryTask = null;
            }
            //先返回错误回调
            if (callback != null) {
                // The caller learns of the failure before the tracking below. buildAdInfo(null)
                // fills only the ad type and this helper's unit id, and it replaces currentAd, so
                // getEcpm then reads that new object.
                callback.onInterstitialAdShowError(buildAdInfo(null), "max interstitial ad not ready!");
            }

            JSONObject showReadyEvent = new JSONObject();
            try {
                showReadyEvent.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
                showReadyEvent.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                showReadyEvent.put("s_moudle_version", "12.3.1.2");
                showReadyEvent.put("s_ad_sceneid", sceneId);
                PrefsStore.getInstance().setExtraTag(CountryUtil.getNetworkState(activity));
                showReadyEvent.put("s_network_state", PrefsStore.getInstance().getExtraTag());
                // A load in flight reports "loading" with the time since loadStartTime. Otherwise
                // the event reports "default" with the time since loadBeginTime, the last failure
                // message and, from the fourth such show on, defaultCount.
                if (isLoading) {
                    showReadyEvent.put("s_ad_ready", "loading");
                    showReadyEvent.put("s_ad_loadingtime", System.currentTimeMillis() - loadStartTime);
                } else {
                    showReadyEvent.put("s_ad_ready", "default");
                    defaultCount++;
                    // For example, the fourth default show gives defaultCount 4 and adds
                    // s_ad_default 4; the first three default shows add nothing.
                    if (defaultCount > 3) {
                        showReadyEvent.put("s_ad_default", defaultCount);
                    }
                    showReadyEvent.put("s_ad_loadingtime", System.currentTimeMillis() - loadBeginTime);
                    showReadyEvent.put("s_ad_msg", lastErrorMsg);
                    showReadyEvent.put("s_ad_loadplan", "plan2");

                }
                MaxAdManager.getInstance().interstitialShowTimes++;
                showReadyEvent.put("s_ad_show_times", MaxAdManager.getInstance().interstitialShowTimes);
                showReadyEvent.put("s_ad_plan", "s_ad_plan_max");
                showReadyEvent.put("s_net_work", networkName);
                showReadyEvent.put("s_ad_userway", PrefsStore.getInstance().getString2("s_ad_numway", "n"));
                GlDataManager.thinking.eventTracking("s_ad_show_action", showReadyEvent);
                trackShowReady("load_default");
                trackShowStart();

            } catch (JSONException ignored) {}
            // This runs only for the exact plan bxplan10a, on the first not-ready show from the
            // fifth counted action on. Fewer than 3 ready shows switch the user way to
            // s_ad1005_A, and both persisted counters then restart.
            if(planCode.equals("bxplan10a")&& actionCount>=5){
                // With actionCount 5 and readyCount 2, the user way becomes s_ad1005_A. With
                // readyCount 3 it stays as it was, but both counters still go back to 0.
                if (readyCount<3) {
                    PrefsStore.getInstance().putString2("s_ad_numway", "s_ad1005_A");
                }
                PrefsStore.getInstance().putInt("s_ad_actionnum", 0);
                PrefsStore.getInstance().putInt("s_ad_readynum", 0);
            }

            // bxplan10b uses the same check from 10 actions on. 7 or more ready shows put the user
            // way back to "n", and both counters then restart.
            if(planCode.equals("bxplan10b")&& actionCount>=10){
                // With actionCount 10 and readyCount 7, the user way returns to n; with readyCount
                // 6 it is left unchanged. The counters restart either way.
                if (readyCount>=7) {
                    PrefsStore.getInstance().putString2("s_ad_numway", "n");
                }
                PrefsStore.getInstance().putInt("s_ad_actionnum", 0);
                PrefsStore.getInstance().putInt("s_ad_readynum", 0);
            }
        }

    }

    /**
     * 启动加载超时计时器
     */
    public void scheduleLoadTimeout() {
        // Cancels any earlier timer first, so only one timeout is pending per load.
        cancelLoadTimeout();
        long timeoutMs = TimeUnit.SECONDS.toMillis(65L); // 65秒转换为毫秒
        timeoutTask = new Runnable() {
            @Override public void run() {
                // Removes itself and sets the field to null, so a later cancelLoadTimeout finds
                // nothing to remove.
                mainHandler.removeCallbacks(timeoutTask);
                timeoutTask = null;
                if (loadCallback != null) {
                    loadCallback.onInterstitialLoadFail(adUnitId, "jsdk=10041 max request timeout!!! time is 65s");
                }

                // Clearing isLoading lets the next loadAd start a new request instead of being
                // rejected as still loading.
                isLoading = false;
                loadStartTime=0;

                //上报失败埋点
                JSONObject eventData = new JSONObject();
                try {
                    eventData.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                } catch (Exception ignored) {}
                // Also sent as a load fail event, so the timeout shows up alongside real load
                // failures.
                reportLoadFailEvent(eventData, "jsdk=10041 max request timeout!!! time is 65s");
            }
        };
        mainHandler.postDelayed(timeoutTask, timeoutMs);
    }

    /**
     * 取消加载超时计时器
     */
    public void cancelLoadTimeout() {
        if (timeoutTask != null) {
            mainHandler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }


    /**
     * Converts the last built ad's revenue per impression into revenue per thousand: revenue
     * 0.0025 gives 2.5. Returns 0.0 before any buildAdInfo call.
     */
    public double getEcpm() {
        if (currentAd == null) {
            return 0.0;
        } else {
            return currentAd.revenue * 1000.0;
        }
    }

    /**
     * Creates a fresh AdInfo on each call and makes it currentAd. With a MaxAd it copies the unit
     * id, network, placement, creative id and creative info, and copies the revenue only when it
     * is not -1; it also updates networkName. With null it sets only the type and this helper's
     * unit id.
     */
    public AdInfo buildAdInfo(MaxAd ad) {
        AdInfo adinfo = new AdInfo();
        currentAd = adinfo;
        currentAd.adType = AdInfo.AdType.interstitialAd;
        if (ad != null) {
            currentAd.adUnitId = ad.getAdUnitId();
            currentAd.networkName = ad.getNetworkName();
            networkName = ad.getNetworkName();
            currentAd.networkPlacement = ad.getNetworkPlacement();
            if (ad.getRevenue() != -1) {
                currentAd.revenue = ad.getRevenue();
            }
            currentAd.creativeInfo = AdCreativeHelper.getCreativeInfo(ad, creativeId);
            currentAd.creativeId = ad.getCreativeId();
        } else {
            currentAd.adUnitId = this.adUnitId;
        }
        return currentAd;
    }

    /**
     * False until loadAd has created the MaxInterstitialAd; after that, the MAX ad answers.
     */
    public Boolean isReady() {
        return interstitialAd != null ? interstitialAd.isReady() : false;
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        // Tells the caller first, then sends the thinking click event and the PrisaVan click
        // event.
        AdInfo adinfo = this.buildAdInfo(ad);
        if (this.adCallback != null) {
            this.adCallback.onInterstitialAdClicked(adinfo);
        }

        JSONObject event = new JSONObject();
        try {
            event.put("s_moudle_version", "12.3.1.2");
            event.put("s_ad_plan", "s_ad_plan_max");
            event.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            event.put(PeDataSDKEvent.S_AD_Key_AdSource, ad.getNetworkName());
            event.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad.getAdUnitId());
            event.put(PeDataSDKEvent.S_AD_Key_CreateId, ad.getCreativeId());
            event.put(PeDataSDKEvent.S_AD_Key_AdReviewId, ad.getAdReviewCreativeId());
            event.put("s_ad_plan", "s_ad_plan_max");
            event.put("s_ad_sceneid", sceneId);
            GlDataManager.thinking.eventTracking("s_ad_click", event);
            trackAdClick(ad);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A click on an AdMob-served ad swaps the unit ids for the backup list when one is set.
        // The swap takes effect on the next loadAd, which reads adUnitIds again.
        if(ad.getNetworkName().contains("AdMob")){
            if(adInfo.interstitialConfig.options.backupAdUnitId!=null) {
                adInfo.interstitialConfig.options.adUnitId = adInfo.interstitialConfig.options.backupAdUnitId;
            }
        }
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // A failed display goes to the show-error callback with MAX's message, and s_ad_show_fail
        // records it with the scene.
        AdInfo adinfo = this.buildAdInfo(ad);
        if (this.adCallback != null) {
            this.adCallback.onInterstitialAdShowError(adinfo, error.getMessage());
        }

        JSONObject event = new JSONObject();
        try {
            event.put("s_moudle_version", "12.3.1.2");
            event.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            event.put(PeDataSDKEvent.S_AD_Key_AdSource, ad.getNetworkName());
            event.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad.getAdUnitId());
            event.put(PeDataSDKEvent.S_AD_Key_CreateId, ad.getCreativeId());
            event.put(PeDataSDKEvent.S_AD_Key_AdReviewId, ad.getAdReviewCreativeId());
            event.put("s_ad_msg", error.getMessage());
            event.put("s_ad_plan", "s_ad_plan_max");
            event.put("s_ad_sceneid", sceneId);
            GlDataManager.thinking.eventTracking("s_ad_show_fail", event);
        } catch (JSONException ignored) {}
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        // Display success reaches the caller through onInterstitialAdShowSuccess before
        // s_ad_show_success is sent.
        AdInfo adinfo = this.buildAdInfo(ad);
        if (this.adCallback != null) {
            this.adCallback.onInterstitialAdShowSuccess(adinfo);
        }

        JSONObject event = new JSONObject();
        try {
            event.put("s_moudle_version", "12.3.1.2");
            event.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            event.put(PeDataSDKEvent.S_AD_Key_AdSource, ad.getNetworkName());
            event.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad.getAdUnitId());
            event.put(PeDataSDKEvent.S_AD_Key_CreateId, ad.getCreativeId());
            event.put(PeDataSDKEvent.S_AD_Key_AdReviewId, ad.getAdReviewCreativeId());
            event.put("s_ad_plan", "s_ad_plan_max");
            event.put("s_ad_sceneid", sceneId);
            GlDataManager.thinking.eventTracking("s_ad_show_success", event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        // Closing the ad notifies the caller and then ends the show timing that trackShowStart
        // began in showAd.
        AdInfo adinfo = this.buildAdInfo(ad);
        if (this.adCallback != null) {
            this.adCallback.onInterstitialAdClosed(adinfo);
        }
        trackShowEnd();

    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        // Clears the loading state first, so a loadAd call made from the failure callback below is
        // not rejected as still loading.
        isLoading = false;
        loadStartTime =0;

        int errorCode = error.getCode();
        // Only code 204 extends the no-fill run. For example, 204, 204 and then another code leave
        // noFillCount at 0.
        if (errorCode == 204) {
            noFillCount++;
        } else {
            noFillCount = 0;
        }

            // Stops the 65-second timer so it cannot report a second failure for this load.
            cancelLoadTimeout();
            if (loadCallback != null) {
                loadCallback.onInterstitialLoadFail(adUnitId, error.getMessage());
            }

            // Counts consecutive failures whose message mentions ms.applovin.com; any other
            // message restarts the run at 0.
            if (error.getMessage().contains("ms.applovin.com")) {
                applovinErrorCount++;
            } else {
                applovinErrorCount = 0;
            }

            JSONObject event = new JSONObject();
            try {
                event.put("s_ad_load_fail_num_test", String.valueOf(applovinErrorCount));
                event.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                // Kept for the next not-ready show, which reports it as s_ad_msg.
                lastErrorMsg=error.getMessage();
                reportLoadFailEvent(event, error.getMessage());
                trackLoadEndFailure(error);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Three consecutive 204 no-fills start the 30-minute pause. Stamping lastFailTime here
            // makes loadAd reject every request until 30 minutes have passed.
            if (noFillCount >= 3) {
                retryCount = 0;
                lastFailTime = System.currentTimeMillis();
            }

    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // Resets every failure counter and the loading state, then stops the timeout before
        // notifying anyone.
        isLoading = false;
        loadStartTime = 0;
        retryCount = 0;
        applovinErrorCount = 0;
        lastErrorMsg ="";
        noFillCount = 0;
        cancelLoadTimeout();

        AdInfo result = this.buildAdInfo(ad);
        // loadDuration held the load start timestamp set in loadAd, and here it becomes
        // elapsed milliseconds. For example, a start at 1,000 and a load at 4,500 give 3,500,
        // which showAd later reports as s_ad_loadingtime.
        loadDuration=System.currentTimeMillis()-loadDuration;
        if (this.loadCallback != null) {
            // Adds "adunit3" to MaxAdManager.adUnitList, but only when a load callback is set.
            MaxAdManager.adUnitList.add("adunit3");

            this.loadCallback.onInterstitialLoadSuccess(result);

        }
        // adEventCallback receives the same AdInfo as the load callback.
        if (this.adEventCallback != null) {
            this.adEventCallback.adReadyNotify(result);
        }

        JSONObject event = new JSONObject();
        try {
            event.put("s_moudle_version", "12.3.1.2");
            event.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            event.put(PeDataSDKEvent.S_AD_Key_AdSource, ad.getNetworkName());
            event.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad.getAdUnitId());
            event.put(PeDataSDKEvent.S_AD_Key_CreateId, ad.getCreativeId());
            event.put(PeDataSDKEvent.S_AD_Key_AdReviewId, ad.getAdReviewCreativeId());
            event.put("s_ad_plan", "s_ad_plan_max");
            GlDataManager.thinking.eventTracking("s_ad_load_success", event);

            trackLoadEndSuccess(ad);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        // Every revenue callback is passed to adEventCallback. The analytics reports below are
        // sent only when the revenue is not -1, and any exception among them is swallowed.
        AdInfo result = this.buildAdInfo(ad);
        if (this.adEventCallback != null) {
            this.adEventCallback.adRevenue(result);
        }

        // 无activity时使用默认国家码
        try {
            String country = "EN";
            if (activity != null) {
                country = AppLovinSdk.getInstance(activity).getConfiguration().getCountryCode();
            }
            if (ad.getRevenue() != -1) {
                GlDataManager.thinking.adRevenue(
                        "appLovin_sdk_ad_revenue",
                        ad.getRevenue(),
                        country,
                        ad.getNetworkName(),
                        ad.getAdUnitId(),
                        ad.getFormat().getLabel(),
                        ad.getNetworkPlacement(),
                        ad.getCreativeId(),
                        AdCreativeHelper.getCreativeInfo(ad, creativeId)
                );
                trackRevenue(ad);
                Map<String, String> params = new HashMap<>();
                params.put("country", country);
                // Revenue per impression times 1000, as text; a revenue of 0.5 gives "500.0".
                params.put("ecpm_payload", String.valueOf(ad.getRevenue() * 1000));
                params.put("ad_plan", "max");
                GlDataManager.appsflyer.adRevenue(
                        params,
                        ad.getNetworkName(),
                        ad.getRevenue()
                );
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void onCreativeIdGenerated(String creativeId, MaxAd maxAd) {
        // Stored for buildAdInfo and revenue reporting, which both pass it to getCreativeInfo.
        this.creativeId = creativeId;
    }

    /**
     * Decides between four outcomes: report an already ready ad as loaded, reject while a load is
     * in flight, reject during the 30-minute no-fill pause, or start a new load. Each rejection is
     * also sent as a load fail event with its jsdk code.
     */
    public void loadAd(Activity activity, AdInfo adInfo, InterstitialLoadListener callback, AdEventCallback adEventCallback) {

        this.adInfo =adInfo;
        this.activity = activity;
        new StringBuilder().append("origin adunitID = ").append(adInfo.interstitialConfig.options.adUnitId);
        // The unit id used for loading is what MaxAdManager.splitPart returns for the configured
        // list, the comma separator and 2.
        this.adUnitId = MaxAdManager.splitPart(adInfo.interstitialConfig.options.adUnitId, ",", 2);
        this.loadCallback = callback;
        this.adEventCallback = adEventCallback;
        // Read again on each call, so showAd uses the plan read by the latest load.
        planCode = PrefsStore.getInstance().getAbTestValue();
        // A ready ad ends the call before the pause check; the callback receives the stored
        // config, not a built AdInfo.
        if (isReady()) {
            //如果已经load过了
            if (callback != null) {
                callback.onInterstitialLoadSuccess(this.adInfo);
            }
            //上报失败埋点
            JSONObject eventData = new JSONObject();
            try {
                eventData.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            reportLoadFailEvent(eventData, "jsdk=10011 max interstitial ad is ready, not to reload");
            return;

        } else if (isLoading) {
            if (callback != null) {
                callback.onInterstitialLoadFail(adUnitId, "jsdk=10031 max interstitial ad is loading, this call to load is invalid");
            }

            //上报失败埋点
            JSONObject eventData = new JSONObject();
            try {
                eventData.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            reportLoadFailEvent(eventData, "jsdk=10031 max interstitial ad is loading, this call to load is invalid");
            return;
        } else {
            // Example: the third no-fill at time T stamps lastFailTime. A call at T plus 10
            // minutes lands in the last branch and is rejected, while a call at T plus 31 minutes
            // passes this check.
            long currentTime = System.currentTimeMillis();
            long interval = currentTime - lastFailTime;
            long after30mins = 30 * 60 * 1000;
            if (interval >= after30mins) {
                // noFillCount is still 3 here only when no loadAd ran during the pause. That call
                // is rejected once and resets the count, so the following call loads.
                if (noFillCount < 3) {
                    if (retryTask != null) {
                        mainHandler.removeCallbacks(retryTask);
                        retryTask = null;
                        retryCount = 0;
                    }

                    // The ad object is reused across loads and rebuilt only when the config asks
                    // for it with needRecreate, which is then cleared.
                    if (interstitialAd == null) {
                        interstitialAd = new MaxInterstitialAd(adUnitId, activity);
                    } else {
                        if (adInfo.interstitialConfig.options.needRecreate) {
                            interstitialAd = new MaxInterstitialAd(adUnitId, activity);
                            adInfo.interstitialConfig.options.needRecreate =false;
                        }

                    }


                    // Listeners are registered before the load starts, so the first callback of
                    // this load reaches this instance.
                    interstitialAd.setListener(this);
                    interstitialAd.setRevenueListener(this);
                    interstitialAd.setAdReviewListener(this);

                    // The loading state, timestamps, request event and timeout are all set before
                    // the load starts, so a callback that arrives at once finds them in place.
                    isLoading = true;
                    loadStartTime = System.currentTimeMillis();
                    loadBeginTime = System.currentTimeMillis();
                    loadDuration = System.currentTimeMillis();
                    trackRequestEvent();
                    scheduleLoadTimeout();
                    retryCount = 0;
                    // Starting a load clears any pause stamp, so a new pause counts only from the
                    // next third consecutive no-fill.
                    lastFailTime = 0;

                    // With biddingDone true the load goes straight to MAX; otherwise
                    // requestAmazonBid starts the load once the bid answers or after 7 seconds.
                    if (biddingDone) {
                        this.interstitialAd.loadAd();
                    } else {
                        requestAmazonBid(activity);
                        biddingDone = true;
                    }

                    return;

                } else {
                    if (callback != null) {
                        callback.onInterstitialLoadFail(adUnitId, "jsdk=10021 the user receives Max without filling for three consecutive times, the next valid request needs to wait 30 minutes!");
                    }
                    //上报失败埋点
                    JSONObject eventData = new JSONObject();
                    try {
                        eventData.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    reportLoadFailEvent(eventData, "jsdk=10021 the user receives Max without filling for three consecutive times, the next valid request needs to wait 30 minutes!");
                    noFillCount = 0;
                    return;
                }

            } else {
                if (callback != null) {
                    callback.onInterstitialLoadFail(adUnitId, "jsdk=10021 the user receives Max without filling for three consecutive times, the next valid request needs to wait 30 minutes!");
                }

                //上报失败埋点
                JSONObject eventData = new JSONObject();
                try {
                    eventData.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                reportLoadFailEvent(eventData, "jsdk=10021 the user receives Max without filling for three consecutive times, the next valid request needs to wait 30 minutes!");
                // A rejection during the pause still zeroes noFillCount, so once 30 minutes have
                // passed the next call also passes the noFillCount check.
                noFillCount = 0;
            }


        }
    }
}
