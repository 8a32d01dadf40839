/*
 * Loads, shows and reports one MAX interstitial ad unit for the whole process through a lazily
 * created singleton. loadAd first checks three guards (ad already ready, load in flight, no-fill
 * cooldown). It then creates or reuses the MaxInterstitialAd, arms a 65-second timeout on a
 * main-thread handler, and starts the load either directly or after an Amazon bid. The instance
 * registers itself as the ad's load, revenue and review listener, so the SDK callbacks clear the
 * loading state, update failure counters and forward results to the caller's listeners. showAd
 * either displays the cached ad or reports why it could not, and under bxplan10 plans keeps
 * persisted counters that can switch a stored numway setting.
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
import mediation.max.MaxAdManager;
import creative.AdCreativeHelper;
import app.core.CountryUtil;
import app.core.DeviceEnvironment;
import app.core.PrefsStore;
import app.core.StringUtils;
import app.core.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The singleton's state is shared by loadAd, showAd, the SDK callbacks and the timeout runnable.
 * Each load or show call replaces activity, currentAdInfo and the listeners, so callbacks report
 * to whoever called most recently.
 */
public class InterstitialAdManager implements MaxAdListener, MaxAdRevenueListener, MaxAdReviewListener {

    private static final String LOG_TAG = "b";
    /**
     * Created on the first loadAd and reused afterwards, replaced only when the config's
     * needRecreate flag is set; until it exists, isReady returns false and applyPriceExtras does
     * nothing.
     */
    private MaxInterstitialAd maxInterstitialAd;
    private AdListener2 listener;
    private InterstitialLoadListener loadListener;
    private AdEventCallback adReadyListener;
    private Handler mainHandler;

    /**
     * Reported as s_ad_retry_num by trackRequest and reset to zero by loadAd, by each successful
     * load and by the third consecutive no-fill.
     */
    private int retryCount = 0;
    public Activity activity = null;
    /**
     * Counts consecutive no-fill (error 204) failures; any other error or a success resets it, and
     * reaching 3 starts the cooldown checked in loadAd.
     */
    private int noFillCount = 0;
    /**
     * Time of the third consecutive no-fill in epoch milliseconds, or 0 when no cooldown applies;
     * loadAd refuses to load until 30 minutes have passed since it.
     */
    private long lastFailTime = 0;
    /**
     * Any task held here is removed from mainHandler and cleared by loadAd and by the not-ready
     * show path.
     */
    private Runnable pendingTask = null;
    /**
     * The single pending load timeout; startLoadTimeout replaces it and cancelLoadTimeout removes
     * it.
     */
    private Runnable timeoutTask = null;
    /**
     * True from the start of a load until onAdLoaded, onAdLoadFailed or the timeout runnable
     * clears it; while true, loadAd rejects further loads.
     */
    Boolean isLoading = false;
    /**
     * Start of the current load, zeroed when it ends, so the not-ready show path can report how
     * long a load in flight has been running.
     */
    long loadStartTime = 0;
    /**
     * Start of the last load request; unlike loadStartTime it is not cleared when the load ends,
     * so it measures time since that request.
     */
    long requestStartTime = 0;
    long showStartTime = 0;
    /**
     * Holds a start timestamp while loading and becomes a duration in onAdLoaded, which showAd
     * then reports as s_ad_loadingtime.
     */
    long loadLatency = 0;
    /**
     * Message of the last SDK load failure, cleared on success and reported by the not-ready show
     * path.
     */
    String lastErrorMsg = "";
    /**
     * Counts consecutive load failures whose message contains ms.applovin.com, sent with each
     * failure event.
     */
    private int applovinErrorCount = 0;
    public AdInfo currentAdInfo;
    public String adUnitId;
    /**
     * Set by onCreativeIdGenerated and passed to AdCreativeHelper; stays empty until the SDK
     * reports one.
     */
    private String creativeId = "";
    /**
     * The AdInfo built most recently by buildAdInfo; getLastEcpm reads its revenue.
     */
    AdInfo lastAdInfo;

    /**
     * When true, loadAd starts the MAX load at once; when false, the next load first requests an
     * Amazon bid, after which the flag returns to true.
     */
    private boolean directLoad = true;

    /**
     * Counts not-ready shows with no load in flight; this class never resets it, so s_ad_default
     * appears from the fourth such show onward.
     */
    int defaultCount = 0;
    /**
     * actionNum and readyNum mirror the persisted s_ad_actionnum and s_ad_readynum counters used
     * by the bxplan10 logic in showAd.
     */
    int actionNum = 0;
    int readyNum = 0;

    public int defaultPriority = 9999;

    /**
     * Refreshed from PrefsStore's A/B test value on every loadAd, so a showAd before the first
     * load sees "n".
     */
    public String planType = "n";

    int showCount = 0;

    /**
     * Scene of the most recent showAd, attached to show, click and revenue events.
     */
    public String sceneId = "default";

