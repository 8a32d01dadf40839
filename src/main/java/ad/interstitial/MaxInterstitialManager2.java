/*
 * Loads and shows one AppLovin MAX interstitial through a single process-wide instance, optionally
 * fetching an Amazon bid before the MAX request, and reports load, show, click and revenue steps
 * to analytics. loadAd checks the ready state, the loading flag and a 30-minute no-fill block,
 * then arms a 65 s timeout on a main-thread handler. onAdLoaded, onAdLoadFailed and that timeout
 * each clear the loading flag, and the two callbacks update the counters the next loadAd reads.
 * showAd either shows the loaded ad or reports a not-ready show. Under bxplan10 plans it may
 * instead hand the show to another interstitial manager, and it keeps persisted action and ready
 * counts. Fields such as adInfo, the listeners, sceneId, networkName and currentAdInfo are shared
 * by all calls, so each loadAd or showAd replaces what earlier calls set.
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
 * Implements the MAX load, revenue and review listener interfaces so loadAd and showAd can attach
 * this same instance to the MAX ad; every callback therefore reads and writes the shared fields
 * below.
 */
public class MaxInterstitialManager2 implements MaxAdListener, MaxAdRevenueListener, MaxAdReviewListener {
    private static final String TAG = "j";

    /**
     * The nested holder class is initialized by the JVM on the first getInstance call, which
     * creates the single instance once without explicit locking.
     */
    private abstract static class SingletonHolder {
        private static MaxInterstitialManager2 instance = new MaxInterstitialManager2();

        static MaxInterstitialManager2 getInstance() {
            return instance;
        }
    }

    public static MaxInterstitialManager2 getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Created on the first accepted loadAd and reused afterwards, and replaced only when the
     * config sets needRecreate. It stays null until then, which is why isReady and the Amazon
     * callbacks check it.
     */
    private MaxInterstitialAd maxInterstitialAd;
    private String adUnitId;
    private Handler mainHandler;
    public AdInfo adInfo;
    /**
     * Reported in the request event and reset to 0 when a load starts, succeeds, or reaches the
     * no-fill block.
     */
    private int retryCount = 0;
    /**
     * Start of the no-fill block in epoch ms; 0 means no block, because the 30-minute check in
     * loadAd then always passes.
     */
    private long lastFailTime;
    private Runnable retryTask = null;
    private InterstitialLoadListener loadListener;
    private AdListener2 showListener;
    private Runnable loadTimeoutTask;
    /**
     * Counts consecutive failures with MAX code 204; any other failure code resets it to 0, and so
     * does a successful load.
     */
    private int noFillCount = 0;
    /**
     * True from an accepted loadAd until onAdLoaded, onAdLoadFailed or the 65 s timeout clears it;
     * while it is true, further loadAd calls are rejected.
     */
    Boolean loading = false;
    /**
     * Start of the current load, reset to 0 when the load ends; showAd reports the elapsed time
     * from it while loading.
     */
    long loadStartTime;
    /**
     * Start of the most recent load and never cleared, so a not-ready show after a finished load
     * reports the time since that load began.
     */
    long lastLoadTime;
    /**
     * Holds the load start timestamp during a load and the elapsed load time after onAdLoaded.
     */
    long loadDuration;
    /**
     * Set by trackShowStart and cleared by trackShowEnd, which reports the difference as the show
     * time.
     */
    long showStartTime;
    /**
     * Message of the latest load failure, sent with the next not-ready show and cleared on a
     * successful load.
     */
    String lastErrorMessage = "";

    /**
     * Counts consecutive failures whose message contains ms.applovin.com; any other failure or a
     * success resets it.
     */
    private int applovinErrorCount = 0;

