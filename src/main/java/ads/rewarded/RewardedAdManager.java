/*
 * Wraps a single Google Mobile Ads rewarded ad in a process-wide singleton that loads one ad at a
 * time, shows it, and forwards its lifecycle to app listeners and analytics channels. A call to
 * load sets the loading flag and starts RewardedAd.load; the load callback either stores the ad
 * and sets ready, or clears it and reports the failure. showAd installs the full-screen callbacks,
 * shows the ad on the UI thread and sends show-readiness events, while the callbacks report
 * clicks, display, failure and dismissal. The fields ad, ready, loading, rewarded, network and the
 * timestamps are shared by all of these paths. Paid events convert micros to revenue and fan it
 * out to several reporting channels, with a cached running total for small values.
 */
package ads.rewarded;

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
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import state.AdDisplayState;
import adinfo.AdInfo;
import callback.AdEventCallback;

import org.json.JSONException;
import org.json.JSONObject;

import app.reward.RewardAdListener;
import app.reward.RewardLoadListener;

import app.core.CountryUtil;
import app.core.EventParams;
import app.core.PrefsStore;

public class RewardedAdManager {
    /**
     * Listeners are replaced on every load and showAd call, so callbacks from an earlier request
     * go to the most recently supplied listeners.
     */
    private RewardLoadListener loadListener;
    private RewardAdListener rewardListener;
    private AdEventCallback statusListener;

    /**
     * Set by the reward callback during display, passed to onRewardAdClosed on dismissal and then
     * cleared; showAd also clears it when no ad is ready.
     */
    private Boolean rewarded = false;
    /**
     * Only meaningful together with ad: isReady needs both, and ready is dropped as soon as a show
     * starts while ad is kept until dismissal or show failure.
     */
    private Boolean ready = false;
    /**
     * True from the start of a load until its success, failure or synchronous exception; while
     * set, further load calls are rejected.
     */
    Boolean loading = false;

    /**
     * The loaded ad, still held during display so buildAdInfo can read its response info until the
     * full-screen callback nulls it.
     */
    private RewardedAd ad;
    /**
     * The AdInfo last passed to load or showAd; supplies placement and rewardConfig.adUnitId to
     * several reports.
     */
    private AdInfo adInfo;
    /**
     * Start of the current load, reset to 0 when the load ends; showAd uses it for the loading
     * time only while a load is still running.
     */
    long loadStartTime = 0;
    /**
     * Unlike loadStartTime, this is never reset, so load-end durations and showAd's loading time
     * are always measured from the latest load request.
     */
    long loadRequestTime = 0;

    /**
     * Set by trackShowStart and read by reportShowEnd to compute the display duration; zeroed
     * after a show ends or fails.
     */
    long showStartTime = 0;

    /**
     * Message of the latest load failure, cleared on a successful load and sent with show attempts
     * made while no ad is ready and none is loading.
     */
    String loadErrorMsg = "";
    public String sceneId = "unknow";
    /**
     * Counts show attempts that found no ready ad and no load in progress; nothing shown here
     * resets it.
     */
    int defaultCount = 0;
    /**
     * Network name last resolved by buildAdInfo, reused by show-ready and show-start reports that
     * do not build their own AdInfo.
     */
    String network = "";

    /**
     * Private so that the only instance is the one created in Holder.
     */
    private RewardedAdManager() {
    }