    /**
     * The instance is built on the first call, because the nested holder class is only initialized
     * then, and the JVM runs that initialization once.
     */
    public static InterstitialAdManager getInstance() {
        return SingletonHolder.getInstance();
    }

    private abstract static class SingletonHolder {
        private static InterstitialAdManager instance = new InterstitialAdManager();

        static InterstitialAdManager getInstance() {
            return instance;
        }
    }

    /**
     * On a secondary process whose current thread has no Looper, one is prepared; the Handler is
     * always bound to the main looper, so the load timeout runs on the main thread.
     */
    private InterstitialAdManager() {
        if (!DeviceEnvironment.isMainProcess() && Looper.myLooper() == null) {
            Looper.prepare();
        }
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Reads currentAdInfo, which loadAd sets before reaching trackRequest; any exception,
     * including one from a null currentAdInfo, is only printed.
     */
    public void trackLoadStart() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("s_moudle_version", "12.3.1.2");
            obj.put("s_ad_plan", "s_ad_plan_max");
            obj.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            obj.put(PeDataSDKEvent.HS_AD_NETWORK, currentAdInfo.networkName);
            obj.put(PeDataSDKEvent.HS_AD_PLACEMENT, currentAdInfo.networkPlacement);
            obj.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            obj.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            obj.put("ad_adunit_rprm", PrefsStore.getInstance().ownerId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_START, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the request test event carrying retryCount as it stood before loadAd zeroes it, then
     * chains to trackLoadStart; a JSONException silently skips both.
     */
    public void trackRequest() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("s_moudle_version", "12.3.1.2");
            obj.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            obj.put("s_ad_plan", "s_ad_plan_max");
            obj.put("s_ad_retry_num", retryCount);
            GlDataManager.thinking.eventTracking("s_ad_request_test", obj);
            trackLoadStart();
        } catch (JSONException e) {
        }
    }