    /**
     * Set by both loadAd and showAd and notified on each load and each revenue payment, so the
     * callback from the most recent caller receives both.
     */
    private AdEventCallback adReadyListener;
    private MaxInterstitialManager2(){
        this.lastFailTime = 0;
        this.loadTimeoutTask = null;
        this.loadStartTime = 0;
        this.lastLoadTime = 0;
        this.showStartTime = 0;
        this.loadDuration = 0;
        // Prepares a looper only for a background thread that has none. The handler below is bound
        // to the main looper either way, so posted timeout tasks always run on the main thread.
        if (!DeviceEnvironment.isMainThread() && Looper.myLooper() == null) {
            Looper.prepare();
        }
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns a count from 1 to 4: 1 for this manager, plus one for each of the three other
     * interstitial sources that reports ready. Example: with the other MAX manager and
     * InterstitialAdManager ready but the helper not, the count goes 1, 2, 2, 3. Only the ready
     * branch of showAd calls it.
     */
    private int countCachedAds()
    {
        int count = 1;
        if (MaxInterstitialManager.getInstance().isAdReady())
        {
            count = 2;
        }
        if (MaxInterstitialHelper.getInstance().isReady())
        {
            count += 1;
        }
        return InterstitialAdManager.getInstance().isReady() ? count + 1 : count;
    }

    /**
     * Sends the load-end event with status 0 for a failed load, using request and waterfall
     * latency from the MAX error. Any exception, including one from the PrefsStore calls, is
     * caught and only printed.
     */
    private void trackLoadFailEnd(MaxError maxError) {
        JSONObject object = new JSONObject();
        try {
            List<String>  segments=PrefsStore.getInstance().getSegments();
            object.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            object.put(PeDataSDKEvent.HS_AD_PLAN, PeDataSDKEvent.AD_PLAN_MAX);
            object.put(PeDataSDKEvent.HS_AD_LOAD_STATUS, 0);
            object.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            // A null segment list is sent as n.
            object.put(PeDataSDKEvent.HS_AD_KEYWORD, segments == null ? "n" : segments.toString());
            // PrefsStore is handed the event object itself, so whatever it adds goes into this
            // same event.
            PrefsStore.getInstance().putSegments(object);
            object.put(PeDataSDKEvent.HS_AD_REQUEST_LATENCY, maxError.getRequestLatencyMillis());
            // -1 marks an error that carries no waterfall.
            object.put(PeDataSDKEvent.HS_AD_WATERFALL_LATENCY, maxError.getWaterfall() == null ? -1 : maxError.getWaterfall().getLatencyMillis());
            object.put("ad_adunit_rprm", PrefsStore.getInstance().ownerId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_END, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackRequest() {
        JSONObject object = new JSONObject();
        try {
            object.put("s_moudle_version", "12.3.1.2");
            object.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            object.put("s_ad_plan", "s_ad_plan_max");
            object.put("s_ad_retry_num", retryCount);
            GlDataManager.thinking.eventTracking("s_ad_request_test", object);
            // trackLoadStart reads adInfo, which loadAd sets before it calls trackRequest.
            trackLoadStart();
        } catch (JSONException ignored) {
        }
    }

    /**
     * Adds the common fields and the message to the caller's object, changing it in place, and
     * sends it as the load fail test event. Rejected loads and the timeout use it as well as MAX
     * failures.
     */
    private void trackLoadFailTest(JSONObject object, String message) {
        try {
            object.put("s_moudle_version", "12.3.1.2");
            object.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            object.put("s_ad_msg", message);
            object.put("s_ad_plan", "s_ad_plan_max");
            GlDataManager.thinking.eventTracking("s_ad_load_fail_test", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When false, the next accepted loadAd asks Amazon for a bid first. loadAd sets it back to
     * true right after, so each false setting covers one load.
     */
    boolean directLoad = true;

    /**
     * Requests an Amazon bid for an interstitial slot and a 320x480 video slot. Either callback
     * then starts the MAX load with the bid response or the error attached as a local extra
     * parameter. If neither callback has started a load within 7 s, loadAdIfIdle starts it without
     * a bid. loadAd has already set the loading flag and the 65 s timeout.
     */
    private void loadAmazonBid(Activity activity) {

        DTBAdNetworkInfo networkInfo = new DTBAdNetworkInfo(DTBAdNetwork.MAX);
        DTBAdRequest adRequest=new DTBAdRequest(networkInfo);
        adRequest.setSizes(new DTBAdSize.DTBInterstitialAdSize("YOUR_AMAZON_INTERSTITIAL_SLOT_UUID"), new DTBAdSize.DTBVideo(320, 480, "YOUR_AMAZON_VIDEO_SLOT_UUID"));
        // Shared by the Amazon callbacks and the 7 s fallback, so the fallback can tell whether a
        // MAX load has already started.
        AtomicBoolean loadStarted = new AtomicBoolean(false);
        adRequest.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                // With no MAX instance the flag stays false; the fallback then also finds no
                // instance and does nothing.
                if(maxInterstitialAd!=null){
                    loadStarted.set(true);
                    maxInterstitialAd.setLocalExtraParameter("amazon_ad_error", adError);
                    maxInterstitialAd.loadAd();
                }
            }

            @Override
            public void onSuccess(DTBAdResponse adResponse) {
                if(maxInterstitialAd!=null){
                    loadStarted.set(true);
                    maxInterstitialAd.setLocalExtraParameter("amazon_ad_response", adResponse);
                    maxInterstitialAd.loadAd();
                }
            }
        });

        // Load without the Amazon bid if Amazon has not answered within 7 seconds
        TaskExecutor.getInstance().schedule(() -> {
            loadAdIfIdle(loadStarted);
        }, 7, TimeUnit.SECONDS);
    }

    /**
     * compareAndSet checks and sets the flag in one step, so the fallback loads only if no Amazon
     * callback has set it first. Exceptions from loadAd are caught and printed because this runs
     * as a scheduled task.
     */
    private void loadAdIfIdle(AtomicBoolean loadStarted) {
        try {
            if (loadStarted.compareAndSet(false, true)) {
                if (maxInterstitialAd != null) {
                    maxInterstitialAd.loadAd();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Sends the show-end event with the close reason and the time since trackShowStart, then
     * clears showStartTime. Example: a show started at 10000 and hidden at 25000 reports 15000 ms.
     * Network and placement come from the adInfo passed to showAd, not from the displayed MaxAd.
     */
    private void trackShowEnd() {
        JSONObject object = new JSONObject();
        try {
            object.put(PeDataSDKEvent.HS_AD_SHOW_TIME, System.currentTimeMillis() - showStartTime);
            object.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            object.put(PeDataSDKEvent.HS_AD_NETWORK, adInfo.networkName);
            object.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.networkPlacement);
            object.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            object.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            object.put(PeDataSDKEvent.HS_AD_END_TYPE, "close");
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_END, object);
            showStartTime = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the show-ready event. is-ready is 1 only for the exact string ready, so the
     * load_default call from showAd reports 0. The network is the networkName field, which
     * buildAdInfo last updated.
     */
    private void trackShowReady(String readyState) {
        JSONObject object = new JSONObject();
        try {
            object.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            object.put(PeDataSDKEvent.HS_AD_NETWORK, networkName);
            object.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.networkPlacement);
            object.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            object.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            object.put(PeDataSDKEvent.HS_AD_IS_READY, "ready".equals(readyState) ? 1 : 0);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_READY, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Load-end event for a successful load: status 1, with the unit id, request latency and
     * waterfall latency taken from the loaded MaxAd rather than from the fields.
     */
    private void trackLoadSuccessEnd(MaxAd maxAd) {
        JSONObject object = new JSONObject();
        try {

            List<String>  segments=PrefsStore.getInstance().getSegments();
            object.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            object.put(PeDataSDKEvent.HS_AD_PLAN, PeDataSDKEvent.AD_PLAN_MAX);
            object.put(PeDataSDKEvent.HS_AD_LOAD_STATUS, 1);
            object.put(PeDataSDKEvent.HS_AD_UNIT_ID, maxAd.getAdUnitId());
            object.put(PeDataSDKEvent.HS_AD_KEYWORD, segments == null ? "n" : segments.toString());
            PrefsStore.getInstance().putSegments(object);
            object.put(PeDataSDKEvent.HS_AD_REQUEST_LATENCY, maxAd.getRequestLatencyMillis());
            object.put(PeDataSDKEvent.HS_AD_WATERFALL_LATENCY, maxAd.getWaterfall() == null ? -1 : maxAd.getWaterfall().getLatencyMillis());
            object.put("ad_adunit_rprm", PrefsStore.getInstance().ownerId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_END, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Revenue event for one impression. The currency is always sent as USD and the value is
     * MaxAd.getRevenue unchanged. Only onAdRevenuePaid calls it, and only when revenue is not -1.
     */
    private void trackImpressionRevenue(MaxAd maxAd) {
        JSONObject object = new JSONObject();
        try {
            object.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            object.put(PeDataSDKEvent.HS_AD_NETWORK, maxAd.getNetworkName());
            object.put(PeDataSDKEvent.HS_AD_PLACEMENT, maxAd.getNetworkPlacement());
            object.put(PeDataSDKEvent.HS_AD_UNIT_ID, maxAd.getAdUnitId());
            object.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            object.put(PeDataSDKEvent.HS_AD_VALUE, maxAd.getRevenue());
            object.put(PeDataSDKEvent.HS_AD_CURRENCY_CODE, "USD");
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_IMPRESSION_REVENUE, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Click event tagged with the sceneId of the latest showAd call.
     */
    private void trackAdClick(MaxAd maxAd) {
        JSONObject object = new JSONObject();
        try {
            object.put(PeDataSDKEvent.HS_AD_NETWORK, maxAd.getNetworkName());
            object.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            object.put(PeDataSDKEvent.HS_AD_PLACEMENT, maxAd.getNetworkPlacement());
            object.put(PeDataSDKEvent.HS_AD_UNIT_ID, maxAd.getAdUnitId());
            object.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_CLICK, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the start time before the event is built, so trackShowEnd can measure the show even
     * if building fails. Both branches of showAd call it, so a not-ready show also sets the start
     * time.
     */
    private void trackShowStart() {
        showStartTime = System.currentTimeMillis();
        JSONObject object = new JSONObject();
        try {
            object.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            object.put(PeDataSDKEvent.HS_AD_NETWORK, networkName);
            object.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.networkPlacement);
            object.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            object.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_START, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Load-start event with network and placement from the adInfo passed to loadAd, plus the
     * current sceneId, which still holds the value from the last showAd.
     */
    public void trackLoadStart() {
        JSONObject object = new JSONObject();
        try {
            object.put("s_moudle_version", "12.3.1.2");
            object.put("s_ad_plan", "s_ad_plan_max");
            object.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            object.put(PeDataSDKEvent.HS_AD_NETWORK, adInfo.networkName);
            object.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.networkPlacement);
            object.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            object.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            object.put("ad_adunit_rprm", PrefsStore.getInstance().ownerId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_START, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Last AdInfo made by buildAdInfo, whether from a callback or a not-ready show; getPriceValue
     * reads its revenue.
     */
    AdInfo currentAdInfo;
    /**
     * Set by onCreativeIdGenerated and kept until the next one, so it may belong to an earlier ad;
     * empty before the first.
     */
    private String creativeId = "";

    /**
     * Builds a fresh AdInfo from the MaxAd, stores it in currentAdInfo and updates networkName as
     * a side effect, so every callback changes what later show events report. With a null MaxAd,
     * only the unit id field is filled and networkName keeps its old value.
     */
    public AdInfo buildAdInfo(MaxAd maxAd) {
        currentAdInfo = new AdInfo();
        currentAdInfo.adType = AdInfo.AdType.interstitialAd;
        if (maxAd != null) {
            currentAdInfo.adUnitId = maxAd.getAdUnitId();
            currentAdInfo.networkName = maxAd.getNetworkName();
            networkName = maxAd.getNetworkName();
            currentAdInfo.networkPlacement = maxAd.getNetworkPlacement();
            // MAX uses -1 for unknown revenue; in that case the AdInfo keeps its default revenue.
            if (maxAd.getRevenue() != -1) {
                currentAdInfo.revenue = maxAd.getRevenue();
            }
            currentAdInfo.creativeInfo = AdCreativeHelper.getCreativeInfo(maxAd, creativeId);
            currentAdInfo.creativeId = maxAd.getCreativeId();
        } else {
            // Only the not-ready branch of showAd passes null here.
            currentAdInfo.adUnitId = adUnitId;
        }
        return currentAdInfo;
    }

    /**
     * Returns false until the first accepted loadAd creates the MAX instance.
     */
    public Boolean isReady() {
        if (maxInterstitialAd != null) {
            return maxInterstitialAd.isReady();
        }
        return false;
    }

    /**
     * defaultCount counts not-ready, not-loading shows in memory only. actionCount and readyCount
     * mirror the persisted s_ad_actionnum and s_ad_readynum values that showAd reads under
     * bxplan10 plans.
     */
    int defaultCount = 0;
    int actionCount = 0;
    int readyCount = 0;

    /**
     * The scene id is stored in sceneId and tags every later show, click and revenue event until
     * the next show replaces it.
     */
    public void showAd(String sceneId, Activity activity, AdInfo adInfo, AdListener2 adListener2, AdEventCallback adEventCallback) {
        this.activity = activity;
        this.adInfo = adInfo;
        this.showListener = adListener2;
        this.adReadyListener = adEventCallback;
        this.sceneId = sceneId;

        // In the bxplan10 plans, this manager steps aside whenever one of the other interstitial
        // managers already has an ad, and that one takes the show.
        if (abTestPlan.contains("bxplan10")) {

            // contains matches bxplan10a and bxplan10b alike. The other MAX manager is tried
            // before InterstitialAdManager, and a delegated show returns before any counting or
            // event here.
            if (MaxInterstitialManager.getInstance().isAdReady()) {
                MaxInterstitialManager.getInstance().show(sceneId, activity, adInfo, adListener2, adEventCallback);
                return;
            } else if (InterstitialAdManager.getInstance().isReady()) {
                InterstitialAdManager.getInstance().showAd(sceneId, activity, adInfo, adListener2, adEventCallback);
                return;
            }

            // Every show attempt that is not delegated adds one to the persisted action count,
            // whether or not an ad is ready.
            actionCount = PrefsStore.getInstance().getInt("s_ad_actionnum", 0) + 1;
            PrefsStore.getInstance().putInt("s_ad_actionnum", actionCount);
            readyCount = PrefsStore.getInstance().getInt("s_ad_readynum", 0);

        }

        // Ready branch: the ad is shown and the show events are sent with state ready.
        if (maxInterstitialAd != null && maxInterstitialAd.isReady()) {

            if (abTestPlan.contains("bxplan10")) {

                // Only shows that find an ad ready add to the persisted ready count, under the
                // same bxplan10 match.
                readyCount = PrefsStore.getInstance().getInt("s_ad_readynum", 0) + 1;
                PrefsStore.getInstance().putInt("s_ad_readynum", readyCount);
            }
            // Listeners are attached again before showing, so the display, click, hide and revenue
            // callbacks for this show come back to this instance.
            maxInterstitialAd.setListener(this);
            maxInterstitialAd.setRevenueListener(this);
            maxInterstitialAd.showAd();
            JSONObject object = new JSONObject();
            try {
                object.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
                object.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                object.put("s_ad_sceneid", sceneId);
                object.put("s_moudle_version", "12.3.1.2");
                object.put("s_ad_plan", "s_ad_plan_max");
                object.put("s_ad_ready", "ready");
                object.put("s_net_work", networkName);
                // The spread is read as high>low. Example: 3.2>1.5 gives highprice 3.2 and
                // lowprice 1.5; a string without > or with nothing after it adds neither field.
                String comparePricesResult = MaxAdManager.getInstance().getEcpmSpread();
                if (StringUtils.isNotEmpty(comparePricesResult) && comparePricesResult.contains(">")) {
                    String[] pricesSplit = comparePricesResult.split(">");
                    if (pricesSplit.length > 1) {
                        object.put("s_ad_lowprice", pricesSplit[1]);
                        object.put("s_ad_highprice", pricesSplit[0]);
                    }
                }
                // Here loadDuration is the elapsed time of the load that produced this ad, as
                // computed in onAdLoaded.
                object.put("s_ad_loadingtime", loadDuration);
                PrefsStore.getInstance().setExtraTag(CountryUtil.getNetworkState(activity));
                object.put("s_network_state", PrefsStore.getInstance().getExtraTag());
                object.put("s_ad_loadnum", "plan3");
                object.put("s_ad_userway", PrefsStore.getInstance().getString2("s_ad_numway", "n"));
                // The shared counter in MaxAdManager grows on every showAd that is not delegated,
                // in both branches.
                MaxAdManager.getInstance().interstitialShowTimes += 1;
                object.put("s_ad_show_times", MaxAdManager.getInstance().interstitialShowTimes);
                // Counts this ready ad plus each other source that is ready, so the value is
                // between 1 and 4.
                object.put("s_ad_cache_num", countCachedAds());
                GlDataManager.thinking.eventTracking("s_ad_show_action", object);
                trackShowReady("ready");
                trackShowStart();
            } catch (JSONException ex) {
            }
        } else {
            JSONObject object;
            // A show that finds no ad ready drops the pending retry task. A load still in flight
            // keeps its timeout, so the loading flag is still cleared after 65 s.
            if (!loading) {
                cancelLoadTimeout();
            }
            if (retryTask != null) {
                mainHandler.removeCallbacks(retryTask);
                retryTask = null;
            }

            // The listener gets the failure with an AdInfo that holds only the unit id.
            if (showListener != null) {
                showListener.onInterstitialAdShowError(buildAdInfo(null), "max interstitial ad not ready!");
            }
            object = new JSONObject();
            try {
                object.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
                object.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                object.put("s_moudle_version", "12.3.1.2");
                object.put("s_ad_sceneid", sceneId);
                PrefsStore.getInstance().setExtraTag(CountryUtil.getNetworkState(activity));
                object.put("s_network_state", PrefsStore.getInstance().getExtraTag());

                // While a load is in flight, the event reports loading and the time since that
                // load started.
                if (loading) {
                    object.put("s_ad_ready", "loading");
                    object.put("s_ad_loadingtime", System.currentTimeMillis() - loadStartTime);
                } else {
                    object.put("s_ad_ready", "default");
                    // Number of show attempts that found no loaded ad
                    defaultCount++;
                    // Example: the fourth such show sends s_ad_default 4, and the first three send
                    // none. Nothing here resets the count.
                    if (defaultCount > 3) {
                        object.put("s_ad_default", defaultCount);
                    }

                    // Time since the last load began; before any load, lastLoadTime is 0 and the
                    // value is the current epoch time.
                    object.put("s_ad_loadingtime", System.currentTimeMillis() - lastLoadTime);
                    object.put("s_ad_msg", lastErrorMessage);
                    object.put("s_ad_loadplan", "plan3");
                }
                MaxAdManager.getInstance().interstitialShowTimes += 1;
                object.put("s_ad_show_times", MaxAdManager.getInstance().interstitialShowTimes);
                object.put("s_ad_plan", "s_ad_plan_max");
                object.put("s_net_work", networkName);
                object.put("s_ad_userway", PrefsStore.getInstance().getString2("s_ad_numway", "n"));
                GlDataManager.thinking.eventTracking("s_ad_show_action", object);
                trackShowReady("load_default");
                trackShowStart();
            } catch (JSONException ex) {
            }

            // This check runs only when a show finds no ad ready and the action count has reached
            // 5. Example: 5 actions with 2 ready shows sets s_ad_numway to s_ad1005_A, and both
            // counters restart at 0.
            if (abTestPlan.equals("bxplan10a") && actionCount >= 5) {
                // With 3 or more ready shows the stored way is left unchanged, but the counters
                // below still restart at 0.
                if (readyCount < 3) {
                    PrefsStore.getInstance().putString2("s_ad_numway", "s_ad1005_A");
                }

                PrefsStore.getInstance().putInt("s_ad_actionnum", 0);
                PrefsStore.getInstance().putInt("s_ad_readynum", 0);
            }
            // Example: 10 actions with 7 or more ready shows sets s_ad_numway back to n, and both
            // counters restart at 0. As above, a count past 10 is checked on the next such show.
            if (abTestPlan.equals("bxplan10b") && actionCount >= 10) {
                // With fewer than 7 ready shows the stored way stays as it is, and the counters
                // still restart.
                if (readyCount >= 7) {
                    PrefsStore.getInstance().putString2("s_ad_numway", "n");
                }

                PrefsStore.getInstance().putInt("s_ad_actionnum", 0);
                PrefsStore.getInstance().putInt("s_ad_readynum", 0);

            }


        }
    }

    /**
     * Network name of the last non-null MaxAd seen by buildAdInfo; sent in show and action events.
     */
    String networkName = "";


    /**
     * Last activity passed to loadAd or showAd; onAdRevenuePaid uses it to read the country code.
     */
    public Activity activity = null;

    /**
     * Cancels any pending timeout first, so at most one timeout task is queued on the main handler
     * at a time.
     */
    public void startLoadTimeout() {
        cancelLoadTimeout();
        // The timeout is 65 s, or 65000 ms. When it fires, the listener gets a failure and the
        // loading flag is cleared so the next loadAd is not rejected as loading. A MAX result
        // that arrives later is still handled by the callbacks.
        long timeout = TimeUnit.SECONDS.toMillis(65L);
        loadTimeoutTask = new Runnable() {

            @Override
            public void run() {
                // Clearing the field stops a later cancelLoadTimeout from trying to remove a task
                // that has already run.
                mainHandler.removeCallbacks(loadTimeoutTask);
                loadTimeoutTask = null;
                if (loadListener != null) {

                    loadListener.onInterstitialLoadFail(adUnitId, "jsdk=10041 max request timeout!!! time is 65s");
                }

                // The flag is cleared after the listener call, so a loadAd issued from inside that
                // listener is still rejected as loading.
                loading = false;
                loadStartTime = 0;


                    // The timeout is logged only as a load fail test with the unit id. Unlike a
                    // MAX failure, it sends no load-end event and leaves noFillCount unchanged.
                    JSONObject object = new JSONObject();
                    try {
                        object.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                    } catch (Exception ignored) {
                    }
                    trackLoadFailTest(object, "jsdk=10041 max request timeout!!! time is 65s");

            }
        };
        mainHandler.postDelayed(loadTimeoutTask, timeout);
    }

    /**
     * Does nothing when no timeout is pending, so any path may call it.
     */
    public void cancelLoadTimeout() {
        if (loadTimeoutTask != null) {
            mainHandler.removeCallbacks(loadTimeoutTask);
            loadTimeoutTask = null;
        }
    }

    /**
     * Revenue per thousand impressions of the last built AdInfo. Example: revenue 0.0025 gives
     * 2.5. Returns 0.0 before any AdInfo has been built.
     */
    public double getPriceValue() {
        return currentAdInfo == null ? 0.0d : currentAdInfo.revenue * 1000.0d;
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        // A success restarts all failure tracking: the loading flag, the retry count, both error
        // counters, the last error message and the pending timeout.
        loading = false;
        loadStartTime = 0;
        retryCount = 0;
        applovinErrorCount = 0;
        lastErrorMessage = "";
        noFillCount = 0;
        cancelLoadTimeout();
        AdInfo info = buildAdInfo(maxAd);
        // loadDuration holds the load start timestamp, set in loadAd, and becomes the elapsed
        // time here. Example: start 1000, loaded at 4200, gives 3200 ms, with or without a load
        // listener.
        loadDuration = System.currentTimeMillis() - loadDuration;
        if (loadListener != null) {
            // The entry is added only when a load listener is set; a load without one adds nothing
            // to MaxAdManager.adUnitList.
            MaxAdManager.adUnitList.add("adunit3");
            loadListener.onInterstitialLoadSuccess(info);
        }
        // adReadyListener is told about every successful load, with the AdInfo built from the
        // loaded MaxAd.
        if (adReadyListener != null) {
            adReadyListener.adReadyNotify(info);
        }
        JSONObject object = new JSONObject();
        try {
            object.put("s_moudle_version", "12.3.1.2");
            object.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            object.put(PeDataSDKEvent.S_AD_Key_AdSource, maxAd.getNetworkName());
            object.put(PeDataSDKEvent.S_AD_Key_AdUnit, maxAd.getAdUnitId());
            object.put(PeDataSDKEvent.S_AD_Key_CreateId, maxAd.getCreativeId());
            object.put(PeDataSDKEvent.S_AD_Key_AdReviewId, maxAd.getAdReviewCreativeId());
            object.put("s_ad_plan", "s_ad_plan_max");
            GlDataManager.thinking.eventTracking("s_ad_load_success", object);
            trackLoadSuccessEnd(maxAd);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the loading flag and the timeout, updates the no-fill and applovin error counters,
     * tells the listener, and sends both failure events.
     */
    @Override
    public void onAdLoadFailed(String unitId, MaxError maxError) {
        loading = false;
        loadStartTime = 0;
        // 204 is the MAX no-fill code. Example: failures 204, 204 and then any other code leave
        // noFillCount at 0, so only an unbroken run of three counts.
        if (maxError.getCode() == 204) {
            noFillCount++;
        } else {
            noFillCount = 0;
        }
        cancelLoadTimeout();
        if (loadListener != null) {
            loadListener.onInterstitialLoadFail(unitId, maxError.getMessage());
        }
        // Example: two messages in a row containing ms.applovin.com report 1, then 2; a different
        // message resets the count to 0.
        if (maxError.getMessage().contains("ms.applovin.com")) {
            applovinErrorCount++;
        } else {
            applovinErrorCount = 0;
        }
        JSONObject object = new JSONObject();
        try {

            object.put("s_ad_load_fail_num_test", String.valueOf(applovinErrorCount));
            object.put(PeDataSDKEvent.S_AD_Key_AdUnit, unitId);

            // Kept for the next not-ready show, which sends it as s_ad_msg.
            lastErrorMessage = maxError.getMessage();
            trackLoadFailTest(object, lastErrorMessage);
            trackLoadFailEnd(maxError);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // The block starts here: lastFailTime marks the third consecutive no-fill, and loadAd
        // measures its 30-minute wait from this timestamp.
        if (noFillCount >= 3) {
            retryCount = 0;
            lastFailTime = System.currentTimeMillis();
        }
    }

    /**
     * Starts a MAX load unless the ad is already ready, a load is running, or the no-fill block is
     * active; each refusal reaches the listener and a fail test event. Every call first replaces
     * adInfo, activity, the unit id, the listeners and abTestPlan, even when the load is refused.
     */
    public void loadAd(Activity activity, AdInfo adInfo, InterstitialLoadListener interstitialLoadListener, AdEventCallback adEventCallback) {
        this.adInfo = adInfo;
        this.activity = activity;
        // The unit id comes from the comma-separated config value via MaxAdManager.splitPart with
        // index 3; onAdClicked can rewrite that config value.
        this.adUnitId = MaxAdManager.splitPart(adInfo.interstitialConfig.options.adUnitId, ",", 3);
        this.loadListener = interstitialLoadListener;
        this.adReadyListener = adEventCallback;
        // abTestPlan is read only here, so showAd uses the plan from the latest loadAd, or n
        // before any load.
        this.abTestPlan = PrefsStore.getInstance().getAbTestValue();

        // A ready ad counts as success: the listener gets adInfo as passed in, not an AdInfo built
        // from the loaded ad, and nothing is reloaded.
        if (isReady()) {
            if (interstitialLoadListener != null) {
                interstitialLoadListener.onInterstitialLoadSuccess(this.adInfo);
            }
            JSONObject object = new JSONObject();
            try {
                object.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            trackLoadFailTest(object, "jsdk=10011 max interstitial ad is ready, not to reload");
            return;
        } else if (this.loading) {
            if (interstitialLoadListener != null) {
                interstitialLoadListener.onInterstitialLoadFail(adUnitId, "jsdk=10031 max interstitial ad is loading, this call to load is invalid");
            }
            JSONObject loadingObject = new JSONObject();
            try {
                loadingObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            trackLoadFailTest(loadingObject, "jsdk=10031 max interstitial ad is loading, this call to load is invalid");
            return;
        } else if (System.currentTimeMillis() - this.lastFailTime >= 1800000L && noFillCount < 3) {
            // Loads are blocked for 30 minutes after three consecutive no-fills
            if (retryTask != null) {
                // Any pending retry task is removed from the main handler, and retryCount is
                // reset, before the new load starts.
                mainHandler.removeCallbacks(retryTask);
                retryTask = null;
                retryCount = 0;
            }
            // The MAX instance is bound to the unit id and activity of the call that creates it;
            // later calls keep it unless needRecreate is set.
            if (maxInterstitialAd == null) {
                maxInterstitialAd = new MaxInterstitialAd(adUnitId, activity);
            } else {
                // The old instance is destroyed before the new one is made, and the flag is
                // cleared so that each setting causes one recreation.
                if (this.adInfo.interstitialConfig.options.needRecreate){
                    maxInterstitialAd.destroy();
                    maxInterstitialAd = new MaxInterstitialAd(adUnitId, activity);
                    this.adInfo.interstitialConfig.options.needRecreate = false;
                }
            }
            // Listeners are attached on every accepted load, including to a newly created
            // instance.
            maxInterstitialAd.setListener(this);
            maxInterstitialAd.setRevenueListener(this);
            maxInterstitialAd.setAdReviewListener(this);

            // All three timestamps get the same start time; onAdLoaded turns loadDuration into an
            // elapsed time.
            this.loading = true;
            this.loadStartTime = System.currentTimeMillis();
            this.lastLoadTime = System.currentTimeMillis();
            this.loadDuration = System.currentTimeMillis();

            // Sent before retryCount is reset below, so the request event carries the value from
            // before this load.
            trackRequest();

            // The timeout is armed before the load call, so its 65 s covers the Amazon wait as
            // well as the MAX request.
            startLoadTimeout();

            this.retryCount = 0;
            // Clearing lastFailTime ends any block; noFillCount keeps its value until the next
            // result arrives.
            this.lastFailTime = 0;



            // directLoad selects a direct MAX load. The other branch asks Amazon for a bid first.
            if (directLoad){
                maxInterstitialAd.loadAd();
            }else {
                loadAmazonBid(activity);
                // Reset right after the Amazon path starts, so the next load goes straight to MAX
                // unless directLoad is set to false again.
                directLoad = true;
            }



            return;
        } else {
            if (interstitialLoadListener != null) {
                interstitialLoadListener.onInterstitialLoadFail(adUnitId, "jsdk=10021 the user receives Max without filling for three consecutive times, the next valid request needs to wait 30 minutes!");
            }
            JSONObject blockedObject = new JSONObject();
            try {
                blockedObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            trackLoadFailTest(blockedObject, "jsdk=10021 the user receives Max without filling for three consecutive times, the next valid request needs to wait 30 minutes!");
            // After this reset, the block depends only on the 30-minute time check.
            this.noFillCount = 0;
        }
    }


    /**
     * Starts as default and is replaced by each showAd; load-start and click events use whatever
     * value it holds.
     */
    public String sceneId = "default";

    /**
     * Stays n until the first loadAd reads the stored A/B value.
     */
    public String abTestPlan = "n";
    public int defaultRank = 9999;


    /**
     * Only reports: the listener gets the MAX error message and a show fail event is sent, with no
     * change to load state or counters.
     */
    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        AdInfo info = buildAdInfo(maxAd);
        if (showListener != null) {
            showListener.onInterstitialAdShowError(info, maxError.getMessage());
        }

        JSONObject object = new JSONObject();
        try {
            object.put("s_moudle_version", "12.3.1.2");
            object.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            object.put(PeDataSDKEvent.S_AD_Key_AdSource, maxAd.getNetworkName());
            object.put(PeDataSDKEvent.S_AD_Key_AdUnit, maxAd.getAdUnitId());
            object.put(PeDataSDKEvent.S_AD_Key_CreateId, maxAd.getCreativeId());
            object.put(PeDataSDKEvent.S_AD_Key_AdReviewId, maxAd.getAdReviewCreativeId());
            object.put("s_ad_msg", maxError.getMessage());
            object.put("s_ad_plan", "s_ad_plan_max");
            object.put("s_ad_sceneid", sceneId);
            GlDataManager.thinking.eventTracking("s_ad_show_fail", object);
        } catch (JSONException ignored) {
        }
    }

    /**
     * The listener gets the success with an AdInfo built from the displayed ad, which also
     * refreshes networkName and currentAdInfo.
     */
    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        AdInfo info = buildAdInfo(maxAd);

        if (showListener != null) {
            showListener.onInterstitialAdShowSuccess(info);

        }
        JSONObject object = new JSONObject();
        try {
            object.put("s_moudle_version", "12.3.1.2");
            object.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            object.put(PeDataSDKEvent.S_AD_Key_AdSource, maxAd.getNetworkName());
            object.put(PeDataSDKEvent.S_AD_Key_AdUnit, maxAd.getAdUnitId());
            object.put(PeDataSDKEvent.S_AD_Key_CreateId, maxAd.getCreativeId());
            object.put(PeDataSDKEvent.S_AD_Key_AdReviewId, maxAd.getAdReviewCreativeId());
            object.put("s_ad_plan", "s_ad_plan_max");
            object.put("s_ad_sceneid", sceneId);
            GlDataManager.thinking.eventTracking("s_ad_show_success", object);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }



    /**
     * On close, the listener is told first, then the show-end event reports the time since showAd
     * called trackShowStart.
     */
    @Override
    public void onAdHidden(MaxAd maxAd) {
        AdInfo info = buildAdInfo(maxAd);
        if (showListener != null) {
            showListener.onInterstitialAdClosed(info);
        }
        trackShowEnd();
    }

    /**
     * Sends two click events, the thinking one and then trackAdClick, inside one try, so a JSON
     * error in the first skips the second.
     */
    @Override
    public void onAdClicked(MaxAd maxAd) {
        AdInfo info = buildAdInfo(maxAd);
        if (showListener != null) {
            showListener.onInterstitialAdClicked(info);
        }


        JSONObject object = new JSONObject();
        try {
            object.put("s_moudle_version", "12.3.1.2");
            object.put("s_ad_plan", "s_ad_plan_max");
            object.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            object.put(PeDataSDKEvent.S_AD_Key_AdSource, maxAd.getNetworkName());
            object.put(PeDataSDKEvent.S_AD_Key_AdUnit, maxAd.getAdUnitId());
            object.put(PeDataSDKEvent.S_AD_Key_CreateId, maxAd.getCreativeId());
            object.put(PeDataSDKEvent.S_AD_Key_AdReviewId, maxAd.getAdReviewCreativeId());

            object.put("s_ad_plan", "s_ad_plan_max");

            object.put("s_ad_sceneid", sceneId);

            GlDataManager.thinking.eventTracking("s_ad_click", object);

            trackAdClick(maxAd);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // After an AdMob click, switch to the fallback ad unit ids
        if (maxAd.getNetworkName().contains("AdMob")) {
            // This rewrites the shared config, so the next loadAd picks its unit id from the
            // fallback list. The existing MAX instance keeps its old unit until it is recreated. A
            // null fallback leaves the list unchanged.
            String fallback = adInfo.interstitialConfig.options.backupAdUnitId;
            if (fallback != null) {
                adInfo.interstitialConfig.options.adUnitId = fallback;
            }
        }
    }

    /**
     * adReadyListener gets the revenue AdInfo before any reporting. Revenue of -1 skips all three
     * reporters. One try wraps them in order, thinking, then trackImpressionRevenue, then
     * appsflyer, so an exception silently stops the later ones.
     */
    @Override
    public void onAdRevenuePaid(MaxAd maxAd) {
        AdInfo info = buildAdInfo(maxAd);
        if (adReadyListener != null) {
            adReadyListener.adRevenue(info);
        }

        try {
            // EN is sent when no activity has been set; otherwise the country code comes from the
            // AppLovin SDK configuration.
            String countryCode = "EN";
            if (activity != null) {
                countryCode = AppLovinSdk.getInstance(activity).getConfiguration().getCountryCode();
            }
            if (maxAd.getRevenue() != -1) {

                GlDataManager.thinking.adRevenue("appLovin_sdk_ad_revenue", maxAd.getRevenue(), countryCode, maxAd.getNetworkName(), maxAd.getAdUnitId(), maxAd.getFormat().getLabel(), maxAd.getNetworkPlacement(), maxAd.getCreativeId(), AdCreativeHelper.getCreativeInfo(maxAd, creativeId));
                trackImpressionRevenue(maxAd);

                Map<String, String> map = new HashMap<>();
                map.put("country", countryCode);
                // ecpm_payload is the revenue times 1000, as a string. Example: 0.0025 gives 2.5.
                map.put("ecpm_payload", String.valueOf(maxAd.getRevenue() * 1000.0d));
                map.put("ad_plan", "max");
                GlDataManager.appsflyer.adRevenue(map, maxAd.getNetworkName(), maxAd.getRevenue());
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreativeIdGenerated(String generatedCreativeId, MaxAd maxAd) {
        creativeId = generatedCreativeId;
    }

}