    /**
     * Stamps showStartTime and sends the show-start event built from the cached network and the
     * stored AdInfo; called at the end of both branches of showAd.
     */
    private void trackShowStart() {
        showStartTime = System.currentTimeMillis();
        JSONObject trackParam = new JSONObject();
        try {
            trackParam.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            trackParam.put(PeDataSDKEvent.HS_AD_NETWORK, network);
            trackParam.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.placement);
            trackParam.put(PeDataSDKEvent.HS_AD_UNIT_ID, adInfo.rewardConfig.adUnitId);
            trackParam.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_START, trackParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holder's static field is created when Holder is first initialised, which the language ties
     * to the first call here, giving one lazily built instance.
     */
    public static RewardedAdManager getInstance() {
        return RewardedAdManager.Holder.instance;
    }

    /**
     * Stores the AdInfo and listeners first, so every callback of this load, and the early returns
     * below, use them. Returns early when an ad is already ready or a load is running; otherwise
     * marks the manager as loading and starts an asynchronous load whose result arrives through
     * the RewardedAdLoadCallback.
     */
    public void load(final Activity activity, AdInfo adInfo, final RewardLoadListener rewardLoadListener, final AdEventCallback statusListener) {
        this.adInfo = adInfo;
        this.loadListener = rewardLoadListener;
        this.statusListener = statusListener;

        // A ready ad is reported as a load success to the caller with the passed AdInfo, yet the
        // same call is also logged as a load-fail test event with the 20011 message, and no new
        // request is made.
        if (this.isReady()) {
            if (loadListener != null) {
                loadListener.onRewardLoadSuccess(adInfo);
            }

            JSONObject params1 = new JSONObject();
            try {
                params1.put(PeDataSDKEvent.S_AD_Key_AdUnit, adInfo.rewardConfig.adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            reportLoadFail(params1, "jsdk=20011 max reward ad is ready, not to reload");
            return;
        }
        // A second load while one is in flight is refused with a failure callback and a 20031 log;
        // the running load keeps the listeners just stored.
        if (loading) {
            if (loadListener != null) {
                loadListener.onRewardLoadFail(adInfo.rewardConfig.adUnitId, "jsdk=20031 max reward ad is loading, this call to load is invalid");
            }

            JSONObject params1 = new JSONObject();
            try {
                params1.put(PeDataSDKEvent.S_AD_Key_AdUnit, adInfo.rewardConfig.adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            reportLoadFail(params1, "jsdk=20031 max reward ad is loading, this call to load is invalid");
            return;
        }
        final AdRequest adRequest = new AdRequest.Builder().build();

        // ready is dropped before the request so isReady stays false until onAdLoaded sets it
        // again; both timestamps take the same moment.
        ready = false;
        loading = true;
        loadStartTime = System.currentTimeMillis();
        loadRequestTime = System.currentTimeMillis();
        try {
            RewardedAd.load(activity, adInfo.rewardConfig.adUnitId,
                    adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(RewardedAd rewardedAd) {
                            // ad and ready are set and the paid listener attached before
                            // handleAdLoaded, because handleAdLoaded's buildAdInfo reads the ad's
                            // response info to fill the network name.
                            ad = rewardedAd;
                            ready = true;
                            ad.setOnPaidEventListener(new OnPaidEventListener() {
                                @Override
                                public void onPaidEvent(AdValue adValue) {
                                    handlePaidEvent(adValue);
                                }
                            });
                            handleAdLoaded();

                            // The "adunit1" entry marks this ad as loaded in the shared display
                            // state; showAd removes it when a show starts.
                            AdDisplayState.loadedAdUnits.add("adunit1");
                            // The extra "3810" events are sent at request and at load success only
                            // when report3810Enabled is set.
                            if (AdDisplayState.report3810Enabled) {
                                reportLoadSuccess3810();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Clearing ad here makes isReady false even if an older ad was still
                            // held from a previous load.
                            ad = null;
                            ready = false;
                            onAdLoadFailed(loadAdError);
                        }
                    });

        } catch (Exception e) {
            // A synchronous exception from RewardedAd.load is logged to tracking and ends the
            // request (no callback will come, so the listener is told here); the request events
            // below are still sent.
            loading = false;
            // The listener is told directly because the load callback will not run after this
            // exception.
            if (loadListener != null) {
                loadListener.onRewardLoadFail(adInfo.rewardConfig.adUnitId, e.getMessage());
            }
            EventParams paramInfo = new EventParams();
            paramInfo.put("s_stage", "admob_load_rv_null_fail");
            paramInfo.put("s_catch_code", "4790");
            paramInfo.put("s_catch_msg", e.getMessage());
            GlDataManager.thinking.eventTracking("s_app_listener_catch", paramInfo.toJson());
        }
        // Runs whether or not RewardedAd.load threw, so the request-test and load-start events are
        // sent for every load that got past the early returns.
        reportRequestTest();
        // reportRequest reads the ad field, which at this point may still hold an ad from an
        // earlier load or be null, giving an empty unit id.
        if (AdDisplayState.report3810Enabled) {
            reportRequest();
        }
    }

    /**
     * Both conditions are needed: ready alone can stay true while ad is null after a failure path,
     * and ad alone stays set during display after ready is cleared.
     */
    public Boolean isReady() {
        return ready && ad != null;
    }

    /**
     * Stores the AdInfo, listener, callback and placeId as sceneId for every later report. With a
     * ready ad it installs the full-screen callbacks, posts the show to the UI thread and logs a
     * ready show. Otherwise it tells the listener of a show error and logs why the ad was not
     * ready.
     */
    public void showAd(final String placeId, final Activity activity, AdInfo adInfo, final RewardAdListener rewardAdListener, AdEventCallback adEventCallback) {
        this.adInfo = adInfo;
        this.rewardListener = rewardAdListener;
        this.statusListener = adEventCallback;
        this.sceneId = placeId;
        if (this.ad != null && this.isReady()) {
            // The callback must be set before show so that display, click, failure and dismissal
            // events of this show reach the handlers below.
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    handleAdClicked();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    onAdDismissed();
                    // ad is nulled only after onAdDismissed, because onAdDismissed builds its
                    // AdInfo from the ad's response info.
                    ad = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    onAdShowFailed(adError);
                    // onAdShowFailed runs before ad is cleared for the same reason; the zeroed
                    // showStartTime means no show duration is measured for a failed show.
                    ad = null;
                    showStartTime = 0;
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // ready is cleared again here in case a new load made it true between showAd
                    // and display.
                    ready = false;
                    onAdShowed();
                }
            });

            // runOnUiThread runs at once when already on the UI thread, so ready may be cleared
            // below either before or after show is called, depending on the calling thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    ad.show(activity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            // Handle the reward.
                            rewarded = true;
                            // The rewarded event is sent from inside the reward callback, so it
                            // fires once per earned reward and always carries s_ad_rewarded as
                            // true.
                            JSONObject params1 = new JSONObject();
                            try {
                                params1.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
                                params1.put(PeDataSDKEvent.S_AD_Key_AdUnit, adInfo.rewardConfig.adUnitId);
                                params1.put("s_moudle_version", "23.0.0.1");
                                params1.put("s_ad_rewarded", rewarded);
                                params1.put("s_ad_sceneid", sceneId);
                                params1.put("s_ad_plan", "s_ad_plan_admob");
                                GlDataManager.thinking.eventTracking("s_ad_rewarded", params1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            // Clearing ready immediately makes a second showAd before display take the not-ready
            // branch instead of showing the same ad again.
            ready = false;
            AdDisplayState.loadedAdUnits.remove("adunit1");

            JSONObject params1 = new JSONObject();
            try {
                params1.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
                params1.put(PeDataSDKEvent.S_AD_Key_AdUnit, adInfo.rewardConfig.adUnitId);
                params1.put("s_moudle_version", "23.0.0.1");
                params1.put("s_ad_ready", "ready");
                params1.put("s_ad_sceneid", sceneId);
                params1.put("s_ad_plan", "s_ad_plan_admob");
                params1.put("s_net_work", network);
                // Measured from loadRequestTime, so it is the time since the latest load request,
                // including any time the ad sat ready.
                params1.put("s_ad_loadingtime", System.currentTimeMillis() - loadRequestTime);
                params1.put("s_clod_start_num", PrefsStore.getInstance().getMmkv().getInt("clodStarNum", 0));
                GlDataManager.thinking.eventTracking("s_ad_show_action", params1);
                // Passing "ready" makes reportShowReady send an is-ready flag of 1; trackShowStart
                // then starts the show timer.
                reportShowReady("ready");
                trackShowStart();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A failed show attempt drops any reward flag left from an earlier display.
            rewarded = false;
            if (rewardAdListener != null) {
                rewardAdListener.onRewardAdShowError(adInfo, "max reward ad not ready!");
            }

            JSONObject params1 = new JSONObject();
            try {
                params1.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
                params1.put(PeDataSDKEvent.S_AD_Key_AdUnit, adInfo.rewardConfig.adUnitId);
                params1.put("s_ad_sceneid", placeId);
                params1.put("s_moudle_version", "23.0.0.1");
                // The not-ready reason is "loading" when a request is in flight, with time since
                // that load started; otherwise "default", with the last load error message.
                if (loading) {
                    params1.put("s_ad_ready", "loading");
                    params1.put("s_ad_loadingtime", System.currentTimeMillis() - loadStartTime);
                } else {
                    // Example: the fourth not-ready, not-loading call raises defaultCount to 4,
                    // which passes the greater-than-3 test, so s_ad_default=4 is added; the first
                    // three calls leave it out.
                    defaultCount++;

                    params1.put("s_ad_ready", "default");
                    if (defaultCount > 3) {
                        params1.put("s_ad_default", defaultCount);
                    }
                    params1.put("s_ad_loadingtime", System.currentTimeMillis() - loadRequestTime);
                    params1.put("s_ad_msg", loadErrorMsg);
                }
                params1.put("s_ad_plan", "s_ad_plan_admob");
                params1.put("s_net_work", network);
                params1.put("s_clod_start_num", PrefsStore.getInstance().getMmkv().getInt("clodStarNum", 0));
                GlDataManager.thinking.eventTracking("s_ad_show_action", params1);
                reportShowReady("load_default");
                trackShowStart();
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Builds a fresh rewarded AdInfo from the loaded ad when there is one, and as a side effect
     * stores its network name in the network field. Placement is not set here.
     */
    public AdInfo buildAdInfo() {
        AdInfo adInfo1 = new AdInfo();
        adInfo1.adType = AdInfo.AdType.rewardAd;
        if (ad != null) {
            adInfo1.adUnitId = ad.getAdUnitId();
            adInfo1.networkName = ad.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName();
            // For the "Custom Event" source name, the adapter's instance name is reported as the
            // network instead.
            if ("Custom Event".equals(adInfo1.networkName)) {
                adInfo1.networkName = ad.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName();
            }
            network = adInfo1.networkName;
        } else {
            // Without an ad only the configured unit id is filled, and network keeps its previous
            // value.
            adInfo1.adUnitId = adInfo.rewardConfig.adUnitId;
        }
        return adInfo1;
    }

    /**
     * Notifies the click listener and then sends the click event to the thinking channel and,
     * through reportClick, to the PrisaVan channel.
     */
    public void handleAdClicked() {
        final AdInfo adInfo1 = buildAdInfo();
        if (rewardListener != null) {
            rewardListener.onRewardAdClicked(adInfo1);

        }

        JSONObject params1 = new JSONObject();
        try {
            params1.put("s_moudle_version", "23.0.0.1");
            params1.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            params1.put(PeDataSDKEvent.S_AD_Key_AdSource, adInfo1.networkName);
            params1.put(PeDataSDKEvent.S_AD_Key_AdUnit, adInfo1.adUnitId);
            params1.put("s_ad_plan", "s_ad_plan_admob");
            params1.put("s_ad_sceneid", sceneId);
            GlDataManager.thinking.eventTracking("s_ad_click", params1);
            reportClick(adInfo1);
        } catch (JSONException e) {
        }
    }

    /**
     * The reward flag is handed to onRewardAdClosed and then reset, so each display reports its
     * own reward state exactly once.
     */
    public void onAdDismissed() {
        AdInfo adInfo1 = buildAdInfo();
        if (rewardListener != null) {
            rewardListener.onRewardAdClosed(adInfo1, rewarded);
        }
        rewarded = false;
        reportShowEnd(adInfo1);
    }

    /**
     * Tells the listener and logs the show failure with the ad's message; it reads the ad before
     * the callback clears it.
     */
    public void onAdShowFailed(AdError adError) {

        AdInfo adInfo1 = buildAdInfo();
        if (rewardListener != null) {
            rewardListener.onRewardAdShowError(adInfo1, adError.getMessage());
        }

        JSONObject params1 = new JSONObject();
        try {
            params1.put("s_moudle_version", "23.0.0.1");
            params1.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            params1.put(PeDataSDKEvent.S_AD_Key_AdSource, adInfo1.networkName);
            params1.put(PeDataSDKEvent.S_AD_Key_AdUnit, adInfo1.adUnitId);
            params1.put("s_ad_plan", "s_ad_plan_admob");
            params1.put("s_ad_msg", adError.getMessage());
            params1.put("s_ad_sceneid", sceneId);
            GlDataManager.thinking.eventTracking("s_ad_show_fail", params1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onAdShowedFullScreenContent once the ad is on screen; reports show success to
     * the listener and the thinking channel.
     */
    public void onAdShowed() {
        AdInfo adInfo1 = buildAdInfo();
        if (rewardListener != null) {
            rewardListener.onRewardAdShowSuccess(adInfo1);
        }

        JSONObject params1 = new JSONObject();
        try {
            params1.put("s_moudle_version", "23.0.0.1");
            params1.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            params1.put(PeDataSDKEvent.S_AD_Key_AdSource, adInfo1.networkName);
            params1.put(PeDataSDKEvent.S_AD_Key_AdUnit, adInfo1.adUnitId);
            params1.put("s_ad_plan", "s_ad_plan_admob");
            params1.put("s_ad_sceneid", sceneId);
            GlDataManager.thinking.eventTracking("s_ad_show_success", params1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the load: clears loading and the start time, and forgets the last error message, then
     * notifies both listeners and sends the success events.
     */
    public void handleAdLoaded() {

        loading = false;
        loadStartTime = 0;
        loadErrorMsg = "";
        // buildAdInfo here also refreshes the network field that later show reports reuse.
        AdInfo adInfo1 = buildAdInfo();
        if (loadListener != null) {
            loadListener.onRewardLoadSuccess(adInfo1);
        }
        if (statusListener != null) {
            statusListener.adReadyNotify(adInfo1);
        }

        JSONObject params1 = new JSONObject();
        try {
            params1.put("s_moudle_version", "23.0.0.1");
            params1.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            params1.put(PeDataSDKEvent.S_AD_Key_AdSource, adInfo1.networkName);
            params1.put(PeDataSDKEvent.S_AD_Key_AdUnit, adInfo1.adUnitId);
            params1.put("s_ad_plan", "s_ad_plan_admob");
            GlDataManager.thinking.eventTracking("s_ad_load_success", params1);
            reportLoadEndSuccess(adInfo1);
        } catch (JSONException e) {
        }
    }

    /**
     * Ends a failed load and reports it. The error message is kept in loadErrorMsg for later
     * not-ready show reports.
     */
    public void onAdLoadFailed(LoadAdError adError) {
        // loading is cleared before the listener is told, so a retry from onRewardLoadFail is
        // accepted.
        loading = false;
        loadStartTime = 0;
        JSONObject params1 = new JSONObject();
        try {
            params1.put(PeDataSDKEvent.S_AD_Key_AdUnit, adInfo.rewardConfig.adUnitId);
            params1.put("s_ad_load_fail_num_test", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The same error message goes to the load-fail test event, to loadErrorMsg and to the
        // listener.
        String msg = adError.getMessage();
        loadErrorMsg = msg;
        reportLoadFail(params1, msg);
        reportLoadEndFail();
        if (loadListener != null) {
            loadListener.onRewardLoadFail(adInfo.rewardConfig.adUnitId, adError.getMessage());
        }
    }

    /**
     * The statusListener is told of every paid event before any reporting, so it still gets values
     * that the revenue check below filters out.
     */
    public void handlePaidEvent(AdValue adValue) {
        long valueMicros = adValue.getValueMicros();
        // Example: 2500 micros divide by 1E06 to a revenue of 0.0025.
        double revenue = valueMicros / 1E06;
        AdInfo adInfo1 = buildAdInfo();
        adInfo1.revenue = revenue;
        if (statusListener != null) {
            statusListener.adRevenue(adInfo1);
        }
        try {
            String country = CountryUtil.getCountry();
            // This return leaves the whole method, so a revenue of exactly -1 also skips the
            // firebase block below.
            if (revenue == -1) {
                return;
            }
            GlDataManager.thinking.adRevenue("admob_sdk_ad_revenue", revenue, country, adInfo1.networkName, adInfo1.adUnitId, "REWARDED", "", "", "", sceneId);
            reportImpressionRevenue(adInfo1);
            Map<String, String> map = new HashMap<>();
            map.put("country", country);
            map.put("ad_plan", "admob");
            // ecpm_payload scales per-impression revenue by 1000; for 0.0025 it is "2.5".
            map.put("ecpm_payload", String.valueOf(1000.0 * revenue));
            GlDataManager.appsflyer.adRevenue(map, adInfo1.networkName, revenue);
        } catch (Exception e) {
            EventParams paramInfo = new EventParams();
            paramInfo.put("s_stage", "thinking_upload_error");
            paramInfo.put("s_catch_code", "4003");
            paramInfo.put("s_catch_msg", e.getMessage());
            GlDataManager.thinking.eventTracking("s_app_listener_catch", paramInfo.toJson());
        }
        try {
            // Firebase revenue events are sent only while getDaysSinceFirstOpen is below 90.
            if (PrefsStore.getInstance().getDaysSinceFirstOpen() < 90) {
                // Revenue is accumulated until it reaches 0.01 before it is reported to firebase
                BigDecimal decimal = new BigDecimal(revenue);
                // The running total is kept as a string preference and added through BigDecimal; a
                // cached value that cannot be parsed throws and is caught below.
                String cachedRevenue = PrefsStore.getInstance().getString2("J_Revenue_Cache", "0.0");
                double totalRevenue = decimal.add(new BigDecimal(cachedRevenue)).doubleValue();
                // Example: a cached 0.008 plus 0.0025 gives 0.0105, which reaches 0.01, so both
                // events carry 0.0105 and the cache is reset to "0.0".
                if (totalRevenue >= 0.01) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ad_platform", "admob");
                    bundle.putString("ad_source", adInfo1.networkName);
                    bundle.putString("ad_format", adInfo1.adType.name());
                    bundle.putString("ad_unit_name", adInfo1.adUnitId);
                    bundle.putDouble("value", totalRevenue);
                    bundle.putString("currency", "USD");
                    GlDataManager.firebase.eventTracking("ad_impression", bundle);
                    GlDataManager.firebase.eventTracking("Total_Ads_Revenue_001", bundle);
                    PrefsStore.getInstance().putString2("J_Revenue_Cache", "0.0");
                } else {
                    // Below the threshold the sum is stored for the next paid event; with 0.004
                    // cached and 0.0025 earned, "0.0065" is saved and nothing is sent.
                    PrefsStore.getInstance().putString2("J_Revenue_Cache", String.valueOf(totalRevenue));
                }
                // In the first seven days each impression is also sent with its own revenue,
                // whatever the cached total did.
                if (PrefsStore.getInstance().getDaysSinceFirstOpen() < 7) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ad_platform", "admob");
                    bundle.putString("ad_source", adInfo1.networkName);
                    bundle.putString("ad_format", adInfo1.adType.name());
                    bundle.putString("ad_unit_name", adInfo1.adUnitId);
                    bundle.putDouble("value", revenue);
                    bundle.putString("currency", "USD");
                    GlDataManager.firebase.eventTracking("ad_impression_all", bundle);
                }
            }
        } catch (Exception e) {
            EventParams paramInfo = new EventParams();
            paramInfo.put("s_stage", "firebase_upload_error");
            paramInfo.put("s_catch_code", "4003");
            paramInfo.put("s_catch_msg", e.getMessage());
            GlDataManager.thinking.eventTracking("s_app_listener_catch", paramInfo.toJson());
        }
    }

    /**
     * Adds the shared fields to a caller-built JSON object and sends it as s_ad_load_fail_test;
     * used for real load failures and for load calls refused while ready or loading.
     */
    private void reportLoadFail(JSONObject trackParam, String msg) {
        try {
            trackParam.put("s_moudle_version", "23.0.0.1");
            trackParam.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            trackParam.put("s_ad_msg", msg);
            trackParam.put("s_ad_plan", "s_ad_plan_admob");

            GlDataManager.thinking.eventTracking("s_ad_load_fail_test", trackParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * PrisaVan click event; its placement comes from the built AdInfo, which buildAdInfo does not
     * fill.
     */
    private void reportClick(AdInfo adInfo) {
        JSONObject trackParam = new JSONObject();
        try {
            trackParam.put(PeDataSDKEvent.HS_AD_NETWORK, adInfo.networkName);
            trackParam.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            trackParam.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.placement);
            trackParam.put(PeDataSDKEvent.HS_AD_UNIT_ID, adInfo.adUnitId);
            trackParam.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_CLICK, trackParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PrisaVan revenue event in USD, sent only after the thinking revenue call succeeds.
     */
    private void reportImpressionRevenue(AdInfo adInfo) {
        try {
            JSONObject trackParam = new JSONObject();
            trackParam.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            trackParam.put(PeDataSDKEvent.HS_AD_NETWORK, adInfo.networkName);
            // The placement comes from this.adInfo, the stored request AdInfo, because the
            // parameter shadows the field and buildAdInfo sets no placement.
            trackParam.put(PeDataSDKEvent.HS_AD_PLACEMENT, this.adInfo.placement);
            trackParam.put(PeDataSDKEvent.HS_AD_UNIT_ID, adInfo.adUnitId);
            trackParam.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            trackParam.put(PeDataSDKEvent.HS_AD_VALUE, adInfo.revenue);
            trackParam.put(PeDataSDKEvent.HS_AD_CURRENCY_CODE, "USD");
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_IMPRESSION_REVENUE, trackParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends load-end with status 0 and the time since loadRequestTime.
     */
    private void reportLoadEndFail() {
        JSONObject trackParam = new JSONObject();
        try {
            trackParam.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            trackParam.put(PeDataSDKEvent.HS_AD_PLAN, PeDataSDKEvent.AD_PLAN_ADMOB);
            trackParam.put(PeDataSDKEvent.HS_AD_LOAD_STATUS, 0);
            trackParam.put(PeDataSDKEvent.HS_AD_LOAD_TIME, System.currentTimeMillis() - loadRequestTime);
            // Unit id comes from the stored AdInfo's adUnitId field rather than its rewardConfig.
            trackParam.put(PeDataSDKEvent.HS_AD_UNIT_ID, adInfo.adUnitId);
            trackParam.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.placement);

            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_END, trackParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends load-end with status 1; the unit id and placement come from the built AdInfo passed
     * in.
     */
    private void reportLoadEndSuccess(AdInfo adInfo) {
        JSONObject trackParam = new JSONObject();
        try {
            trackParam.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            trackParam.put(PeDataSDKEvent.HS_AD_PLAN, PeDataSDKEvent.AD_PLAN_ADMOB);
            trackParam.put(PeDataSDKEvent.HS_AD_LOAD_STATUS, 1);
            trackParam.put(PeDataSDKEvent.HS_AD_LOAD_TIME, System.currentTimeMillis() - loadRequestTime);
            trackParam.put(PeDataSDKEvent.HS_AD_UNIT_ID, adInfo.adUnitId);
            trackParam.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.placement);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_END, trackParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the show-end event with end type "close" and then zeroes the timer for the next
     * display.
     */
    private void reportShowEnd(AdInfo adInfo) {
        JSONObject trackParam = new JSONObject();
        try {
            // showStartTime is set by trackShowStart, so the duration runs from the end of showAd
            // to dismissal.
            trackParam.put(PeDataSDKEvent.HS_AD_SHOW_TIME, System.currentTimeMillis() - showStartTime);
            trackParam.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            trackParam.put(PeDataSDKEvent.HS_AD_NETWORK, adInfo.networkName);
            trackParam.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.placement);
            trackParam.put(PeDataSDKEvent.HS_AD_UNIT_ID, adInfo.adUnitId);
            trackParam.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            trackParam.put(PeDataSDKEvent.HS_AD_END_TYPE, "close");
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_END, trackParam);
            showStartTime = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the show-ready event using the cached network and the stored AdInfo.
     */
    private void reportShowReady(String isReady) {
        JSONObject trackParam = new JSONObject();
        try {
            trackParam.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            trackParam.put(PeDataSDKEvent.HS_AD_NETWORK, network);
            trackParam.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.placement);
            trackParam.put(PeDataSDKEvent.HS_AD_UNIT_ID, adInfo.rewardConfig.adUnitId);
            trackParam.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            // Only the exact string "ready" maps to 1; "load_default" and any other value map to
            // 0.
            trackParam.put(PeDataSDKEvent.HS_AD_IS_READY, "ready".equals(isReady) ? 1 : 0);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_READY, trackParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent only when report3810Enabled is set; the unit id is that of whatever ad is held at
     * request time, or empty.
     */
    public void reportRequest() {
        JSONObject params1 = new JSONObject();
        try {
            params1.put("s_moudle_version", "23.0.0.1");
            params1.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            params1.put("s_ad_plan", "s_ad_plan_admob");
            params1.put("s_ad_unit_num", "one");
            params1.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad != null ? ad.getAdUnitId() : "");
            GlDataManager.thinking.eventTracking("s_ad_request_3810", params1);
        } catch (JSONException e) {
        }
    }

    /**
     * Sent for every load that reaches the request stage, and it chains into reportLoadStart.
     */
    public void reportRequestTest() {
        JSONObject params = new JSONObject();
        try {
            params.put("s_moudle_version", "23.0.0.1");
            params.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            params.put("s_ad_plan", "s_ad_plan_admob");
            GlDataManager.thinking.eventTracking("s_ad_request_test", params);
            reportLoadStart();
        } catch (JSONException e) {
        }
    }

    /**
     * Sends load-start with the network name from the AdInfo given to load.
     */
    public void reportLoadStart() {
        JSONObject trackParam = new JSONObject();
        try {
            trackParam.put("s_moudle_version", "23.0.0.1");
            trackParam.put("s_ad_plan", "s_ad_plan_admob");
            trackParam.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            trackParam.put(PeDataSDKEvent.HS_AD_NETWORK, adInfo.networkName);
            trackParam.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.placement);
            trackParam.put(PeDataSDKEvent.HS_AD_UNIT_ID, adInfo.rewardConfig.adUnitId);
            trackParam.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_START, trackParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Never instantiated; it only holds the singleton so that it is created when getInstance first
     * touches it.
     */
    private abstract static class Holder {
        private static final RewardedAdManager instance = new RewardedAdManager();
    }

    /**
     * Sent from onAdLoaded only when report3810Enabled is set, after ad has been stored, so the
     * unit id is that of the newly loaded ad.
     */
    public void reportLoadSuccess3810() {
        JSONObject params1 = new JSONObject();
        try {
            params1.put("s_moudle_version", "23.0.0.1");
            params1.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            params1.put("s_ad_plan", "s_ad_plan_admob");
            params1.put("s_ad_unit_num", "one");
            params1.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad != null ? ad.getAdUnitId() : "");
            GlDataManager.thinking.eventTracking("s_ad_load_success_3810", params1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
