/*
 * Manages one AdMob interstitial slot as a process-wide singleton. load picks an ad unit from the
 * A/B test value or from config and requests an ad, then the SDK load callback stores the ad and
 * marks it loaded. show attaches full-screen callbacks and displays the ad on the UI thread. The
 * handle* methods turn SDK events into listener calls and analytics events sent through
 * GlDataManager's trackers. Shared state lives in fields: the held ad and its flags, load and show
 * timestamps, the scene id and the listeners, which each load or show call overwrites. A load must
 * succeed before show has anything to display, and a finished show drops the ad so the next show
 * needs a new load.
 */
package admob;

import android.app.Activity;
import android.os.Bundle;

import com.zaldetec.juggle.datareport.core.api.GlDataManager;
import com.zaldetec.juggle.datareport.core.api.PeDataSDKEvent;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import callback.AdEventCallback;
import adinfo.AdInfo;
import ad.interstitial.AdListener2;
import ad.interstitial.InterstitialLoadListener;
import state.AdDisplayState;

import app.core.CountryUtil;
import app.core.EventParams;
import app.core.PrefsStore;
import app.core.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AdmobInterstitial2 {
    /**
     * Caller info from the latest load or show call. The report methods read its placement, so
     * load or show must have run before any of them.
     */
    public AdInfo adInfo;
    /**
     * Unit id chosen by the latest load. buildAdInfo falls back to it when no ad is held, and the
     * show reports send it.
     */
    public String adUnitId;
    private InterstitialAd interstitialAd;
    /**
     * Set true only in onAdLoaded. load, show and the shown callback clear it, and isReady also
     * requires interstitialAd to be non-null.
     */
    private Boolean adLoaded;
    /**
     * Updated as a side effect of buildAdInfo from the held ad's response. It stays null until an
     * ad has been loaded and described.
     */
    public String networkName;
    /**
     * Set when a request is issued and cleared by either load callback or by a throwing load call.
     * While it is true, further load calls are rejected.
     */
    Boolean isLoading;
    /**
     * Request time used for the "loading" elapsed value in show. The load callbacks zero it.
     */
    long loadStartTime;
    /**
     * Request time that the load callbacks do not zero. The load-end reports and the show reports
     * measure from it.
     */
    long lastLoadTime;
    /**
     * Stamped by reportShowStart and zeroed after the close report, so reportShowEnd's duration
     * covers one show.
     */
    long showStartTime;
    private AdListener2 showListener;
    private InterstitialLoadListener loadListener;
    /**
     * A/B test value read on every load. It decides the requested unit, and "n" is used only until
     * the first load reads the real value.
     */
    private String channelCode;
    /**
     * Consumed by the first load that reaches the group-specific unit selection. After that, those
     * groups switch to fixed units.
     */
    private boolean firstLoad;
    /**
     * Scene passed to the latest show. Every show-side and revenue event carries it.
     */
    public String sceneId;
    /**
     * Message of the last load failure. handleLoaded clears it, and show sends it when the ad is
     * neither ready nor loading.
     */
    String lastErrorMessage;
    /**
     * Counts show calls that found the ad neither ready nor loading. Nothing in this code resets
     * it.
     */
    int defaultCount;

    /**
     * Holder-class idiom: the instance is created when getInstance first touches this class, and
     * the JVM's class initialisation makes that happen once. The class is abstract, so it is never
     * instantiated itself.
     */
    private abstract static class SingletonHolder {
        private static final AdmobInterstitial2 instance = new AdmobInterstitial2();
    }

    /**
     * Private, so getInstance is the only way to reach the shared state.
     */
    private AdmobInterstitial2() {
        adLoaded = false;
        networkName = null;
        isLoading = false;
        loadStartTime = 0;
        lastLoadTime = 0;
        showStartTime = 0;
        lastErrorMessage = "";
        channelCode = "n";
        firstLoad = true;
        sceneId = "default";
        defaultCount = 0;
    }

    /**
     * Receives readiness and revenue callbacks. Both load and show replace it, so the most recent
     * caller's callback gets every later paid event.
     */
    private AdEventCallback revenueListener;

    public static AdmobInterstitial2 getInstance() {
        return AdmobInterstitial2.SingletonHolder.instance;
    }

    /**
     * Adds the fixed ad type, plan and message fields to the caller's object and sends it as a
     * load-fail event. load also uses it for rejected calls, each tagged by a coded message. A
     * JSONException is only printed.
     */
    private void reportLoadFail(JSONObject object, String errorMsg) {
        try {
            object.put("s_moudle_version", "23.0.0.1");

            object.put(PeDataSDKEvent.S_AD_Key_AdType,
                    PeDataSDKEvent.S_AD_Value_AdType_Insert
            );

            object.put("s_ad_msg", errorMsg);
            object.put("s_ad_plan",
                    "s_ad_plan_admob"
            );

            GlDataManager.thinking.eventTracking("s_ad_load_fail_test", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the freshly built AdInfo for network and unit, plus the current sceneId.
     */
    private void reportClick(AdInfo adInfo) {
        JSONObject hsobject = new JSONObject();
        try {
            hsobject.put(PeDataSDKEvent.HS_AD_NETWORK, adInfo.networkName);
            hsobject.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            hsobject.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.placement);
            hsobject.put(PeDataSDKEvent.HS_AD_UNIT_ID, adInfo.adUnitId);
            hsobject.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_CLICK, hsobject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * revenue is already in currency units (converted from micros in handlePaidEvent) and is
     * always labelled USD here.
     */
    private void reportImpressionRevenue(AdInfo adInfo) {
        try {
            JSONObject object = new JSONObject();
            object.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            object.put(PeDataSDKEvent.HS_AD_NETWORK, adInfo.networkName);
            object.put(PeDataSDKEvent.HS_AD_PLACEMENT, this.adInfo.placement);
            object.put(PeDataSDKEvent.HS_AD_UNIT_ID, adInfo.adUnitId);
            object.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);

            object.put(PeDataSDKEvent.HS_AD_VALUE, adInfo.revenue);
            object.put(PeDataSDKEvent.HS_AD_CURRENCY_CODE, "USD");
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_IMPRESSION_REVENUE, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //广告加载失败
    private void reportLoadFailedEnd() {
        // Status 0 marks failure, against 1 in reportLoadSuccessEnd. Duration is measured from
        // lastLoadTime, the stamp taken when the request was issued.
        JSONObject object = new JSONObject();
        try {
            object.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            object.put(PeDataSDKEvent.HS_AD_PLAN, PeDataSDKEvent.AD_PLAN_ADMOB);
            object.put(PeDataSDKEvent.HS_AD_LOAD_STATUS, 0);
            object.put(PeDataSDKEvent.HS_AD_LOAD_TIME, System.currentTimeMillis() - lastLoadTime);
            object.put(PeDataSDKEvent.HS_AD_UNIT_ID, adInfo.adUnitId);
            object.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.placement);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_END, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //广告加载成功
    private void reportLoadSuccessEnd(AdInfo info) {
        // Uses the AdInfo built from the just-loaded ad, so the unit is the one the SDK actually
        // served.
        JSONObject object = new JSONObject();
        try {
            object.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            object.put(PeDataSDKEvent.HS_AD_LOAD_STATUS, 1);
            object.put(PeDataSDKEvent.HS_AD_PLAN, PeDataSDKEvent.AD_PLAN_ADMOB);
            object.put(PeDataSDKEvent.HS_AD_LOAD_TIME, System.currentTimeMillis() - lastLoadTime);
            object.put(PeDataSDKEvent.HS_AD_UNIT_ID, info.adUnitId);
            object.put(PeDataSDKEvent.HS_AD_PLACEMENT, info.placement);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_END, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //广告关闭
    private void reportShowEnd(AdInfo info) {
        JSONObject object = new JSONObject();
        try {
            // Time on screen since reportShowStart stamped showStartTime.
            object.put(PeDataSDKEvent.HS_AD_SHOW_TIME, System.currentTimeMillis() - showStartTime);
            object.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            object.put(PeDataSDKEvent.HS_AD_NETWORK, info.networkName);
            object.put(PeDataSDKEvent.HS_AD_PLACEMENT, info.placement);
            object.put(PeDataSDKEvent.HS_AD_UNIT_ID, info.adUnitId);
            object.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            object.put(PeDataSDKEvent.HS_AD_END_TYPE, "close");
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_END, object);
            // Zeroed after sending so the next show starts a fresh measurement.
            showStartTime = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //有广告缓存无广告缓存
    private void reportReadyState(String ready_state) {
        JSONObject object = new JSONObject();
        try {
            object.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            object.put(PeDataSDKEvent.HS_AD_NETWORK, networkName);
            object.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.placement);
            object.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            object.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            // Only the exact string "ready" maps to 1; any other value, such as "load_default",
            // maps to 0.
            object.put(PeDataSDKEvent.HS_AD_IS_READY, "ready".equals(ready_state) ? 1 : 0);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_READY, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //广告开始展示
    private void reportShowStart() {
        // Stamped before the event is built. reportShowEnd later subtracts this value to get the
        // on-screen time.
        showStartTime = System.currentTimeMillis();
        JSONObject object = new JSONObject();
        try {
            object.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            object.put(PeDataSDKEvent.HS_AD_NETWORK, networkName);
            object.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.placement);
            object.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            object.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_START, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the caller's info, listeners and scene first, so every callback and report below
     * uses them. If an ad is ready it wires the full-screen callbacks, posts the display and logs
     * a "ready" show action. Otherwise it tells the listener at once and logs why nothing is
     * shown.
     */
    public void show(String scene_id, final Activity activity, AdInfo adInfo, final AdListener2 listener, AdEventCallback revenueListener) {
        this.adInfo = adInfo;
        showListener = listener;
        this.revenueListener = revenueListener;
        this.sceneId = scene_id;


        if (null != interstitialAd && isReady()) {
            // Captured so the callbacks can tell whether the field still holds this ad or one
            // loaded later.
            final InterstitialAd shownAd = interstitialAd;
            interstitialAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            // Called when a click is recorded for an ad.
                            handleClick();
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when ad is dismissed.
                            handleClosed();
                            // Dropping the instance forces a new load before the next show; an
                            // ad loaded while this one was on screen is kept.
                            if (interstitialAd == shownAd) {
                                interstitialAd = null;
                            }
                            showStartTime = 0;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError error) {
                            // Called when ad fails to show.
                            handleShowError(error);
                            if (interstitialAd == shownAd) {
                                interstitialAd = null;
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when ad is shown.
                            if (interstitialAd == shownAd) {
                                adLoaded = false;
                            }
                            // Cleared again here because the loaded flag must stay false once the
                            // ad is on screen; an ad loaded since then is not this one and stays
                            // ready.
                            handleShown();
                        }
                    });

            // Cleared at once, on the calling thread, so a second show call made before the ad
            // appears finds isReady false.
            adLoaded = false;
            // The display is posted to the UI thread, while the reports below run immediately on
            // the calling thread, before the ad is actually on screen.
            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            interstitialAd.show(activity);
                        }
                    });

            // Removes the marker that onAdLoaded added for this slot.
            AdDisplayState.loadedAdUnits.remove("adunit2");
            JSONObject object = new JSONObject();
            try {
                object.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
                object.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                object.put("s_ad_sceneid", sceneId);
                object.put("s_moudle_version", "23.0.0.1");
                object.put("s_net_work", networkName);
                object.put("s_ad_plan", "s_ad_plan_admob");
                object.put("s_ad_ready", "ready");
                // Time since the request that produced the ad being shown.
                object.put("s_ad_loadingtime", System.currentTimeMillis() - lastLoadTime);
                object.put("s_clod_start_num", PrefsStore.getInstance().getMmkv().getInt("clodStarNum", 0));
                GlDataManager.thinking.eventTracking("s_ad_show_action", object);
                reportReadyState("ready");
                reportShowStart();
            } catch (JSONException e) {
                // If building the event fails, a reduced event tagged "json_error_one" is sent in
                // its place, so the show action is still counted.
                EventParams params = new EventParams();
                params.putString("s_ad_ready", "json_error_one");
                params.putString("s_ad_e_msg", e.toString());
                params.putString("s_ad_plan", "s_ad_plan_admob");
                params.putInt("s_clod_start_num", PrefsStore.getInstance().getMmkv().getInt("clodStarNum", 0));
                GlDataManager.thinking.eventTracking("s_ad_show_action", params.toJson());
            }
        } else {
            // buildAdInfo has no ad to read here, so the listener gets only the stored adUnitId
            // and no network.
            if (listener != null) {
                listener.onInterstitialAdShowError(buildAdInfo(), "max interstitial ad not ready!");
            }
            JSONObject object = new JSONObject();
            try {
                object.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
                object.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                object.put("s_moudle_version", "23.0.0.1");
                object.put("s_ad_sceneid", sceneId);

                // A load in flight reports time since loadStartTime. Otherwise it is a "default"
                // miss, which also carries the last load error.
                if (isLoading) {
                    object.put("s_ad_ready", "loading");
                    object.put("s_ad_loadingtime", System.currentTimeMillis() - loadStartTime);
                } else {
                    object.put("s_ad_ready", "default");
                    defaultCount += 1;
                    // For example, the first three misses omit the count, and the fourth adds
                    // s_ad_default = 4 and keeps adding it after that.
                    if (defaultCount > 3) {
                        object.put("s_ad_default", defaultCount);
                    }
                    // lastLoadTime is set when the last request was issued, so this is the time
                    // since that request.
                    object.put("s_ad_loadingtime", System.currentTimeMillis() - lastLoadTime);
                    object.put("s_ad_msg", lastErrorMessage);
                }
                object.put("s_ad_plan", "s_ad_plan_admob");
                object.put("s_net_work", networkName);
                object.put("s_clod_start_num", PrefsStore.getInstance().getMmkv().getInt("clodStarNum", 0));
                GlDataManager.thinking.eventTracking("s_ad_show_action", object);
                // "load_default" is not "ready", so HS_AD_IS_READY is sent as 0.
                reportReadyState("load_default");
                reportShowStart();
            } catch (JSONException e) {
                // Same fallback as the ready branch, tagged "json_error_two" so the two branches
                // can be told apart.
                EventParams params = new EventParams();
                params.putString("s_ad_ready", "json_error_two");
                params.putString("s_ad_e_msg", e.toString());
                params.putString("s_ad_plan", "s_ad_plan_admob");
                params.putInt("s_clod_start_num", PrefsStore.getInstance().getMmkv().getInt("clodStarNum", 0));
                GlDataManager.thinking.eventTracking("s_ad_show_action", params.toJson());
            }
        }
    }

    /**
     * Builds a new AdInfo each call. With an ad held, it reads the unit and ad source from the SDK
     * response; otherwise it uses the stored adUnitId, and networkName stays null.
     */
    public AdInfo buildAdInfo() {
        AdInfo adInfo = new AdInfo();
        adInfo.adType = AdInfo.AdType.interstitialAd;
        if (interstitialAd != null) {
            adInfo.adUnitId = interstitialAd.getAdUnitId();
            String adSourceName = interstitialAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName();
            // When the source name is the literal "Custom Event", the adapter's instance name is
            // reported instead of that generic label.
            if ("Custom Event".equals(adSourceName)) {
                adSourceName = interstitialAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName();
            }
            adInfo.networkName = adSourceName;
            // Also refreshes the field that reportReadyState and reportShowStart send.
            networkName = adSourceName;
        } else {
            adInfo.adUnitId = adUnitId;
        }
        return adInfo;
    }

    /**
     * The listener is told first, then the click goes to both trackers. reportClick runs only if
     * the first event was built without a JSONException.
     */
    public void handleClick() {
        AdInfo adInfo = buildAdInfo();
        if (showListener != null) {
            showListener.onInterstitialAdClicked(adInfo);
        }

        JSONObject object = new JSONObject();
        try {
            object.put("s_moudle_version", "23.0.0.1");

            object.put(PeDataSDKEvent.S_AD_Key_AdType,
                    PeDataSDKEvent.S_AD_Value_AdType_Insert
            );

            object.put(
                    PeDataSDKEvent.S_AD_Key_AdSource,
                    adInfo.networkName
            );
            object.put(
                    PeDataSDKEvent.S_AD_Key_AdUnit,
                    adInfo.adUnitId
            );
            object.put("s_ad_plan",
                    "s_ad_plan_admob"
            );
            object.put("s_ad_sceneid", sceneId);
            GlDataManager.thinking.eventTracking("s_ad_click", object);
            reportClick(adInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Listener first, then the close report with its on-screen duration.
     */
    public void handleClosed() {
        AdInfo adInfo = buildAdInfo();
        if (showListener != null) {
            showListener.onInterstitialAdClosed(adInfo);
        }
        reportShowEnd(adInfo);
    }

    /**
     * The SDK error message goes both to the listener and into the s_ad_show_fail event.
     */
    public void handleShowError(AdError error) {
        AdInfo adInfo = buildAdInfo();
        if (showListener != null) {
            showListener.onInterstitialAdShowError(
                    adInfo,
                    error.getMessage()
            );
        }

        JSONObject object = new JSONObject();
        try {
            object.put("s_moudle_version", "23.0.0.1");

            object.put(PeDataSDKEvent.S_AD_Key_AdType,
                    PeDataSDKEvent.S_AD_Value_AdType_Insert
            );

            object.put(
                    PeDataSDKEvent.S_AD_Key_AdSource,
                    adInfo.networkName
            );
            object.put(
                    PeDataSDKEvent.S_AD_Key_AdUnit,
                    adInfo.adUnitId
            );
            object.put("s_ad_msg",
                    error.getMessage()
            );
            object.put("s_ad_plan",
                    "s_ad_plan_admob"
            );
            object.put("s_ad_sceneid", sceneId);
            GlDataManager.thinking.eventTracking("s_ad_show_fail", object);
        } catch (JSONException e) {
        }
    }

    /**
     * Runs from onAdShowedFullScreenContent after the loaded flag is cleared, so a second show
     * cannot reuse this ad.
     */
    public void handleShown() {
        AdInfo adInfo = buildAdInfo();
        if (showListener != null) {
            showListener.onInterstitialAdShowSuccess(adInfo);
        }
        JSONObject object = new JSONObject();
        try {
            object.put("s_moudle_version", "23.0.0.1");

            object.put(PeDataSDKEvent.S_AD_Key_AdType,
                    PeDataSDKEvent.S_AD_Value_AdType_Insert
            );

            object.put(
                    PeDataSDKEvent.S_AD_Key_AdSource,
                    adInfo.networkName
            );
            object.put(
                    PeDataSDKEvent.S_AD_Key_AdUnit,
                    adInfo.adUnitId
            );
            object.put("s_ad_plan",
                    "s_ad_plan_admob"
            );
            object.put("s_ad_sceneid", sceneId);
            GlDataManager.thinking.eventTracking("s_ad_show_success", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onAdFailedToLoad after the ad was cleared. It unblocks loading, zeroes
     * loadStartTime and tells the load listener.
     */
    public void handleLoadFailed(LoadAdError error) {
        isLoading = false;
        loadStartTime = 0;
        if (loadListener != null) {
            loadListener.onInterstitialLoadFail(adUnitId, error.getMessage());
        }

        JSONObject object = new JSONObject();
        try {
            object.put("s_ad_load_fail_num_test",
                    1
            );

            object.put(
                    PeDataSDKEvent.S_AD_Key_AdUnit,
                    adUnitId
            );
            // Kept for the next "default" show report.
            lastErrorMessage = error.getMessage();
            reportLoadFail(object, lastErrorMessage);
            reportLoadFailedEnd();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after onAdLoaded stored the new ad, so buildAdInfo describes the ad that was just
     * served. Calling it earlier would report the previous ad or none.
     */
    public void handleLoaded() {
        isLoading = false;
        loadStartTime = 0;
        // Success wipes the previous failure text, so later "default" show reports carry an empty
        // message.
        lastErrorMessage = "";
        AdInfo adInfo = buildAdInfo();
        if (loadListener != null) {
            loadListener.onInterstitialLoadSuccess(adInfo);
        }
        // Readiness goes to whichever revenue callback the latest load or show supplied.
        if (revenueListener != null) {
            revenueListener.adReadyNotify(adInfo);
        }

        JSONObject object = new JSONObject();
        try {
            object.put("s_moudle_version", "23.0.0.1");

            object.put(PeDataSDKEvent.S_AD_Key_AdType,
                    PeDataSDKEvent.S_AD_Value_AdType_Insert
            );

            object.put(
                    PeDataSDKEvent.S_AD_Key_AdSource,
                    adInfo.networkName
            );
            object.put(
                    PeDataSDKEvent.S_AD_Key_AdUnit,
                    adInfo.adUnitId
            );
            object.put("s_ad_plan",
                    "s_ad_plan_admob"
            );
            GlDataManager.thinking.eventTracking("s_ad_load_success", object);
            reportLoadSuccessEnd(adInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the SDK's micro-unit value and forwards it to the revenue callback and several
     * trackers. It also batches small amounts in preferences until they reach a threshold.
     */
    public void handlePaidEvent(AdValue adValue) {
        long valueMicros = adValue.getValueMicros();
        // Micros to currency units: 25000 micros gives 0.025.
        double revenue = valueMicros / 1000000D;
        AdInfo adInfo = buildAdInfo();
        adInfo.revenue = revenue;
        if (revenueListener != null) {
            revenueListener.adRevenue(adInfo);
        }
        try {
            String country = CountryUtil.getCountry();
            // Checked after the revenue callback has already run, so that callback sees every
            // value.
            if (revenue == -1) {
                return;
            }
            GlDataManager.thinking.adRevenue(
                    "admob_sdk_ad_revenue",
                    revenue,
                    country,
                    adInfo.networkName,
                    adInfo.adUnitId,
                    "INTER",
                    "",
                    "",
                    "",
                    sceneId
            );
            reportImpressionRevenue(adInfo);
            Map<String, String> map = new HashMap<>();
            map.put("country", country);
            // Sent as eCPM, i.e. per mille: 0.025 becomes "25.0".
            map.put("ecpm_payload", String.valueOf(revenue * 1000));
            map.put("ad_plan", "admob");
            GlDataManager.appsflyer.adRevenue(map, adInfo.networkName, revenue);
        } catch (Exception e) {
            EventParams params = new EventParams();
            params.putString("s_stage", "thinking_upload_error");
            params.putString("s_catch_code", "4003");
            params.putString("s_catch_msg", e.getMessage());
            GlDataManager.thinking.eventTracking("s_app_listener_catch", params.toJson());
        }


        try {
            // Revenue goes to GlDataManager.firebase only during the first 90 days since first
            // open.
            int days = PrefsStore.getInstance().getDaysSinceFirstOpen();
            if (days < 90) {
                // Adds the new revenue to the cached string total in BigDecimal and converts the
                // sum back to double.
                BigDecimal revenueDecimal = new BigDecimal(revenue);
                String cache_total_revenue = PrefsStore.getInstance().getString2("J_Revenue_Cache", "0.0");
                BigDecimal totalDecimal = revenueDecimal.add(new BigDecimal(cache_total_revenue));
                double total_revenue = totalDecimal.doubleValue();
                // Example: a cache of "0.004" plus 0.003 gives 0.007, which is stored. A following
                // 0.005 gives 0.012, which is sent with value 0.012 and resets the cache.
                if (total_revenue >= 0.01D) { //大于等于阈值时
                    Bundle bundle = new Bundle();
                    bundle.putString("ad_platform", "admob");
                    bundle.putString("ad_source", adInfo.networkName);
                    bundle.putString("ad_format", adInfo.adType.name());
                    bundle.putString("ad_unit_name", adInfo.adUnitId);
                    // The bundle carries the cached total that reached the threshold.
                    bundle.putDouble("value", total_revenue);
                    bundle.putString("currency", "USD");
                    GlDataManager.firebase.eventTracking("ad_impression", bundle);
                    GlDataManager.firebase.eventTracking("Total_Ads_Revenue_001", bundle);
                    // Reset only after both events were sent, so a throw above leaves the cache
                    // untouched.
                    PrefsStore.getInstance().putString2("J_Revenue_Cache", "0.0");
                } else { // 存储起来 等发
                    // Below threshold, the running total is written back as a string for the next
                    // paid event.
                    PrefsStore.getInstance().putString2("J_Revenue_Cache", String.valueOf(total_revenue));
                }
                // During the first 7 days, each individual revenue value is also sent unbatched.
                if (PrefsStore.getInstance().getDaysSinceFirstOpen() < 7) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ad_platform", "admob");
                    bundle.putString("ad_source", adInfo.networkName);
                    bundle.putString("ad_format", adInfo.adType.name());
                    bundle.putString("ad_unit_name", adInfo.adUnitId);
                    bundle.putDouble("value", revenue);
                    bundle.putString("currency", "USD");
                    GlDataManager.firebase.eventTracking("ad_impression_all", bundle);
                }
            }
        } catch (Exception e) {
            EventParams params = new EventParams();
            params.putString("s_stage", "firebase_upload_error");
            params.putString("s_catch_code", "4003");
            params.putString("s_catch_msg", e.getMessage());
            GlDataManager.thinking.eventTracking("s_app_listener_catch", params.toJson());
        }

    }

    /**
     * Both conditions are needed: show clears adLoaded before the ad is dismissed, while
     * interstitialAd stays set until a dismiss or show-failure callback.
     */
    public Boolean isReady() {
        return adLoaded && interstitialAd != null;
    }

    /**
     * Order: store the caller's context, pick a unit, return early if an ad is ready, apply
     * group-specific units, reject if a load is in flight, then issue the SDK request. The request
     * and load-start events are sent last.
     */
    public void load(final Activity activity, final AdInfo adInfo, final InterstitialLoadListener loadListener, final AdEventCallback revenueListener) {
        this.adInfo = adInfo;
        this.loadListener = loadListener;
        this.revenueListener = revenueListener;

        // the test group decides which ad unit is requested
        channelCode = PrefsStore.getInstance().getAbTestValue();
        // This first choice may be overwritten below for the bx4402, bx4603 and bx4604 groups.
        if (StringUtils.contentEquals(channelCode, "bx3202")) {
            adUnitId = "YOUR_ADMOB_INTER_UNIT_ID_1";
        } else {
            adUnitId = adInfo.interstitialConfig.adUnitId;
        }

        // A ready ad short-circuits with an immediate success for the caller's AdInfo and a coded
        // skip event. No request is made, and firstLoad is left unconsumed.
        if (isReady()) {
            if (loadListener != null) {
                loadListener.onInterstitialLoadSuccess(adInfo);
            }
            JSONObject object = new JSONObject();
            try {
                object.put(PeDataSDKEvent.S_AD_Key_AdUnit,
                        adUnitId
                );
            } catch (JSONException e) {
                e.printStackTrace();
            }
            reportLoadFail(object, "jsdk=10011 max interstitial ad is ready, not to reload");
            return;
        }

        // In these groups the first load uses the configured unit, and every later one uses a
        // fixed unit per group. For example, with bx4603 the first load requests the config unit
        // and the second requests the _2 unit.
        if (StringUtils.contentEquals(channelCode, "bx4402") || StringUtils.contentEquals(channelCode, "bx4603") || StringUtils.contentEquals(channelCode, "bx4604")) {
            if (firstLoad) {
                firstLoad = false;
                adUnitId = adInfo.interstitialConfig.adUnitId;
            } else {
                if (StringUtils.contentEquals(channelCode, "bx4603")) {
                    adUnitId = "YOUR_ADMOB_INTER_UNIT_ID_2";
                } else if (StringUtils.contentEquals(channelCode, "bx4604")) {
                    adUnitId = "YOUR_ADMOB_INTER_UNIT_ID_3";
                } else {
                    adUnitId = "YOUR_ADMOB_INTER_UNIT_ID_1";
                }
            }
        }

        // Checked after unit selection, so the rejection reports the unit that would have been
        // requested.
        if (isLoading) {
            if (loadListener != null) {
                loadListener.onInterstitialLoadFail(adUnitId, "jsdk=10031 max interstitial ad is loading, this call to load is invalid");
            }
            JSONObject object = new JSONObject();
            try {
                object.put(PeDataSDKEvent.S_AD_Key_AdUnit,
                        adUnitId
                );
            } catch (JSONException e) {
                e.printStackTrace();
            }
            reportLoadFail(object, "jsdk=10031 max interstitial ad is loading, this call to load is invalid");
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        // These run just before the request is issued. onAdLoaded and onAdFailedToLoad later
        // set adLoaded and reset isLoading; a request that throws resets it below.
        adLoaded = false;
        isLoading = true;
        loadStartTime = System.currentTimeMillis();
        // Both times take the request time. The load-end reports and the show
        // paths measure from lastLoadTime, which the load callbacks do not zero.
        lastLoadTime = System.currentTimeMillis();
        try {
            InterstitialAd.load(
                    activity,
                    adUnitId,
                    adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            // Stored before handleLoaded so buildAdInfo can read this ad.
                            interstitialAd = ad;
                            adLoaded = true;
                            // Each ad gets its own paid listener, which forwards impression
                            // revenue to handlePaidEvent.
                            interstitialAd.setOnPaidEventListener(
                                    new OnPaidEventListener() {
                                        @Override
                                        public void onPaidEvent(AdValue adValue) {
                                            // Handle the impression-level revenue.
                                            handlePaidEvent(adValue);
                                        }
                                    });
                            handleLoaded();
                            // The marker that show removes when it displays this ad.
                            AdDisplayState.loadedAdUnits.add("adunit2");
                            // Both the request and load-success 3810 events depend on this same
                            // shared flag.
                            if (AdDisplayState.report3810Enabled) {
                                reportLoad3810();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Handle the error.
                            interstitialAd = null;
                            adLoaded = false;
                            handleLoadFailed(loadAdError);
                        }
                    });
        } catch (Exception e) {
            // No SDK callback follows a throw, so the flag is reset here and the listener gets the
            // exception message.
            isLoading = false;
            if (loadListener != null) {
                loadListener.onInterstitialLoadFail(adUnitId, e.getMessage());
            }
            EventParams eventParams = new EventParams();
            eventParams.putString("s_stage", "admob_load_intersitial_null_fail");
            eventParams.putString("s_catch_code", "4790");
            eventParams.putString("s_catch_msg", e.getMessage());
            GlDataManager.thinking.eventTracking("s_app_listener_catch", eventParams.toJson());
        }

        // Placed after the try/catch, so the request and load-start events are sent even when the
        // load call threw.
        reportRequest();
        if (AdDisplayState.report3810Enabled) {
            reportRequest3810();
        }
    }

    //3810 加载成功
    public void reportLoad3810() {

        // Sent from onAdLoaded, so interstitialAd is the ad just loaded.
        JSONObject object = new JSONObject();
        try {

            object.put("s_moudle_version", "23.0.0.1");

            object.put(PeDataSDKEvent.S_AD_Key_AdType,
                    PeDataSDKEvent.S_AD_Value_AdType_Insert);

            object.put("s_ad_plan",
                    "s_ad_plan_admob"
            );
            object.put("s_ad_unit_num",
                    "two"
            );
            // At request time this holds the previously stored ad, or "" when there is none.
            object.put(
                    PeDataSDKEvent.S_AD_Key_AdUnit,
                    interstitialAd != null ? interstitialAd.getAdUnitId() : ""
            );
            GlDataManager.thinking.eventTracking("s_ad_load_success_3810", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //广告开始加载
    public void reportLoadStart(){
        // Network comes from the caller's adInfo, while the unit is the one load selected.
        JSONObject object = new JSONObject();
        try {
            object.put("s_moudle_version", "23.0.0.1");

            object.put("s_ad_plan",
                    "s_ad_plan_admob"
            );
            object.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            object.put(PeDataSDKEvent.HS_AD_NETWORK, adInfo.networkName);
            object.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.placement);
            object.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            object.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_START, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the request event and then chains reportLoadStart, but only if the first event built
     * without error.
     */
    public void reportRequest() {
        JSONObject object = new JSONObject();
        try {

            object.put("s_moudle_version", "23.0.0.1");

            object.put(PeDataSDKEvent.S_AD_Key_AdType,
                    PeDataSDKEvent.S_AD_Value_AdType_Insert
            );

            object.put("s_ad_plan",
                    "s_ad_plan_admob"
            );
            GlDataManager.thinking.eventTracking("s_ad_request_test", object);
            reportLoadStart();
        } catch (JSONException e) {
        }
    }

    //3810 加载
    public void reportRequest3810() {
        // Called from load after the request is issued, before any load callback for it has run.
        JSONObject object = new JSONObject();
        try {

            object.put("s_moudle_version", "23.0.0.1");

            object.put(PeDataSDKEvent.S_AD_Key_AdType,
                    PeDataSDKEvent.S_AD_Value_AdType_Insert
            );

            object.put("s_ad_plan",
                    "s_ad_plan_admob"
            );

            object.put("s_ad_unit_num",
                    "two"
            );

            object.put(
                    PeDataSDKEvent.S_AD_Key_AdUnit,
                    interstitialAd != null ? interstitialAd.getAdUnitId() : ""
            );
            GlDataManager.thinking.eventTracking("s_ad_request_3810", object);

        } catch (JSONException e) {
        }
    }
}