    /**
     * Reports a successful load end with the ad's request and waterfall latency, using -1 when
     * there is no waterfall. A null segment list is sent as "n", and PrefsStore.putSegments adds
     * its own fields to the same object before the latencies.
     */
    private void trackLoadEndSuccess(MaxAd ad) {
        JSONObject obj = new JSONObject();
        try {
            List<String> list=PrefsStore.getInstance().getSegments();
            obj.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            obj.put(PeDataSDKEvent.HS_AD_PLAN, PeDataSDKEvent.AD_PLAN_MAX);
            obj.put(PeDataSDKEvent.HS_AD_LOAD_STATUS, 1);
            obj.put(PeDataSDKEvent.HS_AD_UNIT_ID, ad.getAdUnitId());
            obj.put(PeDataSDKEvent.HS_AD_KEYWORD, list ==null ?"n":list.toString());
            PrefsStore.getInstance().putSegments(obj);
            obj.put(PeDataSDKEvent.HS_AD_REQUEST_LATENCY, ad.getRequestLatencyMillis());
            obj.put(PeDataSDKEvent.HS_AD_WATERFALL_LATENCY, ad.getWaterfall() == null ? -1 : ad.getWaterfall().getLatencyMillis());
            obj.put("ad_adunit_rprm", PrefsStore.getInstance().ownerId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_END, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors trackLoadEndSuccess with status 0; latencies come from the MaxError, and the unit id
     * comes from the field because a failed load has no MaxAd.
     */
    private void trackLoadEndFailed(MaxError errorInfo) {
        JSONObject obj = new JSONObject();
        try {
            List<String> list=PrefsStore.getInstance().getSegments();
            obj.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            obj.put(PeDataSDKEvent.HS_AD_PLAN, PeDataSDKEvent.AD_PLAN_MAX);
            obj.put(PeDataSDKEvent.HS_AD_LOAD_STATUS, 0);
            obj.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            obj.put(PeDataSDKEvent.HS_AD_KEYWORD, list ==null ?"n":list.toString());
            PrefsStore.getInstance().putSegments(obj);
            obj.put(PeDataSDKEvent.HS_AD_REQUEST_LATENCY, errorInfo.getRequestLatencyMillis());
            obj.put(PeDataSDKEvent.HS_AD_WATERFALL_LATENCY, errorInfo.getWaterfall() == null ? -1 : errorInfo.getWaterfall().getLatencyMillis());
            obj.put("ad_adunit_rprm", PrefsStore.getInstance().ownerId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_END, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The ready flag is 1 only for the exact string "ready"; showAd passes "loading or default" on
     * its other path. The network name comes from the field set by the latest buildAdInfo.
     */
    private void trackShowReady(String ready) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            obj.put(PeDataSDKEvent.HS_AD_NETWORK, networkName);
            obj.put(PeDataSDKEvent.HS_AD_PLACEMENT, currentAdInfo.networkPlacement);
            obj.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            obj.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            obj.put(PeDataSDKEvent.HS_AD_IS_READY, "ready".equals(ready) ? 1 : 0); //ready=1, otherwise 0
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_READY, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * showStartTime is recorded before the event is built, so trackShowEnd can measure display
     * time even if this event fails.
     */
    private void trackShowStart() {
        showStartTime = System.currentTimeMillis();
        JSONObject obj = new JSONObject();
        try {
            obj.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            obj.put(PeDataSDKEvent.HS_AD_NETWORK, networkName);
            obj.put(PeDataSDKEvent.HS_AD_PLACEMENT, currentAdInfo.networkPlacement);
            obj.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            obj.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_START, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show time is now minus showStartTime: a show started at 10,000 ms and closed at 25,500 ms
     * reports 15,500. showStartTime is zeroed only after the event has been sent.
     */
    private void trackShowEnd() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(PeDataSDKEvent.HS_AD_SHOW_TIME, System.currentTimeMillis() - showStartTime);
            obj.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            obj.put(PeDataSDKEvent.HS_AD_NETWORK, currentAdInfo.networkName);
            obj.put(PeDataSDKEvent.HS_AD_PLACEMENT, currentAdInfo.networkPlacement);
            obj.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            obj.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            obj.put(PeDataSDKEvent.HS_AD_END_TYPE, "close");
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_END, obj);
            showStartTime = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh AdInfo on every call and stores it in lastAdInfo, replacing the one
     * getLastEcpm reads. With a MaxAd it copies unit, network, placement, creative data and
     * revenue (skipping -1) and updates networkName. With null only the unit id from the field is
     * set.
     */
    public AdInfo buildAdInfo(MaxAd ad) {
        AdInfo info = new AdInfo();
        lastAdInfo = info;
        info.adType = AdInfo.AdType.interstitialAd;
        if (ad != null) {
            info.adUnitId = ad.getAdUnitId();
            lastAdInfo.networkName = ad.getNetworkName();
            networkName = ad.getNetworkName();
            lastAdInfo.networkPlacement = ad.getNetworkPlacement();
            if (ad.getRevenue() != -1) {
                lastAdInfo.revenue = ad.getRevenue();
            }
            lastAdInfo.creativeInfo = AdCreativeHelper.getCreativeInfo(ad, creativeId);
            lastAdInfo.creativeId = ad.getCreativeId();
        } else {
            info.adUnitId = adUnitId;
        }
        return lastAdInfo;
    }

    /**
     * Only positive values are passed as the two string extra parameters, so 0 or a negative value
     * leaves that bound unset; nothing happens before the first loadAd creates the ad.
     */
    public void applyPriceExtras(double priceCeil, double priceFloor) {
        if (maxInterstitialAd != null) {
            if (priceCeil > 0) {
                maxInterstitialAd.setExtraParameter("mCv4b", String.valueOf(priceCeil));
            }
            if (priceFloor > 0) {
                maxInterstitialAd.setExtraParameter("jC7Fp", String.valueOf(priceFloor));
            }
        }
    }

    /**
     * Converts per-impression revenue to eCPM, so revenue 0.0025 gives 2.5; returns 0.0 before any
     * AdInfo has been built.
     */
    public double getLastEcpm() {
        if (lastAdInfo == null) {
            return 0.0;
        }
        return lastAdInfo.revenue * 1000;
    }

    /**
     * False until loadAd has created the ad object; after that it defers to the SDK's own
     * readiness check.
     */
    public Boolean isReady() {
        if (maxInterstitialAd != null) {
            return maxInterstitialAd.isReady();
        }
        else {
            return false;
        }
    }

    /**
     * Network of the most recently built AdInfo, updated only when buildAdInfo receives a MaxAd.
     */
    String networkName = "";
    /**
     * Caller state is stored before any guard, so even a rejected call replaces the listeners and
     * activity that later callbacks use.
     */
    public void loadAd(Activity activity, AdInfo info, InterstitialLoadListener listener, AdEventCallback adEventCallback) {
        this.currentAdInfo = info;
        this.activity = activity;
        // The unit id is the piece MaxAdManager.splitPart returns for the configured value with
        // separator "," and index 1; every event and the ad object use it.
        adUnitId= MaxAdManager.splitPart(info.interstitialConfig.options.adUnitId,",",1);
        this.loadListener = listener;
        this.adReadyListener = adEventCallback;
        planType = PrefsStore.getInstance().getAbTestValue(); //get plan type
        // An already ready ad is reported to the load listener as a success, while the event still
        // goes to the load-fail test channel with code 10011, and no new load starts.
        if (isReady()) {
            if (loadListener != null) {
                loadListener.onInterstitialLoadSuccess(currentAdInfo);
            }
            JSONObject obj = new JSONObject();
            try {
                obj.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendLoadFailEvent(obj, "jsdk=10011 max interstitial ad is ready, not to reload");
            return;
        }

        // A second call during a load fails at once with code 10031 and leaves the running load
        // and its timeout untouched.
        if (isLoading) {
            if (loadListener != null) {
                loadListener.onInterstitialLoadFail(adUnitId, "jsdk=10031 max interstitial ad is loading, this call to load is invalid");
            }
            JSONObject obj = new JSONObject();
            try {
                obj.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendLoadFailEvent(obj, "jsdk=10031 max interstitial ad is loading, this call to load is invalid");
            return;
        }

        // After three 204 failures in a row, onAdLoadFailed stamps lastFailTime, so every call in
        // the next 30 minutes lands here. The first such call also resets noFillCount. Once 30
        // minutes have passed, both checks are false, the load proceeds, and lastFailTime is
        // cleared below.
        if (System.currentTimeMillis() - lastFailTime < 30 * 60 * 1000 || noFillCount >= 3) {
            if (loadListener != null) {
                loadListener.onInterstitialLoadFail(adUnitId, "jsdk=10021 the user receives Max without filling for three consecutive times, the next valid request needs to wait 30 minutes!");
            }
            JSONObject obj = new JSONObject();
            try {
                obj.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendLoadFailEvent(obj, "jsdk=10021 the user receives Max without filling for three consecutive times, the next valid request needs to wait 30 minutes!");
            noFillCount = 0;
            return;
        }

        // needRecreate is consumed here: the old ad is destroyed, a new one built for the current
        // unit and activity, and the flag cleared so later loads reuse the new object.
        if (maxInterstitialAd == null) {
            maxInterstitialAd = new MaxInterstitialAd(adUnitId, activity);
        } else if (currentAdInfo.interstitialConfig.options.needRecreate) {
            maxInterstitialAd.destroy();
            maxInterstitialAd = new MaxInterstitialAd(adUnitId, activity);
            currentAdInfo.interstitialConfig.options.needRecreate = false;
        }
        // Listeners are set on every load because a newly built ad has none from this class;
        // without them the load, revenue and review callbacks would not reach this instance.
        maxInterstitialAd.setListener(this);
        maxInterstitialAd.setRevenueListener(this);
        maxInterstitialAd.setAdReviewListener(this);
        // All three timestamps start together; loadLatency becomes a duration on success, while
        // the other two measure elapsed time in the not-ready show path.
        isLoading = true;
        loadStartTime = System.currentTimeMillis();
        requestStartTime = System.currentTimeMillis();
        loadLatency = System.currentTimeMillis();
        // Runs before retryCount is zeroed below, so the event carries the count left from the
        // previous cycle.
        trackRequest();
        if (pendingTask != null) {
            mainHandler.removeCallbacks(pendingTask);
            pendingTask = null;
            retryCount = 0;
        }
        // The timeout is armed before the load starts, so a result arriving at any point finds it
        // set and cancels it.
        startLoadTimeout();
        retryCount = 0;
        lastFailTime = 0;

        // With directLoad false, one load goes through the Amazon bid and the flag is restored at
        // once, so later loads go straight to MAX unless the flag is cleared again.
        if (directLoad) {
            maxInterstitialAd.loadAd();
        }else {
            requestAmazonBid(activity);
            directLoad = true;
        }

    }

    /**
     * Requests an Amazon interstitial and video bid for MAX, then starts the MAX load with either
     * the bid response or the bid error attached as a local extra parameter. A 7-second fallback
     * starts a plain load if neither callback has set loadStarted by then.
     */
    private void requestAmazonBid(Activity activity) {
        DTBAdNetworkInfo dtbAdNetworkInfo = new DTBAdNetworkInfo(DTBAdNetwork.MAX );
        DTBAdRequest loader = new DTBAdRequest(dtbAdNetworkInfo);
        loader.setSizes(new DTBAdSize.DTBInterstitialAdSize("YOUR_AMAZON_INTERSTITIAL_SLOT_ID"),
                new DTBAdSize.DTBVideo(320, 480, "YOUR_AMAZON_VIDEO_SLOT_ID"));
        // Shared by both callbacks and the fallback; each callback sets it before loading so the
        // fallback can tell that a load already began.
        AtomicBoolean loadStarted = new AtomicBoolean(false);
        loader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                    // Skipped when no ad object exists; the flag then stays false and the fallback
                    // finds no ad either.
                    if (maxInterstitialAd != null){
                        loadStarted.set(true);
                        maxInterstitialAd.setLocalExtraParameter("amazon_ad_error", adError);
                        maxInterstitialAd.loadAd();
                    }
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                if (maxInterstitialAd != null) {
                    loadStarted.set(true);
                    maxInterstitialAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                    maxInterstitialAd.loadAd();
                }
            }
        });

        // load without the Amazon bid if it has not answered within 7 seconds
        TaskExecutor.getInstance().schedule(() -> retryLoad(loadStarted), 7, TimeUnit.SECONDS);
    }

    /**
     * compareAndSet checks and claims the flag in one atomic step, so the fallback loads only when
     * no callback has set it; exceptions from the load are printed and dropped.
     */
    private void retryLoad(AtomicBoolean loadStarted) {
        try {
            if (loadStarted.compareAndSet(false, true)) {
                if (null != maxInterstitialAd) {
                    maxInterstitialAd.loadAd();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Stores caller state first, including the sceneId that later show, click and revenue events
     * carry.
     */
    public void showAd(String sceneId, Activity activity, AdInfo info, final AdListener2 listener, AdEventCallback adEventCallback) {
        this.activity = activity;
        this.currentAdInfo = info;
        this.listener = listener;
        this.adReadyListener = adEventCallback;
        this.sceneId = sceneId;

        // Under any bxplan10 plan, a ready ad in MaxInterstitialManager takes this show.
        // Otherwise the persisted action counter grows by one.
        if (this.planType.contains("bxplan10")) {
            // Delegation passes the same scene, activity, info, listener and callback, and returns
            // before any counter or event in this method.
            if (MaxInterstitialManager.getInstance().isAdReady()) {
                MaxInterstitialManager.getInstance().show(sceneId, activity, info, listener, adEventCallback);
                return;
            }
            // Read from storage each time so the counter survives restarts; readyNum is loaded too
            // for the plan check at the end of the method.
            actionNum = PrefsStore.getInstance().getInt("s_ad_actionnum", 0);
            actionNum = actionNum + 1;
            PrefsStore.getInstance().putInt("s_ad_actionnum", actionNum);
            readyNum = PrefsStore.getInstance().getInt("s_ad_readynum", 0);

        }

        // Listener and revenue listener are set again before display so the display, hide, click
        // and revenue callbacks reach this instance.
        if (maxInterstitialAd != null && maxInterstitialAd.isReady()) {
            if (this.planType.contains("bxplan10")) {//plan start
                readyNum = PrefsStore.getInstance().getInt("s_ad_readynum", 0);
                readyNum = readyNum + 1;
                PrefsStore.getInstance().putInt("s_ad_readynum", readyNum);
            }
            //plan end
            maxInterstitialAd.setListener(this);
            maxInterstitialAd.setRevenueListener(this);
            maxInterstitialAd.showAd();
            JSONObject obj = new JSONObject();
            try {
                obj.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
                obj.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                obj.put("s_ad_sceneid", this.sceneId);
                obj.put("s_moudle_version", "12.3.1.2");
                obj.put("s_ad_plan", "s_ad_plan_max");
                obj.put("s_ad_ready", "ready");
                obj.put("s_net_work", networkName);
                // The spread is split at ">", first part as high price and second as low:
                // "3.2>1.5" gives high 3.2 and low 1.5. An empty string, no ">" or nothing after
                // it adds neither key.
                String comparePricesResult = MaxAdManager.getInstance().getEcpmSpread();
                if (StringUtils.isNotEmpty(comparePricesResult) && comparePricesResult.contains(">")) {
                    String[] arr = comparePricesResult.split(">");
                    if (arr.length > 1) {
                        obj.put("s_ad_lowprice", arr[1]);
                        obj.put("s_ad_highprice", arr[0]);
                    }
                }
                // On this path loadLatency holds the duration computed by the last onAdLoaded.
                obj.put("s_ad_loadingtime", loadLatency);
                // The current network state is stored in PrefsStore first and then read back into
                // the event.
                PrefsStore.getInstance().setExtraTag(CountryUtil.getNetworkState(activity));
                obj.put("s_network_state", PrefsStore.getInstance().getExtraTag());
                obj.put("s_ad_loadnum", "plan1");
                obj.put("s_ad_userway", PrefsStore.getInstance().getString2("s_ad_numway","n"));
                // interstitialShowTimes is a shared show counter in MaxAdManager. It is bumped on both the
                // ready and not-ready paths.
                MaxAdManager.getInstance().interstitialShowTimes++;
                obj.put("s_ad_show_times", MaxAdManager.getInstance().interstitialShowTimes);
                // getCacheCount counts this ad as one, plus each other ready manager.
                obj.put("s_ad_cache_num", getCacheCount());
                GlDataManager.thinking.eventTracking("s_ad_show_action", obj);
                // These two run only if the event object was built without a JSONException.
                trackShowReady("ready");
                trackShowStart();
            } catch (JSONException e) {
            }
            return;
        } else {//show is not ready
            // A load in flight keeps its timeout, so isLoading is still cleared after 65 s.
            if (!isLoading) {
                cancelLoadTimeout();
            }
            if (pendingTask != null) {
                mainHandler.removeCallbacks(pendingTask);
                pendingTask = null;
            }
            // The error callback gets an AdInfo built without a MaxAd, which carries only the unit
            // id.
            if (listener != null) {
                listener.onInterstitialAdShowError(buildAdInfo(null), "max interstitial ad not ready!");
            }
            JSONObject obj = new JSONObject();
            try {
                obj.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
                obj.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                obj.put("s_moudle_version", "12.3.1.2");
                obj.put("s_ad_sceneid", sceneId);
                PrefsStore.getInstance().setExtraTag(CountryUtil.getNetworkState(activity));
                obj.put("s_network_state", PrefsStore.getInstance().getExtraTag());
                // A load started at 1,000 ms and a show at 4,000 ms report "loading" with 3,000;
                // with no load in flight the time since the last request and its error are sent
                // instead.
                if (isLoading) {
                    obj.put("s_ad_ready", "loading");
                    obj.put("s_ad_loadingtime", System.currentTimeMillis() - loadStartTime);
                } else {
                    obj.put("s_ad_ready", "default");
                    defaultCount = defaultCount + 1;
                    // True from the fourth not-ready, not-loading show, since defaultCount is
                    // never reset here.
                    if (defaultCount > 3) {
                        obj.put("s_ad_default", defaultCount);
                    }
                    obj.put("s_ad_loadingtime", System.currentTimeMillis() - requestStartTime);
                    obj.put("s_ad_msg", lastErrorMsg);
                }
                obj.put("s_ad_userway", PrefsStore.getInstance().getString2("s_ad_numway","n"));
                obj.put("s_ad_plan", "s_ad_plan_max");
                obj.put("s_net_work", networkName);
                obj.put("s_ad_loadnum", "plan1");
                MaxAdManager.getInstance().interstitialShowTimes++;
                obj.put("s_ad_show_times", MaxAdManager.getInstance().interstitialShowTimes);
                obj.put("s_ad_userway", PrefsStore.getInstance().getString2("s_ad_numway","n"));
                GlDataManager.thinking.eventTracking("s_ad_show_action", obj);
                // trackShowStart also runs on this path, setting showStartTime even though no ad
                // is displayed.
                trackShowReady("loading or default");
                trackShowStart();
            } catch (JSONException e) {
            }
        }

        // Only reached on the not-ready path, because the ready path returns. Plan a: after 5 or
        // more actions with fewer than 3 ready, switch numway to s_ad1005_A. Plan b: after 10 or
        // more actions with at least 7 ready, switch back to "n". Both reset the two counters on
        // the first not-ready show that finds their action count reached.
        if (planType.equals("bxplan10a")) {//plan start
            // actionNum is the value just incremented above. For example, on the fifth action with
            // 2 ready, numway becomes s_ad1005_A; with 3 ready the counters reset but numway is
            // unchanged.
            if (actionNum >= 5) {
                if (readyNum < 3) {
                    PrefsStore.getInstance().putString2("s_ad_numway","s_ad1005_A");
                }

                PrefsStore.getInstance().putInt("s_ad_actionnum", 0);
                PrefsStore.getInstance().putInt("s_ad_readynum", 0);
            }

        } else if (planType.equals("bxplan10b")) {
            // On the tenth action with 7 ready, numway returns to "n"; with 6 ready the stored
            // value stays, and the counters reset either way.
            if (actionNum >= 10) {
                if (readyNum >= 7) {
                    PrefsStore.getInstance().putString2("s_ad_numway","n");
                }
                PrefsStore.getInstance().putInt("s_ad_actionnum", 0);
                PrefsStore.getInstance().putInt("s_ad_readynum", 0);
            }

        }
        //plan end
    }

    /**
     * Ends the load: clears the loading state, failure counters and last error, and cancels the
     * timeout so it cannot report a failure for a load that succeeded.
     */
    @Override
    public void onAdLoaded(final MaxAd ad) {
        isLoading = false;
        loadStartTime = 0;
        retryCount = 0;
        applovinErrorCount = 0;
        lastErrorMsg = "";
        noFillCount = 0;
        cancelLoadTimeout();
        AdInfo info= buildAdInfo(ad);
        // Turned into a duration here, whether or not a load listener is set.
        loadLatency = System.currentTimeMillis() - loadLatency;
        if (loadListener != null) {
            // "adunit2" is added to MaxAdManager's shared collection on each success that has a
            // load listener.
            MaxAdManager.adUnitList.add("adunit2");
            loadListener.onInterstitialLoadSuccess(info);
        }
        // adReadyNotify reaches the callback even when no load listener is set.
        if (adReadyListener != null) {
            adReadyListener.adReadyNotify(info);
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("s_moudle_version", "12.3.1.2");
            obj.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            obj.put(PeDataSDKEvent.S_AD_Key_AdSource, ad.getNetworkName());
            obj.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad.getAdUnitId());
            obj.put(PeDataSDKEvent.S_AD_Key_CreateId, ad.getCreativeId());
            obj.put(PeDataSDKEvent.S_AD_Key_AdReviewId, ad.getAdReviewCreativeId());
            obj.put("s_ad_plan", "s_ad_plan_max");
            GlDataManager.thinking.eventTracking("s_ad_load_success", obj);
            trackLoadEndSuccess(ad);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        AdInfo info= buildAdInfo(ad);
        if (listener != null) {
            listener.onInterstitialAdShowSuccess(info);
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("s_moudle_version", "12.3.1.2");
            obj.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            obj.put(PeDataSDKEvent.S_AD_Key_AdSource, ad.getNetworkName());
            obj.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad.getAdUnitId());
            obj.put(PeDataSDKEvent.S_AD_Key_CreateId, ad.getCreativeId());
            obj.put(PeDataSDKEvent.S_AD_Key_AdReviewId, ad.getAdReviewCreativeId());
            obj.put("s_ad_plan", "s_ad_plan_max");
            obj.put("s_ad_sceneid", sceneId);
            GlDataManager.thinking.eventTracking("s_ad_show_success", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 204 is MAX's no-fill code, and only consecutive no-fills are counted. Within this method
     * adUnitId is the SDK's parameter, which the listener and fail event receive, while
     * trackLoadEndFailed uses the field.
     */
    @Override
    public void onAdLoadFailed(String adUnitId, MaxError maxError) {
        isLoading = false;
        loadStartTime = 0;
        if (maxError.getCode() == 204) {
            noFillCount++;
        } else {
            noFillCount = 0;
        }
        cancelLoadTimeout();
        if (loadListener != null) {
            loadListener.onInterstitialLoadFail(adUnitId, maxError.getMessage());
        }
        // Counts consecutive failures whose message names ms.applovin.com and resets on any other
        // message.
        if (maxError.getMessage().contains("ms.applovin.com")) {
            applovinErrorCount++;
        } else {
            applovinErrorCount = 0;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("s_ad_load_fail_num_test", String.valueOf(applovinErrorCount));
            obj.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
            // Saved for the not-ready show report, which sends it as s_ad_msg.
            lastErrorMsg = maxError.getMessage();
            sendLoadFailEvent(obj, lastErrorMsg);
            trackLoadEndFailed(maxError);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Three 204s in a row bring noFillCount to 3 and stamp lastFailTime, starting the
        // 30-minute block in loadAd; a success or another error in between resets the count.
        if (noFillCount >= 3) {
            retryCount = 0;
            lastFailTime = System.currentTimeMillis();
        }
    }

    /**
     * Adds the shared fields and message to the caller's object, which already holds the unit id
     * and any extra keys. It is sent as s_ad_load_fail_test for rejected loads, timeouts and SDK
     * failures alike.
     */
    private void sendLoadFailEvent(JSONObject obj, String msg) {
        try {
            obj.put("s_moudle_version", "12.3.1.2");
            obj.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            obj.put("s_ad_msg", msg);
            obj.put("s_ad_plan", "s_ad_plan_max");
            GlDataManager.thinking.eventTracking("s_ad_load_fail_test", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same onInterstitialAdShowError as the not-ready path, but with an AdInfo built from
     * the failed ad and the SDK's message; a JSONException drops the event silently.
     */
    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
        AdInfo info = buildAdInfo(ad);
        if (listener != null) {
            listener.onInterstitialAdShowError(info, maxError.getMessage());
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("s_moudle_version", "12.3.1.2");
            obj.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            obj.put(PeDataSDKEvent.S_AD_Key_AdSource, ad.getNetworkName());
            obj.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad.getAdUnitId());
            obj.put(PeDataSDKEvent.S_AD_Key_CreateId, ad.getCreativeId());
            obj.put(PeDataSDKEvent.S_AD_Key_AdReviewId, ad.getAdReviewCreativeId());
            obj.put("s_ad_msg", maxError.getMessage());
            obj.put("s_ad_plan", "s_ad_plan_max");
            obj.put("s_ad_sceneid", sceneId);
            GlDataManager.thinking.eventTracking("s_ad_show_fail", obj);
        } catch (JSONException e) {

        }
    }

    /**
     * The listener is told first, then trackShowEnd measures from showStartTime and zeroes it.
     */
    @Override
    public void onAdHidden(MaxAd ad) {
        AdInfo info = buildAdInfo(ad);
        if (listener != null) {
            listener.onInterstitialAdClosed(info);
        }
        trackShowEnd();
    }

    /**
     * Sends s_ad_click and then the PrisaVan click event from the same try, so a JSONException in
     * the first also skips the second.
     */
    @Override
    public void onAdClicked(MaxAd ad) {
        AdInfo info = buildAdInfo(ad);
        if (listener != null) {
            listener.onInterstitialAdClicked(info);
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("s_moudle_version", "12.3.1.2");
            obj.put("s_ad_plan", "s_ad_plan_max");
            obj.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            obj.put(PeDataSDKEvent.S_AD_Key_AdSource, ad.getNetworkName());
            obj.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad.getAdUnitId());
            obj.put(PeDataSDKEvent.S_AD_Key_CreateId, ad.getCreativeId());
            obj.put(PeDataSDKEvent.S_AD_Key_AdReviewId, ad.getAdReviewCreativeId());
            obj.put("s_ad_plan", "s_ad_plan_max");
            obj.put("s_ad_sceneid", sceneId);
            GlDataManager.thinking.eventTracking("s_ad_click", obj);
            sendClickEvent(ad);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fields come from the clicked ad rather than currentAdInfo; only the scene comes from this
     * instance.
     */
    private void sendClickEvent(MaxAd ad) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(PeDataSDKEvent.HS_AD_NETWORK, ad.getNetworkName());
            obj.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            obj.put(PeDataSDKEvent.HS_AD_PLACEMENT, ad.getNetworkPlacement());
            obj.put(PeDataSDKEvent.HS_AD_UNIT_ID, ad.getAdUnitId());
            obj.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_CLICK, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback receives the revenue info before the -1 check, so it is notified even when the
     * ad reports no revenue.
     */
    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        AdInfo info = buildAdInfo(ad);
        if (adReadyListener != null) {
            adReadyListener.adRevenue(info);
        }
        try {
            // Country falls back to "EN" when no activity is available to reach the AppLovin SDK
            // configuration.
            String country = "EN";
            if (activity != null) {
                country = AppLovinSdk.getInstance(activity).getConfiguration().getCountryCode();
            }
            // A revenue of -1 skips the revenue, impression and appsflyer reports below;
            // exceptions in this block are dropped.
            if (ad.getRevenue() == -1) {
                return;
            }
            GlDataManager.thinking.adRevenue("appLovin_sdk_ad_revenue", ad.getRevenue(), country, ad.getNetworkName(), ad.getAdUnitId(), ad.getFormat().getLabel(), ad.getNetworkPlacement(), ad.getCreativeId(), AdCreativeHelper.getCreativeInfo(ad, creativeId));

            sendImpressionRevenueEvent(ad);
            Map<String, String> afMap=new HashMap<>();
            afMap.put("country",country);
            // The payload is revenue times 1000 as text: revenue 0.004 gives "4.0".
            afMap.put("ecpm_payload", String.valueOf(ad.getRevenue()*1000.0));
            afMap.put("ad_plan","max");
            GlDataManager.appsflyer.adRevenue(afMap, ad.getNetworkName(), ad.getRevenue());
        } catch (Exception e) {
        }

    }

    /**
     * Kept for later AdCreativeHelper.getCreativeInfo calls in buildAdInfo and onAdRevenuePaid.
     */
    @Override
    public void onCreativeIdGenerated(String creativeId, MaxAd maxAd) {
        this.creativeId = creativeId;
    }

    /**
     * Reports the ad's revenue with currency USD and the scene of the last show.
     */
    private void sendImpressionRevenueEvent(MaxAd ad) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            obj.put(PeDataSDKEvent.HS_AD_NETWORK, ad.getNetworkName());
            obj.put(PeDataSDKEvent.HS_AD_PLACEMENT, ad.getNetworkPlacement());
            obj.put(PeDataSDKEvent.HS_AD_UNIT_ID, ad.getAdUnitId());
            obj.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            obj.put(PeDataSDKEvent.HS_AD_VALUE, ad.getRevenue());
            obj.put(PeDataSDKEvent.HS_AD_CURRENCY_CODE, "USD");
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_IMPRESSION_REVENUE, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any earlier timeout first so at most one is pending. After 65 s without a load
     * result the runnable reports code 10041 and clears isLoading, so the next loadAd can proceed;
     * it leaves maxInterstitialAd untouched.
     */
    public void startLoadTimeout() {
        cancelLoadTimeout();
        long timeout = TimeUnit.SECONDS.toMillis(65);
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                // The runnable removes itself and clears the field so a later cancelLoadTimeout
                // finds nothing to remove.
                mainHandler.removeCallbacks(timeoutTask);
                timeoutTask = null;
                if(loadListener!=null){
                    loadListener.onInterstitialLoadFail(adUnitId, "jsdk=10041 max request timeout!!! time is " + 65 + "s");
                }
                isLoading = false;
                loadStartTime = 0;
                JSONObject obj = new JSONObject();
                try {
                    obj.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                } catch (Exception e) {
                }
                sendLoadFailEvent(obj, "jsdk=10041 max request timeout!!! time is " + 65 + "s");
            }
        };
        mainHandler.postDelayed(timeoutTask, timeout);
    }

    /**
     * Does nothing when no timeout is pending; called whenever a load ends and by the not-ready
     * show path when nothing is loading.
     */
    public void cancelLoadTimeout() {
        if (timeoutTask != null) {
            mainHandler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }

    /**
     * Starts at 1 for this class's ready ad and adds one for each of the other three managers that
     * is ready; two of them ready gives 3.
     */
    private int getCacheCount() {
        int cacheNum = 1;
        if (MaxInterstitialManager.getInstance().isAdReady()) {cacheNum = cacheNum + 1;}
        if (MaxInterstitialHelper.getInstance().isReady()) {cacheNum = cacheNum + 1;}
        if (MaxInterstitialManager2.getInstance().isReady()) {cacheNum = cacheNum + 1;}
        return cacheNum;
    }

}
