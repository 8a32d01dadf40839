/*
 * Keeps one Google Mobile Ads interstitial for the whole process and reports each step of its life
 * to several analytics trackers. load issues a request and, on success, stores the ad, marks it
 * ready and attaches a paid-event listener. show attaches full-screen callbacks and posts the show
 * call to the UI thread. The SDK callbacks route into onAdClick, onAdClosed, onAdShowError,
 * onAdShowSuccess and onAdPaid, which notify the caller's listeners and emit events. The ad, the
 * ready and loading flags, the timestamps, adInfo and the listeners are shared by all calls, and
 * the latest load or show call replaces adInfo and the callbacks. adInfo must be set by a load or
 * show call before buildAdInfo or the report methods run without a held ad.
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

import ad.interstitial.AdListener2;
import ad.interstitial.InterstitialLoadListener;

import app.core.CountryUtil;
import app.core.EventParams;
import app.core.PrefsStore;

import state.AdDisplayState;
import adinfo.AdInfo;
import callback.AdEventCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AdmobInterstitial {
    private static final String TAG = "a";
    /**
     * The ad from the last successful load. It is cleared when a load fails, and when the shown ad
     * is dismissed or fails to show while this field still refers to it.
     */
    private InterstitialAd interstitialAd;
    /**
     * True only between onAdLoaded and the moment show starts. isReady also requires
     * interstitialAd to be non-null, so clearing either one makes the ad not ready.
     */
    private Boolean isLoaded = false;

    /**
     * Set only by load and used by the load-result paths; listener below is set only by show and
     * used by the display callbacks.
     */
    private InterstitialLoadListener loadListener;
    private AdListener2 listener;
    /**
     * Replaced by both load and show, so the most recent of the two receives the ready and revenue
     * notifications.
     */
    private AdEventCallback readyCallback;
    /**
     * Configuration passed by the caller, replaced on every load and show. Report methods read
     * placement and interstitialConfig.adUnitId from it even while an ad is held.
     */
    public AdInfo adInfo;

    /**
     * Network name cached by buildAdInfo whenever an ad is held. It keeps its last value after the
     * ad is dropped, so show events can carry an earlier ad's network.
     */
    public String adSource = null;
    /**
     * True from just before a request is issued until its callback or a thrown exception clears
     * it. While it is true, further load calls fail at once.
     */
    Boolean isLoading = false;

    /**
     * Zeroed when a load finishes. It is read only by the "loading" branch of show, to report how
     * long the caller has been waiting.
     */
    long loadStartTime = 0;

    /**
     * Never zeroed, so it always holds the start of the latest request. The load_end durations and
     * the loading time on show events are measured from it.
     */
    long lastLoadTime =

            0;

    /**
     * Set by reportShowStart and zeroed once the show-end event is sent or the ad is dismissed.
     */
    long showStartTime = 0;

    /**
     * Message of the last failed load, cleared by a successful load. It is attached to show
     * attempts made when nothing is loaded or loading.
     */
    String errorMessage = "";

    public String sceneId = "default";

    /**
     * Its callers in the load callbacks discard the returned value.
     */
    static String getTag() {
        return TAG;
    }

    /**
     * The holder class is initialized on the first call. The JVM serializes class initialization,
     * so exactly one instance is created even when threads race.
     */
    public static AdmobInterstitial getInstance() {

        return SingletonHolder.INSTANCE;
    }
    /**
     * Abstract and never subclassed in the shown code, so it only holds the constant.
     */
    private abstract static class SingletonHolder {
        private static final AdmobInterstitial INSTANCE = new AdmobInterstitial();
    }

    private AdmobInterstitial(){
    }
    /**
     * Counts show attempts made while nothing was ready or loading. The shown code never resets
     * it, so the count spans the instance's lifetime.
     */
    int defaultCount = 0;

    /**
     * Adds the shared fields and the message to the caller's attr, changing that object, then
     * sends it. A JSON failure is printed and the event is dropped.
     */
    private void reportLoadFailTest(JSONObject attr, String errorMsg) {
        try {

            attr.put("s_moudle_version", "23.0.0.1");
            attr.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);

            attr.put("s_ad_msg", errorMsg); // 上报失败原因
            attr.put("s_ad_plan", "s_ad_plan_admob");
            GlDataManager.thinking.eventTracking("s_ad_load_fail_test", attr);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Mirror of the click event for the PrisaVan tracker. Catching Exception keeps any failure
     * while building or sending from reaching the SDK callback.
     */
    private void reportClick(AdInfo adInfo) {
        // s_ad_click
        try {
            JSONObject othersObject = new JSONObject();
            othersObject.put(PeDataSDKEvent.HS_AD_NETWORK, adInfo.networkName);
            othersObject.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            othersObject.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.placement);
            othersObject.put(PeDataSDKEvent.HS_AD_UNIT_ID, adInfo.adUnitId);
            othersObject.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_CLICK, othersObject);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The placement comes from the configuration last passed to load or show. Network, unit and
     * value come from the passed AdInfo, whose revenue onAdPaid has already converted to whole
     * units.
     */
    private void reportImpressionRevenue(AdInfo adInfo) {
        try {
            JSONObject adRevenueObject = new JSONObject();
            adRevenueObject.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            adRevenueObject.put(PeDataSDKEvent.HS_AD_NETWORK, adInfo.networkName);
            adRevenueObject.put(PeDataSDKEvent.HS_AD_PLACEMENT, this.adInfo.placement);
            adRevenueObject.put(PeDataSDKEvent.HS_AD_UNIT_ID, adInfo.adUnitId);
            adRevenueObject.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            adRevenueObject.put(PeDataSDKEvent.HS_AD_VALUE, adInfo.revenue);
            adRevenueObject.put(PeDataSDKEvent.HS_AD_CURRENCY_CODE, "USD");
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_IMPRESSION_REVENUE, adRevenueObject);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Status 0 marks failure. The duration runs from the latest request: a request at t=1000 ms
     * that fails at t=3500 ms reports 2500.
     */
    private void reportLoadEndFailed() {
        // load_end
        JSONObject othersObject = new JSONObject();
        try {
            othersObject.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            othersObject.put(PeDataSDKEvent.HS_AD_PLAN, PeDataSDKEvent.AD_PLAN_ADMOB);
            othersObject.put(PeDataSDKEvent.HS_AD_LOAD_STATUS, 0);
            othersObject.put(PeDataSDKEvent.HS_AD_LOAD_TIME, System.currentTimeMillis() - this.lastLoadTime);
            othersObject.put(PeDataSDKEvent.HS_AD_UNIT_ID, this.adInfo.adUnitId);
            othersObject.put(PeDataSDKEvent.HS_AD_PLACEMENT, this.adInfo.placement);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_END, othersObject);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Same payload as the failure report but with status 1, and with the unit and placement taken
     * from the AdInfo built for the loaded ad.
     */
    private void reportLoadEndSuccess(AdInfo adInfo) {
        // load_end
        JSONObject othersObject = new JSONObject();
        try {
            othersObject.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            othersObject.put(PeDataSDKEvent.HS_AD_PLAN, PeDataSDKEvent.AD_PLAN_ADMOB);
            othersObject.put(PeDataSDKEvent.HS_AD_LOAD_STATUS, 1);
            othersObject.put(PeDataSDKEvent.HS_AD_LOAD_TIME, System.currentTimeMillis() - this.lastLoadTime);
            othersObject.put(PeDataSDKEvent.HS_AD_UNIT_ID, adInfo.adUnitId);
            othersObject.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.placement);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_END, othersObject);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The show time is measured from reportShowStart. For example, a start at t=5000 and a close
     * at t=12000 give 7000.
     */
    private void reportShowEnd(AdInfo adInfo) {
        JSONObject othersObject = new JSONObject();
        try {
            othersObject.put(PeDataSDKEvent.HS_AD_SHOW_TIME, System.currentTimeMillis() - this.showStartTime);
            othersObject.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            othersObject.put(PeDataSDKEvent.HS_AD_NETWORK, adInfo.networkName);
            othersObject.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.placement);
            othersObject.put(PeDataSDKEvent.HS_AD_UNIT_ID, adInfo.adUnitId);
            othersObject.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            othersObject.put(PeDataSDKEvent.HS_AD_END_TYPE, "close");
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_END, othersObject);
            // Reached only if the event was sent. The dismissal callback zeroes the field again in
            // either case.
            showStartTime = 0;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Only the exact string "ready" maps to 1. The "load_default" value used by show maps to 0.
     */
    private void reportIsReady(String is_ready) {
        JSONObject othersObject = new JSONObject();
        try {
            othersObject.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            othersObject.put(PeDataSDKEvent.HS_AD_NETWORK, adSource);
            othersObject.put(PeDataSDKEvent.HS_AD_PLACEMENT, this.adInfo.placement);
            othersObject.put(PeDataSDKEvent.HS_AD_UNIT_ID, adInfo.interstitialConfig.adUnitId);
            othersObject.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            othersObject.put(PeDataSDKEvent.HS_AD_IS_READY, "ready".equals(is_ready) ? 1 : 0);
            StringBuilder appendResult2 = new StringBuilder().append("clear3 admob inter isReady==").append(isLoaded).append(" is_ready===").append(is_ready).append(" isReady()===").append(isReady());
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_READY, othersObject);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * The timestamp is stored before the payload is built, so the show-end duration still has a
     * start even if building the event fails.
     */
    private void reportShowStart() {
        this.showStartTime = System.currentTimeMillis();
        JSONObject othersObject = new JSONObject();
        try {
            othersObject.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            othersObject.put(PeDataSDKEvent.HS_AD_NETWORK, adSource);
            othersObject.put(PeDataSDKEvent.HS_AD_PLACEMENT, this.adInfo.placement);
            othersObject.put(PeDataSDKEvent.HS_AD_UNIT_ID, adInfo.interstitialConfig.adUnitId);
            othersObject.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_START, othersObject);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Shows the loaded ad if isReady holds. Otherwise the listener gets a show error and the
     * attempt is reported as "loading" or "default". Both branches emit the same show_action,
     * is_ready and show_start events.
     */
    public void show(
            String sceneId,
            Activity activity,
            AdInfo adInfo,
            AdListener2 listener,
            AdEventCallback readyCallback
    ) {

        // These replace the values from any earlier call, so the callbacks of this show report to
        // this caller and scene.
        this.adInfo = adInfo;
        this.listener = listener;
        this.readyCallback = readyCallback;

        this.sceneId = sceneId;

        // The null check repeats part of isReady, which also needs isLoaded set by a load that has
        // not yet been shown.
        if (this.interstitialAd != null && this.isReady()) {
            // Captured so the callbacks can tell whether the field still refers to this ad or to
            // one loaded later.
            final InterstitialAd shownAd = this.interstitialAd;
            // Callbacks are attached before show is posted, so no display event can arrive without
            // them.
            this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {

                    onAdClick();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called before the ad is dropped so that buildAdInfo can still read the shown
                    // ad's response info for the close event.
                    onAdClosed();

                    // An interstitial object is shown at most once. Dropping it keeps isReady
                    // false until the next successful load; an ad loaded while this one was on
                    // screen is kept.
                    if (interstitialAd == shownAd) {
                        interstitialAd = null;
                    }
                    // Repeats the reset in reportShowEnd, so the start time is cleared even when
                    // sending that event failed.
                    showStartTime = 0;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // As with closing, the error is reported while the field still refers to the
                    // failed ad.
                    onAdShowError(adError);
                    if (interstitialAd == shownAd) {
                        interstitialAd = null;
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Also cleared below before show is posted. An ad loaded since then is not the
                    // one shown here and stays ready.
                    if (interstitialAd == shownAd) {
                        isLoaded = false;
                    }
                    onAdShowSuccess();
                }
            });
            // Cleared on the calling thread before posting, so a second show call made before the
            // runnable runs finds the ad not ready and does not show it twice.
            isLoaded = false;
            // The show call is posted to the UI thread. If show is already running on that thread,
            // the runnable runs at once.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    interstitialAd.show(activity);
                }
            });

            // Removes the marker that a successful load adds to the shared set, so other code sees
            // no loaded interstitial.
            AdDisplayState.loadedAdUnits.remove("adunit1");

            JSONObject attr = new JSONObject();

            try {
                attr.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
                attr.put(PeDataSDKEvent.S_AD_Key_AdUnit, adInfo.interstitialConfig.adUnitId);
                attr.put("s_ad_sceneid", this.sceneId);
                attr.put("s_moudle_version", "23.0.0.1");
                attr.put("s_net_work", adSource);
                attr.put("s_ad_plan", "s_ad_plan_admob");
                attr.put("s_ad_ready", "ready");// 是否加载成功
                // Measured from the start of the request, so it includes time the ad sat ready.
                // For example, a load started 30 s before the show reports 30000.
                attr.put("s_ad_loadingtime", System.currentTimeMillis() - lastLoadTime);
                // Cold-start count read from the preference store, defaulting to 0 when none is
                // stored.
                attr.put("s_clod_start_num", PrefsStore.getInstance().getMmkv().getInt("clodStarNum", 0));
                GlDataManager.thinking.eventTracking("s_ad_show_action", attr);

                // The ready and show-start events follow show_action, and are skipped if building
                // show_action throws.
                reportIsReady("ready");

                reportShowStart();
            } catch (JSONException e) {
                // A fallback show_action with a marker value, so the attempt is still counted when
                // the JSON payload fails. The not-ready branch uses a different marker.
                EventParams eventParams = new EventParams();
                eventParams.putString("s_ad_ready", "json_error_one");
                eventParams.putString("s_ad_e_msg", e.toString());
                eventParams.putString("s_ad_plan", "s_ad_plan_admob");
                eventParams.putInt("s_clod_start_num", PrefsStore.getInstance().getMmkv().getInt("clodStarNum", 0));
                GlDataManager.thinking.eventTracking("s_ad_show_action", eventParams.toJson());
            }

            return;
        } else {
            // The listener is told first. buildAdInfo reads the held ad if one exists but is not
            // ready (for example while it is on screen); otherwise it uses the configured unit id.
            if (listener != null) {
                listener.onInterstitialAdShowError(this.buildAdInfo(), "max interstitial ad not ready!");
            }
            JSONObject attr = new JSONObject();
            try {
                attr.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
                attr.put(PeDataSDKEvent.S_AD_Key_AdUnit, adInfo.interstitialConfig.adUnitId);
                attr.put("s_moudle_version", "23.0.0.1");
                attr.put("s_ad_sceneid", sceneId);//  场景id
                // While a request is in flight, the reported time is how long it has been running,
                // measured from loadStartTime.
                if (isLoading) {
                    attr.put("s_ad_ready", "loading");
                    attr.put("s_ad_loadingtime", System.currentTimeMillis() - loadStartTime);
                } else {
                    attr.put("s_ad_ready", "default");// 是否加载成功

                    // s_ad_default appears only from the fourth such attempt: counts 1 to 3 omit
                    // it, and 4 and above include the running count.
                    defaultCount++;
                    if (defaultCount > 3) {
                        attr.put("s_ad_default", defaultCount); // default次数
                    }

                    attr.put("s_ad_loadingtime", System.currentTimeMillis() - lastLoadTime);
                    // Empty when the last load succeeded or none has failed yet.
                    attr.put("s_ad_msg", errorMessage);
                }

                attr.put("s_ad_plan", "s_ad_plan_admob");
                attr.put("s_net_work", adSource);
                attr.put("s_clod_start_num", PrefsStore.getInstance().getMmkv().getInt("clodStarNum", 0));
                GlDataManager.thinking.eventTracking("s_ad_show_action", attr);

                // Reported as not ready. The show-start event below is still emitted for this
                // failed attempt.
                reportIsReady("load_default");

                reportShowStart();
            } catch (JSONException e) {
                EventParams eventParams = new EventParams();
                eventParams.putString("s_ad_ready", "json_error_two");
                eventParams.putString("s_ad_e_msg", e.toString());
                eventParams.putString("s_ad_plan", "s_ad_plan_admob");
                eventParams.putInt("s_clod_start_num", PrefsStore.getInstance().getMmkv().getInt("clodStarNum", 0));
                GlDataManager.thinking.eventTracking("s_ad_show_action", eventParams.toJson());
            }
        }

    }

    /**
     * Builds a fresh AdInfo on every call. When an ad is held, the unit id and network come from
     * its response, and the network is also cached in adSource. Otherwise only the configured unit
     * id is set and networkName stays unset.
     */
    public AdInfo buildAdInfo() {
        AdInfo adInfo = new AdInfo();
        adInfo.adType = AdInfo.AdType.interstitialAd;
        if (this.interstitialAd != null) {
            adInfo.adUnitId = this.interstitialAd.getAdUnitId();
            String adSource = this.interstitialAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName();
            // Mediated custom events report a generic source name, so the instance name is used to
            // identify the network.
            if ("Custom Event".equals(adSource)) {
                adSource = this.interstitialAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName();
            }
            adInfo.networkName = adSource;
            this.adSource = adSource;
        } else {
            adInfo.adUnitId = this.adInfo.interstitialConfig.adUnitId;
        }

        return adInfo;
    }

    /**
     * The listener is notified before the events are sent. A JSON failure skips the PrisaVan click
     * report as well.
     */
    public void onAdClick() {
        AdInfo adInfo = buildAdInfo();
        if (listener != null) {
            listener.onInterstitialAdClicked(adInfo);
        }

        JSONObject attr = new JSONObject();
        try {
            attr.put("s_moudle_version", "23.0.0.1");
            attr.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            attr.put(PeDataSDKEvent.S_AD_Key_AdSource, adInfo.networkName);
            attr.put(PeDataSDKEvent.S_AD_Key_AdUnit, adInfo.adUnitId);
            attr.put("s_ad_plan", "s_ad_plan_admob");
            attr.put("s_ad_sceneid", this.sceneId);//  场景id
            GlDataManager.thinking.eventTracking("s_ad_click", attr);

            reportClick(adInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the dismissal callback while the shown ad is still held.
     */
    public void onAdClosed() {
        AdInfo adInfo = buildAdInfo();
        if (listener != null) {
            listener.onInterstitialAdClosed(adInfo);
        }
        this.reportShowEnd(adInfo);
    }

    /**
     * A JSON failure here is ignored without logging, but the listener has already been told.
     */
    public void onAdShowError(AdError adError) {
        AdInfo adInfo = buildAdInfo();
        if (listener != null) {
            listener.onInterstitialAdShowError(adInfo, adError.getMessage());
        }

        JSONObject attr = new JSONObject();
        try {
            attr.put("s_moudle_version", "23.0.0.1");
            attr.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            attr.put(PeDataSDKEvent.S_AD_Key_AdSource, adInfo.networkName);
            attr.put(PeDataSDKEvent.S_AD_Key_AdUnit, adInfo.adUnitId);
            attr.put("s_ad_msg", adError.getMessage());
            attr.put("s_ad_plan", "s_ad_plan_admob");
            attr.put("s_ad_sceneid", this.sceneId);//  场景id
            GlDataManager.thinking.eventTracking("s_ad_show_fail", attr);
        } catch (JSONException e) {
        }
    }

    public void onAdShowSuccess() {
        AdInfo adInfo = buildAdInfo();
        if (listener != null) {
            listener.onInterstitialAdShowSuccess(adInfo);
        }

        JSONObject attr = new JSONObject();
        try {
            attr.put("s_moudle_version", "23.0.0.1");

            attr.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            attr.put(PeDataSDKEvent.S_AD_Key_AdSource, adInfo.networkName);
            attr.put(PeDataSDKEvent.S_AD_Key_AdUnit, adInfo.adUnitId);
            attr.put("s_ad_plan", "s_ad_plan_admob");
            attr.put("s_ad_sceneid", this.sceneId);//  场景id
            GlDataManager.thinking.eventTracking("s_ad_show_success", attr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the loading state first so a new load call is accepted. The listener gets the
     * configured unit id, since no ad is held after a failure.
     */
    public void onAdLoadFailed(LoadAdError loadAdError) {
        isLoading = false;
        loadStartTime = 0;

        if (loadListener != null) {
            loadListener.onInterstitialLoadFail(this.adInfo.interstitialConfig.adUnitId, loadAdError.getMessage());
        }

        JSONObject attr = new JSONObject();
        try {
            attr.put("s_ad_load_fail_num_test", 1);
            attr.put(PeDataSDKEvent.S_AD_Key_AdUnit, adInfo.interstitialConfig.adUnitId);

            // Kept for show attempts made while nothing is ready. See the "default" branch of
            // show.
            errorMessage = loadAdError.getMessage();

            reportLoadFailTest(attr, errorMessage);

            reportLoadEndFailed();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after onAdLoaded has stored the ad, so buildAdInfo reads the new ad's unit and network.
     * Load listeners hear of the ad before the ready callback does.
     */
    public void onAdLoadSuccess() {
        isLoading = false;
        loadStartTime = 0;
        errorMessage = "";
        AdInfo adInfo = buildAdInfo();
        if (loadListener != null) {
            loadListener.onInterstitialLoadSuccess(adInfo);
        }

        if (this.readyCallback != null) {
            this.readyCallback.adReadyNotify(adInfo);
        }

        JSONObject attr = new JSONObject();
        try {

            attr.put("s_moudle_version", "23.0.0.1");

            attr.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            attr.put(PeDataSDKEvent.S_AD_Key_AdSource, adInfo.networkName);
            attr.put(PeDataSDKEvent.S_AD_Key_AdUnit, adInfo.adUnitId);
            attr.put("s_ad_plan", "s_ad_plan_admob");
            GlDataManager.thinking.eventTracking("s_ad_load_success", attr);

            reportLoadEndSuccess(adInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the SDK for each paid event of the loaded ad. revenue is in whole currency units,
     * for example 1,250,000 micros becomes 1.25.
     */
    public void onAdPaid(AdValue adValue) {
        long microAmount = adValue.getValueMicros();
        StringBuilder appendResult2 = new StringBuilder().append("Interstitial re-----valueMicros--- ").append(microAmount);
        double revenue = microAmount / 1000000.0;
        StringBuilder appendResult = new StringBuilder().append("Interstitial re-----revenue--- ").append(revenue);
        String currencyCode = adValue.getCurrencyCode();

        AdInfo adInfo = buildAdInfo();
        adInfo.revenue = revenue;
        // The ready callback is notified before any tracker, including when the early return below
        // is taken.
        if (this.readyCallback != null) {
            this.readyCallback.adRevenue(adInfo);
        }
        try {

            String country = CountryUtil.getCountry();

            // The value is -1 only when the micros are exactly -1,000,000. The return exits the
            // whole method, so the accumulation block below is skipped too.
            if (revenue == -1) {
                return;
            }
            GlDataManager.thinking.adRevenue("admob_sdk_ad_revenue", revenue, country, adInfo.networkName, adInfo.adUnitId, "INTER", "", "", "", sceneId);

            reportImpressionRevenue(adInfo);

            Map<String, String> afRevenueInfo = new HashMap<String, String>();
            afRevenueInfo.put("country", country);
            // Revenue per thousand impressions: an impression worth 0.0025 sends "2.5".
            afRevenueInfo.put("ecpm_payload", String.valueOf(revenue * 1000));
            afRevenueInfo.put("ad_plan", "admob");
            GlDataManager.appsflyer.adRevenue(afRevenueInfo, adInfo.networkName, revenue);
        } catch (Exception exception) {
            EventParams params = new EventParams();
            params.putString("s_stage", "thinking_upload_error");
            params.putString("s_catch_code", "4003");
            params.putString("s_catch_msg", exception.getMessage());
            GlDataManager.thinking.eventTracking("s_app_listener_catch", params.toJson());
        }
        try {
            int days = PrefsStore.getInstance().getDaysSinceFirstOpen();
            // Accumulation and the per-impression events apply only during the first 90 days after
            // first open.
            if (days < 90) {
                // The BigDecimal(double) constructor keeps the exact binary value. The cached
                // string is written with String.valueOf(double), so each pass reads back the
                // double it stored.
                BigDecimal impressionDecimal = new BigDecimal(revenue);
                String cacheString = PrefsStore.getInstance().getString2("J_Revenue_Cache", "0.0");
                BigDecimal cacheDecimal = new BigDecimal(cacheString);
                double totalRevenue = impressionDecimal.add(cacheDecimal).doubleValue();
                //加和
                StringBuilder appendResult3 = new StringBuilder().append("firebase TAICHI：当前revenue：").append(revenue).append("，存储revenue：").append(totalRevenue);
                // A sum reaching 0.01 is sent and the cache is reset. For example, a cached 0.006
                // plus 0.005 gives 0.011, which is sent, while 0.006 plus 0.003 stores 0.009 for
                // the next impression.
                if (totalRevenue >= 0.01) {
                    Bundle params = new Bundle();
                    params.putString("ad_platform", "admob");
                    params.putString("ad_source", adInfo.networkName);
                    params.putString("ad_format", adInfo.adType.name());
                    params.putString("ad_unit_name", adInfo.adUnitId);
                    // The value sent is the accumulated sum that triggered the send, not only this
                    // impression's revenue.
                    params.putDouble("value", totalRevenue);
                    params.putString("currency", "USD");
                    StringBuilder appendResult4 = new StringBuilder().append("firebase TAICHI：").append(params);
                    GlDataManager.firebase.eventTracking("ad_impression", params);
                    //触发
                    GlDataManager.firebase.eventTracking("Total_Ads_Revenue_001", params);
                    //重置参数
                    PrefsStore.getInstance().putString2("J_Revenue_Cache", "0.0");
                } else {
                    PrefsStore.getInstance().putString2("J_Revenue_Cache", String.valueOf(totalRevenue));
                }
                // A separate read of the day count. During the first week, each impression is also
                // sent on its own with its own revenue.
                if (PrefsStore.getInstance().getDaysSinceFirstOpen() < 7) {
                    Bundle params = new Bundle();
                    params.putString("ad_platform", "admob");
                    params.putString("ad_source", adInfo.networkName);
                    params.putString("ad_format", adInfo.adType.name());
                    params.putString("ad_unit_name", adInfo.adUnitId);
                    params.putDouble("value", revenue);
                    params.putString("currency", "USD");
                    GlDataManager.firebase.eventTracking("ad_impression_all", params);
                }
            }
        } catch (Exception exception) {
            // Any failure in the accumulation block, including a cached string that cannot be
            // parsed, is reported under a separate stage from the first block.
            EventParams log = new EventParams();
            log.putString("s_stage", "firebase_upload_error");
            log.putString("s_catch_code", "4003");
            log.putString("s_catch_msg", exception.getMessage());
            GlDataManager.thinking.eventTracking("s_app_listener_catch", log.toJson());
        }

    }

    /**
     * Both the flag and the held ad are required. Clearing either one, after a show starts, a
     * dismissal or a failed load, makes the ad not ready.
     */
    public Boolean isReady() {
        return isLoaded && interstitialAd != null;
    }

    /**
     * Has three outcomes. If an ad is already ready, success is reported with the caller's AdInfo
     * and no request is made. If a request is in flight, it fails at once. Otherwise a new request
     * is issued and its result arrives later through the callbacks.
     */
    public void load(Activity activity, AdInfo adInfo, InterstitialLoadListener loadListener,
                     AdEventCallback readyCallback) {

        this.adInfo = adInfo;
        this.loadListener = loadListener;
        this.readyCallback = readyCallback;

        StringBuilder appendResult = new StringBuilder().append("Interstitial re-----1--- ").append(adInfo.interstitialConfig.adUnitId);
        // A ready ad is never replaced. The call is logged through the load-fail test event with
        // an explanatory message.
        if (this.isReady()) {
            if (loadListener != null) {
                loadListener.onInterstitialLoadSuccess(adInfo);
            }
            JSONObject attr = new JSONObject();
            try {

                attr.put(PeDataSDKEvent.S_AD_Key_AdUnit, adInfo.interstitialConfig.adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String errormsg = "jsdk=10011 max interstitial ad is ready, not to reload";

            reportLoadFailTest(attr, errormsg);

            return;
        }
        StringBuilder appendResult2 = new StringBuilder().append("Interstitial re-----2--- ").append(adInfo.interstitialConfig.adUnitId);
        // Only one request runs at a time. A call during a request gets an immediate failure
        // rather than being queued.
        if (this.isLoading) {
            if (loadListener != null) {
                loadListener.onInterstitialLoadFail(adInfo.interstitialConfig.adUnitId, "jsdk=10031 max interstitial ad is loading, this call to load is invalid");
            }
            JSONObject attr = new JSONObject();
            try {

                attr.put(PeDataSDKEvent.S_AD_Key_AdUnit, adInfo.interstitialConfig.adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String errormsg = "jsdk=10031 max interstitial ad is loading, this call to load is invalid";

            reportLoadFailTest(attr, errormsg);

            return;

        }
        StringBuilder appendResult4 = new StringBuilder().append("Interstitial re-------- ").append(adInfo.interstitialConfig.adUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();

        // Set before the request is issued; the load callbacks, which arrive later, clear
        // isLoading when the result arrives, and a request that throws clears it below.
        isLoaded = false;
        isLoading = true;
        loadStartTime = System.currentTimeMillis();
        lastLoadTime = System.currentTimeMillis();
        try {
            InterstitialAd.load(activity, adInfo.interstitialConfig.adUnitId, adRequest, new InterstitialAdLoadCallback() {

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {

                    // Both are cleared so isReady stays false after a failed load.
                    interstitialAd = null;
                    isLoaded = false;
                    onAdLoadFailed(loadAdError);
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    AdmobInterstitial.getTag();
                    StringBuilder appendResult = new StringBuilder().append("clear_load onAdLoaded: interstitialAd").append(interstitialAd.toString());
                    AdmobInterstitial.getTag();
                    StringBuilder appendResult2 = new StringBuilder().append("Interstitial adapter class name: ").append(interstitialAd.getResponseInfo().getMediationAdapterClassName());
                    // The ad is stored and marked ready before the listeners are notified, so
                    // isReady and buildAdInfo inside those listeners see the new ad.
                    AdmobInterstitial.this.interstitialAd = interstitialAd;
                    isLoaded = true;

                    // Attached to each newly loaded ad, so revenue events reach onAdPaid for that
                    // ad.
                    interstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(AdValue adValue) {

                            AdmobInterstitial.getTag();

                            onAdPaid(adValue);
                        }
                    });

                    onAdLoadSuccess();
                    // Added after the listeners run. show removes this marker when it displays an
                    // ad.
                    AdDisplayState.loadedAdUnits.add("adunit1");
                    if (AdDisplayState.report3810Enabled) {
                        reportLoadSuccess3810();
                    }
                }
            });
        } catch (Exception exception) {
            // Reached only when the load call itself throws. Clearing the flag keeps later load
            // calls from being rejected as in flight.
            isLoading = false;
            if (loadListener != null) {
                loadListener.onInterstitialLoadFail(adInfo.interstitialConfig.adUnitId, exception.getMessage());
            }

            EventParams params = new EventParams();
            params.putString("s_stage", "admob_load_intersitial_null_fail");
            params.putString("s_catch_code", "4790");
            params.putString("s_catch_msg", exception.getMessage());
            GlDataManager.thinking.eventTracking("s_app_listener_catch", params.toJson());
        }

        // Sent after the request is issued, whether or not it threw.
        reportRequest(); // 请求加载,在load开始内上报

        if (AdDisplayState.report3810Enabled) {
            reportRequest3810();
        }
    }

    /**
     * Called right after onAdLoaded stores the ad, so the unit id is normally the loaded ad's; it
     * is empty when none is held.
     */
    public void reportLoadSuccess3810() {
        JSONObject attr = new JSONObject();

        try {
            attr.put("s_moudle_version", "23.0.0.1");

            attr.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            attr.put("s_ad_plan", "s_ad_plan_admob");
            attr.put("s_ad_unit_num", "one");
            attr.put(PeDataSDKEvent.S_AD_Key_AdUnit, interstitialAd != null ? interstitialAd.getAdUnitId() : "");

            GlDataManager.thinking.eventTracking("s_ad_load_success_3810", attr);

            new StringBuilder().append("s_ad_load_success_3810:").append(attr.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only through reportRequest. The network and placement come from the caller's
     * configuration, because no ad is loaded yet for this request.
     */
    public void reportLoadStart() {
        // ad_load_start
        JSONObject othersObject = new JSONObject();
        try {
            othersObject.put("s_moudle_version", "23.0.0.1");

            othersObject.put("s_ad_plan", "s_ad_plan_admob");
            othersObject.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            othersObject.put(PeDataSDKEvent.HS_AD_NETWORK, this.adInfo.networkName);
            othersObject.put(PeDataSDKEvent.HS_AD_PLACEMENT, this.adInfo.placement);
            othersObject.put(PeDataSDKEvent.HS_AD_UNIT_ID, adInfo.interstitialConfig.adUnitId);
            othersObject.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_START, othersObject);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * A JSON failure here silently skips the load-start report as well.
     */
    public void reportRequest() {
        JSONObject attr = new JSONObject();
        try {

            attr.put("s_moudle_version", "23.0.0.1");

            attr.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            attr.put("s_ad_plan", "s_ad_plan_admob");// 广告平台
            GlDataManager.thinking.eventTracking("s_ad_request_test", attr);

            reportLoadStart();

        } catch (JSONException e) {
        }
    }

    /**
     * Sent at request time, so the unit field is empty unless an earlier ad object is still held.
     */
    public void reportRequest3810() {
        JSONObject attr = new JSONObject();

        try {
            attr.put("s_moudle_version", "23.0.0.1");

            attr.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            attr.put("s_ad_plan", "s_ad_plan_admob");// 广告平台
            attr.put("s_ad_unit_num", "one");
            attr.put("s_ad_keywords", PrefsStore.getInstance().getSegments());
            attr.put(PeDataSDKEvent.S_AD_Key_AdUnit, interstitialAd != null ? interstitialAd.getAdUnitId() : ""); // 最终的 adunitid、只是请求的时候不确定
            attr.put("s_ad_reqCode", PrefsStore.getInstance().getWTag());
            GlDataManager.thinking.eventTracking("s_ad_request_3810", attr);

            new StringBuilder().append("s_ad_request_3810:").append(attr.toString());
        } catch (JSONException e) {
        }
    }
}
