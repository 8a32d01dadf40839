/*
 * Manages one rewarded ad from the Google Mobile Ads SDK through a single shared instance: loadAd
 * requests an ad, the load callback stores it and sets the ready flag, and showAd displays it and
 * then relies on full-screen callbacks that drive the notify methods. The loading, adReady and
 * rewardedAd fields are the shared state that decides whether a load is started, refused or
 * answered at once, and whether a show plays or is reported as not ready. Each lifecycle step also
 * sends tracking events through GlDataManager. Paid events feed handleRevenue, which spreads
 * revenue across several channels and batches small amounts before the firebase total. adUnitId is
 * only written by loadAd, so a load should come before a show.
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
import app.core.StringUtils;

public class RewardAdManager {

    private final static String TAG = "b";

    static String getTag() {
        return TAG;
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialisation makes that creation happen once even with concurrent callers.
     */
    private static abstract class InstanceHolder {
        private static final RewardAdManager INSTANCE = new RewardAdManager();
    }

    public static RewardAdManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Gives every Boolean field a non-null value, so the auto-unboxing in isAdReady, showAd and
     * the reports cannot meet null; later assignments in this class only store true or false.
     */
    private RewardAdManager() {
        rewardEarned = false;
        adReady = false;
        loading = false;
        loadStartTime = 0;
        loadRequestTime = 0;
        showStartTime = 0;
        loadErrorMsg = "";
        channel = "n";
        sceneId = "unknow";
        defaultCount = 0;
        adSource = "";
    }

    private RewardAdListener rewardListener;
    private RewardLoadListener loadListener;
    private AdEventCallback stateListener;
    private RewardedAd rewardedAd;
    private Boolean rewardEarned;  // 是否获得奖励
    /**
     * True only between a successful load and the start of a show; it is cleared again on load
     * failure, on a new request and when the ad is shown.
     */
    private Boolean adReady;
    /**
     * Set while a request is in flight; loadAd uses it to refuse a second request, and showAd uses
     * it to pick the loading branch of its not-ready report.
     */
    Boolean loading;
    /**
     * Time the current request began, reset to 0 when it ends, so it is only meaningful while
     * loading is true.
     */
    long loadStartTime;
    /**
     * Same start time as loadStartTime but kept after the load ends, giving the age of the last
     * request for the load-end and show reports.
     */
    long loadRequestTime;
    /**
     * Set by reportShowStart and reset to 0 by reportShowEnd or a show failure; the show-end
     * duration is measured from it.
     */
    long showStartTime;
    /**
     * Last load failure message; it is cleared on success and reported with a not-ready show.
     */
    String loadErrorMsg;
    private AdInfo adInfo;
    private String channel;
    public String sceneId;
    int defaultCount;
    String adSource; // 广告来源,用于上报

    /**
     * Written only by loadAd in this class, so reports sent before any load find it still null.
     */
    public String adUnitId;

    /**
     * 显示广告
     *
     * @param activity
     */
    public void showAd(String sceneId, final Activity activity, AdInfo adInfo, RewardAdListener rewardListener, AdEventCallback stateListener) {
        // Listeners and scene are stored before the ready check, so both branches and the
        // full-screen callbacks that fire later report against this call's scene and listeners.
        this.adInfo = adInfo;
        this.rewardListener = rewardListener;
        this.stateListener = stateListener;
        this.sceneId = sceneId;
        // Plays only when an ad object is held and the ready flag is set; otherwise the listener
        // gets a show error at once and a not-ready report is sent.
        if (rewardedAd != null && isAdReady()) {
            // The callback is attached on each show and replaces any earlier one, so click, close
            // and failure events reach the listeners passed to this call.
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    // Called when a click is recorded for an ad.

                    notifyClick();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    // Set the ad reference to null so you don't show the ad a second time.

                    notifyClosed();
                    // Cleared after notifyClosed because buildAdInfo inside it still needs the ad
                    // to read the network name; clearing it first would report the close without a
                    // source.
                    rewardedAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    notifyShowFailed(adError);
                    // Cleared after the notify so the failure report keeps the network name; the
                    // show start time stamped by reportShowStart for this attempt is dropped as
                    // well.
                    rewardedAd = null;
                    showStartTime = 0;
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    adReady = false;
                    // The flag is cleared again here, so isAdReady is false once the ad is on
                    // screen and before the success listeners run.
                    notifyShowSuccess();
                }
            });

            // The show call is made on the activity's UI thread; runOnUiThread runs the block at
            // once when already on that thread and otherwise posts it, so the lines after this may
            // run before the ad appears.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {

                            // Set before the report so s_ad_rewarded is sent as true; notifyClosed
                            // later hands this flag to the listener and resets it.
                            rewardEarned = true;

                            // 广告触发奖励埋点
                            JSONObject jsonObject = new JSONObject();

                            try {
                                jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
                                jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                                jsonObject.put("s_moudle_version", "23.0.0.1");
                                jsonObject.put("s_ad_rewarded", rewardEarned);
                                jsonObject.put("s_ad_sceneid", RewardAdManager.this.sceneId);
                                jsonObject.put("s_ad_plan", "s_ad_plan_admob");
                                GlDataManager.thinking.eventTracking("s_ad_rewarded", jsonObject);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            // Cleared right after the show is scheduled, so a second showAd before the SDK's shown
            // callback falls into the not-ready branch instead of showing the same ad twice.
            adReady = false;
            //=== 可播放广告时删除缓存广告
            AdDisplayState.loadedAdUnits.remove("adunit2");

            // 广告已准备好时的展示埋点
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
                jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                jsonObject.put("s_moudle_version", "23.0.0.1");
                jsonObject.put("s_ad_ready", "ready");
                jsonObject.put("s_ad_sceneid", sceneId);
                jsonObject.put("s_ad_plan", "s_ad_plan_admob");

                // adSource was last set by buildAdInfo during onLoadSuccess, so it names the
                // network of the ad being shown, using the instance name for a custom event
                // source.
                jsonObject.put("s_net_work", adSource);
                // loadStartTime is zeroed when a load finishes, so this measures from
                // loadRequestTime, the time of the last request.
                jsonObject.put("s_ad_loadingtime", (System.currentTimeMillis() - loadRequestTime));

                // 应用启动次数
                int startNum = PrefsStore.getInstance().getMmkv().getInt("clodStarNum", 0);
                jsonObject.put("s_clod_start_num", startNum);

                GlDataManager.thinking.eventTracking("s_ad_show_action", jsonObject);
                // Ready is sent before start; reportShowStart stamps showStartTime, which the
                // close report subtracts later, e.g. a start at 1000 ms and a close at 31000 ms
                // gives a 30000 ms show time.
                reportShowReady("ready");
                reportShowStart();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            rewardEarned = false;
            if (null != rewardListener) {
                // The listener receives the adInfo passed in, not one built by buildAdInfo,
                // because no ad may be held here.
                rewardListener.onRewardAdShowError(adInfo, "max reward ad not ready!");
            }

            // 广告未准备好：正在加载传 loading，否则传 default 并附带失败次数和失败信息
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
                jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                jsonObject.put("s_ad_sceneid", sceneId);
                jsonObject.put("s_moudle_version", "23.0.0.1");

                // While a request is in flight, the elapsed time counts from loadStartTime, e.g. a
                // request at 10000 ms and a show at 12500 ms reports 2500.
                if (loading) {
                    jsonObject.put("s_ad_ready", "loading");
                    jsonObject.put("s_ad_loadingtime", System.currentTimeMillis() - loadStartTime);

                } else {
                    // defaultCount counts only show attempts made when no ad is ready and no load is
                    // running. It is never reset in this class.
                    defaultCount++;
                    jsonObject.put("s_ad_ready", "default");
                    // The count is attached only from the fourth such attempt on: values 1 to 3
                    // send no s_ad_default key, and the fourth attempt sends 4.
                    if (defaultCount > 3) {
                        jsonObject.put("s_ad_default", defaultCount);
                    }
                    jsonObject.put("s_ad_loadingtime", System.currentTimeMillis() - loadRequestTime);
                    // Empty after a successful load; otherwise the last failure message stored by
                    // onLoadFailed.
                    jsonObject.put("s_ad_msg", loadErrorMsg);
                }
                jsonObject.put("s_ad_plan", "s_ad_plan_admob");
                jsonObject.put("s_net_work", adSource);

                // 应用启动次数
                int startNum = PrefsStore.getInstance().getMmkv().getInt("clodStarNum", 0);
                jsonObject.put("s_clod_start_num", startNum);

                GlDataManager.thinking.eventTracking("s_ad_show_action", jsonObject);
                // Reported as not ready, which reportShowReady turns into an is-ready value of 0;
                // reportShowStart still runs, so a show-start event is logged even though nothing
                // is shown.
                reportShowReady("load_default");
                reportShowStart();
            } catch (JSONException e) {

            }
        }
    }


    /**
     * Builds the reporting info from the loaded ad when one is held. As a side effect it updates
     * adSource, which the show-ready and show-start reports read. When no ad is held, it falls
     * back to adInfo.rewardConfig, so adInfo must already have been set by showAd or loadAd.
     */
    public AdInfo buildAdInfo() {
        AdInfo info = new AdInfo();
        info.adType = AdInfo.AdType.rewardAd;
        // When an ad is held, its own unit id wins over the configured one, which can differ when
        // loadAd picked the channel-specific unit.
        if (rewardedAd != null) {
            info.adUnitId = rewardedAd.getAdUnitId();
            String sourceName = rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName();
            // When the mediated source is reported as a custom event, the adapter's instance name
            // is used instead, so the reports name the configured instance.
            if ("Custom Event".equals(sourceName)) {
                sourceName = rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName();
            }
            info.networkName = sourceName;
            adSource = sourceName;
        } else {
            info.adUnitId = adInfo.rewardConfig.adUnitId;
        }
        return info;
    }

    /**
     * Builds info once and uses it for the listener and both click reports, so all three carry the
     * same network and unit; sceneId comes from the latest showAd.
     */
    public void notifyClick() {
        AdInfo info = buildAdInfo();
        if (rewardListener != null) {
            rewardListener.onRewardAdClicked(info);
        }
        // 点击上报
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("s_moudle_version", "23.0.0.1");
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdSource, info.networkName);
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, info.adUnitId);
            jsonObject.put("s_ad_plan", "s_ad_plan_admob");
            jsonObject.put("s_ad_sceneid", sceneId);

            GlDataManager.thinking.eventTracking("s_ad_click", jsonObject);

            reportClick(info);
        } catch (JSONException e) {

        }
    }

    /**
     * Hands the listener the reward flag gathered during this show, then clears it so the next
     * show starts unrewarded; swapping these two steps would always report false.
     */
    public void notifyClosed() {
        AdInfo info = buildAdInfo();
        if (rewardListener != null) {
            rewardListener.onRewardAdClosed(info, rewardEarned);
        }
        rewardEarned = false;
        reportShowEnd(info);
    }

    /**
     * Called from the full-screen failure callback while rewardedAd is still set; the SDK message
     * goes to both the listener and the s_ad_show_fail event.
     */
    public void notifyShowFailed(AdError adError) {
        AdInfo info = buildAdInfo();
        if (rewardListener != null) {
            rewardListener.onRewardAdShowError(info, adError.getMessage());
        }
        // 显示失败埋点
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("s_moudle_version", "23.0.0.1");
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdSource, info.networkName);
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, info.adUnitId);
            jsonObject.put("s_ad_plan", "s_ad_plan_admob");
            jsonObject.put("s_ad_msg", adError.getMessage());
            jsonObject.put("s_ad_sceneid", sceneId);
            GlDataManager.thinking.eventTracking("s_ad_show_fail", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from the shown callback after adReady is cleared, so a listener that checks isAdReady
     * here sees false.
     */
    public void notifyShowSuccess() {
        AdInfo info = buildAdInfo();
        if (rewardListener != null) {
            rewardListener.onRewardAdShowSuccess(info);
        }
        // 显示成功埋点
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("s_moudle_version", "23.0.0.1");
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdSource, info.networkName);
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, info.adUnitId);
            jsonObject.put("s_ad_plan", "s_ad_plan_admob");
            jsonObject.put("s_ad_sceneid", sceneId);
            GlDataManager.thinking.eventTracking("s_ad_show_success", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Failure path of the load callback: the in-flight state is cleared first, so a loadAd made
     * from the listener below is not refused as already loading.
     */
    public void onLoadFailed(LoadAdError error) {
        loading = false;
        loadStartTime = 0;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
            jsonObject.put("s_ad_load_fail_num_test", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Kept for the not-ready show report, which sends it as s_ad_msg until a later load
        // succeeds.
        loadErrorMsg = error.getMessage();
        reportLoadFail(jsonObject, loadErrorMsg);
        reportLoadFailEnd();
        if (loadListener != null) {
            loadListener.onRewardLoadFail(adUnitId, error.getMessage());
        }
    }

    /**
     * Called after rewardedAd and adReady are set, so buildAdInfo sees the new ad and refreshes
     * adSource before any listener or report runs; loading is cleared first, so listeners see no
     * request in flight.
     */
    public void onLoadSuccess() {
        loading = false;
        loadStartTime = 0;
        loadErrorMsg = "";
        AdInfo info = buildAdInfo();
        if (loadListener != null) {
            loadListener.onRewardLoadSuccess(info);
        }

        // 广告加载成功，通知等待广告的回调
        if (null != stateListener) {
            // Notifies the state listener stored by whichever of loadAd or showAd ran last, since
            // both overwrite it.
            stateListener.adReadyNotify(info);
        }

        // 加载成功埋点
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("s_moudle_version", "23.0.0.1");
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdSource, info.networkName);
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, info.adUnitId);
            jsonObject.put("s_ad_plan", "s_ad_plan_admob");
            GlDataManager.thinking.eventTracking("s_ad_load_success", jsonObject);

            // 加载成功上报
            reportLoadSuccessEnd(info);
        } catch (JSONException e) {

        }
    }


    /**
     * Converts the paid-event micros to currency units, e.g. 12500 micros becomes 0.0125, then
     * informs the state listener and the tracking channels in two separate try blocks, so an
     * exception in the first still lets the firebase block run.
     */
    public void handleRevenue(AdValue adValue) {
        long micro = adValue.getValueMicros();
        double revenue = micro / 1000000d;
        adValue.getCurrencyCode();

        AdInfo info = buildAdInfo();
        info.revenue = revenue;
        if (stateListener != null) {
            stateListener.adRevenue(info);
        }

        // 收益上报
        // thinking
        try {
            String country = CountryUtil.getCountry();
            // Returning here leaves the whole method, so for a value of -1 neither these reports
            // nor the firebase block below run; the state listener above has already been told.
            if (revenue == -1) {
                return;
            }
            GlDataManager.thinking.adRevenue("admob_sdk_ad_revenue", revenue, country, info.networkName, info.adUnitId, "REWARDED", "", "", "", sceneId);
            reportImpressionRevenue(info);

            Map<String, String> appsFlyerMap = new HashMap<>();
            appsFlyerMap.put("country", country);
            appsFlyerMap.put("ad_plan", "admob");
            // eCPM is revenue per thousand impressions, so 0.0125 becomes the string 12.5.
            appsFlyerMap.put("ecpm_payload", String.valueOf(1000 * revenue));
            GlDataManager.appsflyer.adRevenue(appsFlyerMap, info.networkName, revenue);

        } catch (Exception e) {
            // Any exception in this block is logged as a catch event with stage
            // thinking_upload_error instead of propagating into the SDK callback.
            EventParams eventParams = new EventParams();
            eventParams.put("s_stage", "thinking_upload_error");
            eventParams.put("s_catch_code", "4003");
            eventParams.put("s_catch_msg", e.getMessage());
            GlDataManager.thinking.eventTracking("s_app_listener_catch", eventParams.toJson());
        }

// ------------------------------ firebase - total 发送  start ---------------------------------
        try {
            // Firebase events are only sent during the first 90 days since first open.
            if (PrefsStore.getInstance().getDaysSinceFirstOpen() < 90) {

                // 累计收益达到 0.01 才上报，否则继续缓存
                BigDecimal decimal = new BigDecimal(revenue);
                String cachedRevenue = PrefsStore.getInstance().getString2("J_Revenue_Cache", "0.0");
                // The cache is parsed from its saved string and added to the new revenue: a cache
                // of 0.004 plus 0.0125 gives 0.0165, which reaches 0.01, is sent and resets the
                // cache to 0.0, while 0.003 alone would be stored as the new cache; a cache string
                // that does not parse throws into the catch below.
                double totalRevenue = decimal.add(new BigDecimal(cachedRevenue)).doubleValue();
                if (totalRevenue >= 0.01) {
                    Bundle b = new Bundle();
                    b.putString("ad_platform", "admob");
                    b.putString("ad_source", info.networkName);
                    // adType is always rewardAd here because buildAdInfo sets it.
                    b.putString("ad_format", info.adType.name());
                    b.putString("ad_unit_name", info.adUnitId);
                    // The bundle carries the accumulated total that reached the threshold.
                    b.putDouble("value", totalRevenue);
                    b.putString("currency", "USD");
                    GlDataManager.firebase.eventTracking("ad_impression", b);
                    GlDataManager.firebase.eventTracking("Total_Ads_Revenue_001", b);
                    PrefsStore.getInstance().putString2("J_Revenue_Cache", "0.0");
                } else {
                    PrefsStore.getInstance().putString2("J_Revenue_Cache", String.valueOf(totalRevenue));
                }
                // 发送 ad_impression_all < 7天
                if (PrefsStore.getInstance().getDaysSinceFirstOpen() < 7) {
                    Bundle b = new Bundle();
                    b.putString("ad_platform", "admob");
                    b.putString("ad_source", info.networkName);
                    b.putString("ad_format", info.adType.name());
                    b.putString("ad_unit_name", info.adUnitId);
                    b.putDouble("value", revenue);
                    b.putString("currency", "USD");
                    GlDataManager.firebase.eventTracking("ad_impression_all", b);
                }
            }
        } catch (Exception e) {
            // Same catch report as above but with stage firebase_upload_error, so the two failures
            // can be told apart.
            EventParams eventParams = new EventParams();
            eventParams.put("s_stage", "firebase_upload_error");
            eventParams.put("s_catch_code", "4003");
            eventParams.put("s_catch_msg", e.getMessage());
            GlDataManager.thinking.eventTracking("s_app_listener_catch", eventParams.toJson());
        }

// ------------------------------- firebase - total 发送  end ---------------------------------
    }

    /**
     * Both checks are needed, because adReady is cleared when a show starts while rewardedAd stays
     * set until the ad closes or fails.
     */
    public Boolean isAdReady() {
        return adReady && rewardedAd != null;
    }

    public void loadAd(Activity activity, AdInfo adInfo, RewardLoadListener loadListener, AdEventCallback stateListener) {
        this.adInfo = adInfo;
        this.loadListener = loadListener;
        this.stateListener = stateListener;
        // The A/B channel is read on every load, so a channel change takes effect at the next
        // request.
        channel = PrefsStore.getInstance().getAbTestValue();
        // Channel bx3202 uses the fixed unit id below; every other channel uses the configured
        // one.
        if (StringUtils.contentEquals(channel, "bx3202")) {
            adUnitId = "ca-app-pub-0000000000000000/0000000000";
        } else {
            adUnitId = adInfo.rewardConfig.adUnitId;
        }

        // The unit id is chosen before these early exits so their reports carry it. An already
        // loaded ad answers the listener with success at once, using the passed adInfo, while a
        // load-fail event records that no request was made.
        if (isAdReady()) {
            if (null != loadListener) {
                loadListener.onRewardLoadSuccess(adInfo);
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            reportLoadFail(jsonObject, "jsdk=20011 max reward ad is ready, not to reload");

            return; // 已经加载过
        }
        // A second call during a request is refused with a failure callback; because the listeners
        // were already overwritten above, the running request's result goes to this newer call's
        // listeners.
        if (loading) {
            if (null != loadListener) {
                loadListener.onRewardLoadFail(adUnitId, "jsdk=20031 max reward ad is loading, this call to load is invalid");
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            reportLoadFail(jsonObject, "jsdk=20031 max reward ad is loading, this call to load is invalid");

            return;//正在加载
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        // State is set before the request, so a callback that clears it is not overwritten
        // afterwards.
        adReady = false;
        loading = true;
        loadStartTime = System.currentTimeMillis();
        loadRequestTime = System.currentTimeMillis();

        try {
            RewardedAd.load(activity, adUnitId, adRequest,
                    new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError e) {
                            // Dropping the ad and the flag keeps isAdReady false after a failed
                            // request.
                            rewardedAd = null;
                            // 加载失败
                            adReady = false;
                            onLoadFailed(e);

                        }

                        @Override
                        public void onAdLoaded(RewardedAd ad) {
                            // The ad and flag are set before onLoadSuccess so buildAdInfo reads
                            // this ad; the paid listener is attached here, before any show, so
                            // each impression's revenue reaches handleRevenue.
                            rewardedAd = ad;
                            adReady = true;
                            // 加载成功
                            rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                                @Override
                                public void onPaidEvent(AdValue adValue) {
                                    handleRevenue(adValue);
                                }
                            });
                            onLoadSuccess();

                            // Marks this unit as loaded in the shared display state; showAd
                            // removes the same key when it plays the ad.
                            AdDisplayState.loadedAdUnits.add("adunit2");

                            if (AdDisplayState.report3810Enabled) {
                                reportLoadSuccess3810();
                            }
                        }
                    });
        } catch (Exception e) {
            // No callback will come for a request that threw, so it is no longer in flight and
            // the listener is told here.
            loading = false;
            if (loadListener != null) {
                loadListener.onRewardLoadFail(adUnitId, e.getMessage());
            }
            EventParams eventParams = new EventParams();
            eventParams.put("s_stage", "admob_load_rv_null_fail");
            eventParams.put("s_catch_code", "4790");
            eventParams.put("s_catch_msg", e.getMessage());
            GlDataManager.thinking.eventTracking("s_app_listener_catch", eventParams.toJson());
        }

        // Runs after the try whether or not load threw, so a request event is logged for every
        // call that got past the ready and loading checks.
        reportAdRequest();
        if (AdDisplayState.report3810Enabled) {
            reportRequest3810();
        }

    }


    // 显示开始埋点
    private void reportShowStart() {
        // Stamped before the report is built, so the duration base exists even if building the
        // report fails; a null adInfo would throw inside the try and drop only this event.
        showStartTime = System.currentTimeMillis();
        JSONObject ba = new JSONObject();
        try {

            ba.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            ba.put(PeDataSDKEvent.HS_AD_NETWORK, adSource);
            ba.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.placement);
            ba.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            ba.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);

            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_START, ba);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 点击埋点
    private void reportClick(AdInfo info) {
        JSONObject ba = new JSONObject();
        try {
            ba.put(PeDataSDKEvent.HS_AD_NETWORK, info.networkName);
            ba.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            ba.put(PeDataSDKEvent.HS_AD_PLACEMENT, info.placement);
            ba.put(PeDataSDKEvent.HS_AD_UNIT_ID, info.adUnitId);
            ba.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);

            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_CLICK, ba);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 展示结束埋点，关闭类型只取 close
    private void reportShowEnd(AdInfo info) {

        // Duration is now minus showStartTime; the field is reset only after the event is sent, so
        // an exception while building it leaves the old start in place.
        JSONObject ba = new JSONObject();
        try {

            ba.put(PeDataSDKEvent.HS_AD_SHOW_TIME, (System.currentTimeMillis() - showStartTime));
            ba.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            ba.put(PeDataSDKEvent.HS_AD_NETWORK, info.networkName);
            ba.put(PeDataSDKEvent.HS_AD_PLACEMENT, info.placement);
            ba.put(PeDataSDKEvent.HS_AD_UNIT_ID, info.adUnitId);
            ba.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            ba.put(PeDataSDKEvent.HS_AD_END_TYPE, "close");

            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_END, ba);
            showStartTime = 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportShowReady(String isReady) {

        JSONObject ba = new JSONObject();
        try {

            ba.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            ba.put(PeDataSDKEvent.HS_AD_NETWORK, adSource);
            ba.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.placement);
            ba.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            ba.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            // Only the exact string ready maps to 1; showAd's load_default and any other value map
            // to 0.
            ba.put(PeDataSDKEvent.HS_AD_IS_READY, "ready".equals(isReady) ? 1 : 0);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_READY, ba);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //    广告_请求广告
    public void reportAdRequest() {

        // Sends the request event and then, in the same try, the load-start report, so a JSON
        // failure on the first one skips the second.
        JSONObject json = new JSONObject();
        try {
            json.put("s_moudle_version", "23.0.0.1");
            json.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            json.put("s_ad_plan", "s_ad_plan_admob");
            GlDataManager.thinking.eventTracking("s_ad_request_test", json);

            reportLoadStart();

        } catch (JSONException e) {

        }
    }

    // 加载开始，上报接口
    public void reportLoadStart() {
        JSONObject json = new JSONObject();
        try {
            json.put("s_moudle_version", "23.0.0.1");
            json.put("s_ad_plan", "s_ad_plan_admob");
            json.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);

            // Network and placement come from the configured adInfo, because this runs when the
            // request is made, before any load result.
            json.put(PeDataSDKEvent.HS_AD_NETWORK, adInfo.networkName);
            json.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.placement);
            json.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            json.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);

            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_START, json);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //    广告_请求广告 (3810)
    public void reportRequest3810() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("s_moudle_version", "23.0.0.1");
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            jsonObject.put("s_ad_plan", "s_ad_plan_admob");
            jsonObject.put("s_ad_unit_num", "two");
            // Reports the unit of whatever ad is held when this is called, or an empty string when
            // none is held.
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, null != rewardedAd ? rewardedAd.getAdUnitId() : "");
            GlDataManager.thinking.eventTracking("s_ad_request_3810", jsonObject);

        } catch (JSONException e) {

        }
    }



    public void reportLoadSuccess3810() {
        JSONObject json = new JSONObject();
        try {
            json.put("s_moudle_version", "23.0.0.1");
            json.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            json.put("s_ad_plan", "s_ad_plan_admob");
            json.put("s_ad_unit_num", "two");
            // Called from onAdLoaded, so rewardedAd is already set and its own unit id is sent.
            json.put(PeDataSDKEvent.S_AD_Key_AdUnit, null != rewardedAd ? rewardedAd.getAdUnitId() : "");
            GlDataManager.thinking.eventTracking("s_ad_load_success_3810", json);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 加载失败，上报
    private void reportLoadFail(JSONObject json, String  msg) {
        // Adds the shared keys to the caller's object in place; that object already holds the unit
        // id.
        try {
            json.put("s_moudle_version", "23.0.0.1");
            json.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);

            json.put("s_ad_msg", msg);
            json.put("s_ad_plan", "s_ad_plan_admob");
            GlDataManager.thinking.eventTracking("s_ad_load_fail_test", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 加载结束（失败），上报
    private void reportLoadFailEnd() {

        JSONObject ba = new JSONObject();
        try {

            ba.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            ba.put(PeDataSDKEvent.HS_AD_PLAN, PeDataSDKEvent.AD_PLAN_ADMOB);

            ba.put(PeDataSDKEvent.HS_AD_LOAD_STATUS, 0); //失败
            // Elapsed time since the last request; onLoadFailed zeroes loadStartTime before this
            // runs, so loadRequestTime is the one still set.
            ba.put(PeDataSDKEvent.HS_AD_LOAD_TIME, (System.currentTimeMillis() - loadRequestTime));

            // Unit id and placement are read from the adInfo passed to loadAd, not from the
            // adUnitId field chosen by channel.
            ba.put(PeDataSDKEvent.HS_AD_UNIT_ID, adInfo.adUnitId);
            ba.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.placement);

            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_END, ba);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 加载结束（成功），上报
    private void reportLoadSuccessEnd(AdInfo info) {

        JSONObject ba = new JSONObject();
        try {

            ba.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            ba.put(PeDataSDKEvent.HS_AD_PLAN, PeDataSDKEvent.AD_PLAN_ADMOB);

            ba.put(PeDataSDKEvent.HS_AD_LOAD_STATUS, 1); //成功
            // Same elapsed measure as the failure report; info comes from buildAdInfo, so the unit
            // id is the loaded ad's own.
            ba.put(PeDataSDKEvent.HS_AD_LOAD_TIME, (System.currentTimeMillis() - loadRequestTime));

            ba.put(PeDataSDKEvent.HS_AD_UNIT_ID, info.adUnitId);
            ba.put(PeDataSDKEvent.HS_AD_PLACEMENT, info.placement);

            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_END, ba);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void reportImpressionRevenue(AdInfo info) {
        // 广告展示收益上报
        try {
            JSONObject json = new JSONObject();
            json.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            json.put(PeDataSDKEvent.HS_AD_NETWORK, info.networkName);
            // Placement is taken from the stored adInfo because buildAdInfo does not set it; the
            // other values come from the info built for this paid event.
            json.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.placement);
            json.put(PeDataSDKEvent.HS_AD_UNIT_ID, info.adUnitId);
            json.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            json.put(PeDataSDKEvent.HS_AD_VALUE, info.revenue);
            json.put(PeDataSDKEvent.HS_AD_CURRENCY_CODE, "USD");
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_IMPRESSION_REVENUE, json);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
