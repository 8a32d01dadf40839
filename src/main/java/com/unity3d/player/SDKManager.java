/*
 * Central bridge between the Unity game and the ad, attribution and analytics SDKs. init requests
 * a remote ad configuration, picks the mediation platform and ad unit ids, settles user consent
 * before starting AppsFlyer, and then starts MaxAdManager once, either after the config arrives or
 * after a 15-second fallback, whichever claims the isInit flag first. Banner, interstitial and
 * rewarded calls from the game are gated on isADShow and ADSDK_Init. Requests made too early are
 * held in atomic flags and replayed by doTaskFromUnity when initialisation reports back. Revenue
 * callbacks fan out to several reporters and tune Max price floors.
 */
package com.unity3d.player;

import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.mediation.MaxAdFormat;
import com.appsflyer.AppsFlyerLib;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;
import com.bugsnag.android.Bugsnag;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.hs.csr.CsrReporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.mirevel.AdKillGuard;
import ad.abtest.AbTestParser;
import ad.banner.BannerCallback;
import ad.banner.EventLogger;
import callback.AdEventCallback;
import ad.callback.RevenueField;
import ad.interstitial.AdListener2;
import ad.interstitial.InterstitialLoadListener;
import adinfo.AdInfo;
import ad.route.AdTypeRouter;
import app.banner2.SelfBannerManager;
import usergroup.UserGroupHelper;
import valvabex.AdEventReporter;
import pelvevia.AdLogicListener;
import ads.config.AdConfig;
import ads.config.DeviceHelper;
import ads.config.InfoModel;
import app.core.DebugConfig;
import app.core.DeviceEnvironment;
import app.core.EventParams;
import app.core.MemoryMonitor;
import app.core.PrefsStore;
import app.core.SdkLauncher;
import app.core.StringUtils;
import app.core.TaskExecutor;
import app.reward.RewardAdListener;
import app.reward.RewardLoadListener;
import mediation.core.MaxAdManager;

/**
 * Platform, ad unit ids, keywords and user groupings live in static fields and are shared by every
 * instance. Initialisation state, pending Unity requests and show counters are instance fields, so
 * a second instance starts uninitialised and needs its own init call.
 */
public class SDKManager {

    private static final String TAG = "SDKManager";
    /**
     * Used both as the name of a flag in the data object of the config response and as the MMKV
     * key the flag is stored under. The revenue handler reads it with a default of true, so banner
     * revenue events are sent until the server stores a value other than 1.
     */
    public final static String NOT_USE_BANNER_EVENTS_CONTROL = "not_use_banner_events_control";
    /**
     * Static handle to the game activity, replaced by every constructor call. Static helpers such
     * as getBannerTop and startAFSDKTimerTask read it, so getBannerTop must not run before an
     * SDKManager has been created.
     */
    public static UnityPlayerActivity mPlayerActivity;
    /**
     * Locally derived targeting keywords, such as the country code and install age, appended by
     * setKeyWords. On a config refresh (initRequest with isCreate false) this list is cloned as
     * the starting point of keywordsListWeb.
     */
    public static ArrayList<String> keywordsList = new ArrayList<>();
    /**
     * Keywords from the server config, or from cached preferences on the local Max path. It stays
     * null until initRequest handles a Max platform response or AdInit takes the local path, and
     * setKeyWords checks for null before merging it.
     */
    public static ArrayList<String> keywordsListWeb;
    /**
     * Set when showBanner reaches the SDK after initialisation; nothing in this class clears it.
     */
    public static boolean bannerShowed = false;
    /**
     * Master switch. When false, init skips the config request and ad initialisation, and the show
     * methods answer the game at once with a close callback.
     */
    public static boolean isADShow = true;
    /**
     * Banner gate, checked by every banner method together with isADShow, ADSDK_Init and a
     * non-null activity.
     */
    public static boolean isBannerShow = true;
    /**
     * Rewarded-ad gate. When it or isADShow is false, showReward answers the game straight away
     * without showing anything.
     */
    public static boolean isRewardShow = true;
    /**
     * When true, AdInit leaves the banner space and position at whatever AdInfo sets by default,
     * instead of placing the banner at the top with a notch offset.
     */
    public static boolean isBannerShowBottom = false;
    /**
     * Top offset for the banner in pixels, truncated to int in AdInit. It is used only while the
     * call_set_is_banner_fixed_height preference is true, which is that preference's default.
     */
    public static float bannerSpace = 0;
    /**
     * Keywords read back from preferences by AdInit on the local Max path and appended to
     * keywordsListWeb when non-empty.
     */
    public static String interKeyword = "";
    public static String bannerKeyword = "";
    public static String rewardKeyword = "";
    /**
     * Mediation platform chosen from the config. It is "max" by default, for ad_platform 1 and for
     * the router's Max logic; "admob" for ad_platform 2 or the router's AdMob logic; and
     * "ironsource" for ad_platform 3. The load and show methods branch on "max" and "admob".
     */
    public static String platformType = "max";
    /**
     * Max ad unit ids. Each may hold several ids separated by commas, and
     * getAdUnitIdCountFormMulti on that string decides between single and multi loading or
     * showing.
     */
    public static String maxInterstitialId = "";//插屏id
    public static String maxRewardId = "";//激励id
    public static String maxBannerId = "";//banner id

    /**
     * Set once AppsFlyer start has been called, either by the consent path or by
     * startAFSDKTimerTask. startAFSDKTimerTask schedules nothing when it is already set.
     */
    public static AtomicBoolean isStartAf = new AtomicBoolean(false);//AF初始化标志

    /**
     * consentRequired starts true. It is cleared when the config says consent is not needed, or
     * when the consent prompt has already been tried three times. consentCollectionFinished
     * becomes the UMP canRequestAds result once the form step ends. AppsFlyer starts only when
     * consent is not required, or when it is required and collection finished with ads allowed.
     */
    private static boolean consentRequired = true;
    private static boolean consentCollectionFinished = false;
    /**
     * adwaynum is the ad grouping from the config, cached under adwaynum_solitaire.
     * s_optimize_userwaynum selects local multi-id units and extra loaders when it equals
     * "normal". running_status, when not "normal", replaces the optimise mode in the request and
     * in Bugsnag user data.
     */
    public static String adwaynum = "normal";//用户分类，广告使用
    public static String s_optimize_userwaynum = "normal";
    /**
     * The abtest label from the config. The value "each" routes all loading, showing and revenue
     * reporting through AdTypeRouter; other labels pick AdMob unit ids and floor multipliers.
     */
    public static String abtest = "";
    public static String running_status = "normal";

    /**
     * Numeric groupings sent with the config request. setUserSet also writes non-zero values to
     * user properties.
     */
    public static int sdkwaynum = 0;//用户分类，SDK使用
    public static int aqwaynum = 0;
    /**
     * Set by getBannerTop to Notch_Huawei or Notch_OPPO on notch devices below Android P, and
     * reported by setUserSet when non-empty.
     */
    public static String s_device_properties = "";//机型属性，如 Notch_Huawei/Notch_OPPO

    /**
     * selfBanner is read from this MMKV key at each request. The stored value is reset to false
     * whenever a response carries ad_platform, and set back to true only by ad_platform 4 or the
     * router's self-banner logic. The stored setting therefore lasts only while the server keeps
     * sending it.
     */
    private final static String SELF_BANNER_MMKV_KEY = "selfBanner_solitaire";
    private static final boolean SELF_BANNER_DEFAULT = false;
    public static volatile boolean selfBanner = SELF_BANNER_DEFAULT;
    /**
     * Tracks whether the game currently wants a banner: true after showBanner or VisibleBanner,
     * false after hiddenBanner or InVisibleBanner.
     */
    public static boolean bannerReadyShow = false;
    /**
     * Stays true until the first multi-id Max rewarded show succeeds. While it is true,
     * loadReward's two-after-first mode loads only one rewarded ad.
     */
    public static boolean isRewardFirstLoad = true;
    /**
     * Static, so it spans instances. When DeviceHelper asks for a single extra load, the extra
     * AdMob interstitial loadMore runs only on the first loadInsert.
     */
    private static boolean isNeedLoadOneInsert = true;
    /**
     * 广告SDK是否初始化完成
     */
    private boolean ADSDK_Init = false;
    /**
     * Each flag records a game request that arrived before the ad SDK was ready. doTaskFromUnity
     * clears the flag and replays the request once initialisation reports back.
     */
    AtomicBoolean isCallShowBannerFromUnity = new AtomicBoolean(false);//从unity调用showBanner
    AtomicBoolean isCallLoadInterFromUnity = new AtomicBoolean(false);//从unity调用loadInsert
    AtomicBoolean isCallLoadRVFromUnity = new AtomicBoolean(false);//从unity调用loadReward
    /**
     * Claimed by compareAndSet in both the config success callback and the 15-second fallback
     * task, so onAsyncInitSDK runs from at most one of those two.
     */
    AtomicBoolean isInit = new AtomicBoolean(false);//只初始化一次sdk
    /**
     * True only while the banner is hidden by InVisibleBanner. VisibleBanner acts only when it is
     * set, and then clears it.
     */
    public boolean isVisibleBanner = false;
    /**
     * Show counts loaded from preferences at init and handed to PrefsStore. Each successful show
     * increments the stored count in preferences directly rather than these fields.
     */
    public int interShowTimes = 0;
    public int rewardShowTimes = 0;
    /**
     * Country code used for keywords. On Max it comes from MaxAdManager; otherwise it is the
     * stored value, which is empty if nothing was stored, or "n2" when the SDK reported an empty
     * code.
     */
    static String countryCode = "";
    /**
     * Mirrors the is_open_HSAnalyticsSDK config flag, which is true only for "1", and is also
     * persisted in MMKV under the same name.
     */
    public static boolean isOpenHSAnalyticsSDK = false;

    /**
     * Counts ids in a comma-separated list by splitting on commas: "a,b,c" gives 3 and a string
     * with no comma gives 1. Because String.split drops trailing empty pieces, "a," gives 1 while
     * ",a" gives 2. A null argument throws.
     */
    public static int getAdUnitIdCountFormMulti(String adUnitIds) {
        if (adUnitIds.contains(",")) {
            String[] adUnitIdArray = adUnitIds.split(",");
            return adUnitIdArray.length;
        } else {
            return 1;
        }
    }

    /**
     * Banner event names from the config. The revenue handler tests it with contains and sends
     * s_ab_banner_revenue_1370 when that name appears in it.
     */
    private String banner_events = "";
    /**
     * AdMob banner refresh interval, handed to setAutoFreshTime in AdInit. The config's
     * banner_fresh_times replaces it when it parses as an integer: "30" gives 30, while a
     * non-numeric value leaves the previous interval.
     */
    private int admobBannerFreshTimes = 10;//admobBanner刷新的时间


    /**
     * Returns the pixel height the top banner must clear. On Android P and later it uses the
     * bottom edge of the first display-cutout rectangle. Below P it checks DeviceUtils for a
     * Huawei notch and then an OPPO notch, recording which one was found. Every other case,
     * including insets that are not yet available, returns 0.
     */
    public static int getBannerTop() {
        //处理刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // getRootWindowInsets returns null while the decor view is not attached, which falls
            // through to 0.
            WindowInsets windowInsets = mPlayerActivity.getWindow().getDecorView().getRootWindowInsets();

            if (windowInsets != null) {
                final DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    Iterator<Rect> rects = displayCutout.getBoundingRects().iterator();
                    // Only the first bounding rectangle counts, and its bottom is the offset: a
                    // cutout spanning 0 to 80 gives 80.
                    if (rects.hasNext()) {
                        int top = rects.next().bottom;
                        return top;
                    }
                }
            }
        } else {
            // 低于 Android P 的处理方案
            if (DeviceUtils.hasNotchInScreenForHuawei()){
                s_device_properties = "Notch_Huawei"; //华为刘海屏设备
                int[] result = DeviceUtils.getNotchSizeForHuawei();  // 通过厂商方法获取刘海区域高宽
                // Index 1 of the vendor result is used, plus 20 pixels of margin, so 80 gives 100.
                // A null or single-element result falls through to the OPPO check.
                if(result !=null && result.length >1 ){
                    return result[1]+20; //加20个像素做为安全边距
                }
            }
            // Also reached when a Huawei notch was found but its size was unavailable. The OPPO
            // height is returned as is, without the extra margin.
            if(DeviceUtils.hasNotchInScreenForOPPO(mPlayerActivity)){
                s_device_properties = "Notch_OPPO"; //OPPO刘海屏设备
                return DeviceUtils.getNotchHeightForOPPO();
            }
        }
        return 0;
    }

    /**
     * Every construction rebinds the static activity handle, so all static and instance methods
     * use the latest instance's activity.
     */
    public SDKManager(UnityPlayerActivity context) {
        mPlayerActivity = context;
    }

    /**
     * 初始化隐私数据收集授权
     */
    private void initConsentCollection() {
        // Starts attribution only when consent collection has already finished with ads allowed.
        // Otherwise it does nothing, and the consent form callback calls initAFDAM again later.
        if (consentCollectionFinished) {
            onConsentCollectionFinished();
        }
    }

    private void onConsentCollectionFinished() {
        // Setting isStartAf after the start means a later startAFSDKTimerTask call schedules
        // nothing.
        AppsFlyerLib.getInstance().start(mPlayerActivity);
        isStartAf.set(true);
    }



    /**
     * Loads one interstitial and decides when the extra ids load. With load-more-at-once, the
     * extras start right away alongside this load. Otherwise they start after this load succeeds,
     * and, with load-more-on-fail, also after it fails. If both device flags are set, the extras
     * start immediately and again on failure.
     */
    private void interstitialLoad() {
        MaxAdManager.interstitial.loadOne(mPlayerActivity, new InterstitialLoadListener() {
            @Override
            public void onInterstitialLoadFail(String adUnitId, String errorMsg) {
                if (DeviceHelper.isLoadMoreOnFail()) {
                    loadMoreInsertIfNeed();
                }
            }

            @Override
            public void onInterstitialLoadSuccess(AdInfo ad) {
                SDKBridge.InterAdLoaded("onInterstitialLoadSuccess");
                if (!DeviceHelper.isLoadMoreAtOnce()) {
                    loadMoreInsertIfNeed();
                }
            }
        });
        if (DeviceHelper.isLoadMoreAtOnce()) {
            loadMoreInsertIfNeed();
        }
    }

    /**
     * Loads the remaining interstitial ids only when maxInterstitialId lists more than one. For
     * example, "a,b" gives 2 and triggers loadMore, while a single id does nothing.
     */
    private void loadMoreInsertIfNeed() {
        if (getAdUnitIdCountFormMulti(maxInterstitialId) > 1) {
            MaxAdManager.interstitial.loadMore(mPlayerActivity, new InterstitialLoadListener() {
                @Override
                public void onInterstitialLoadFail(String adUnitId, String errorMsg) {
                }

                @Override
                public void onInterstitialLoadSuccess(AdInfo ad) {
                    SDKBridge.InterAdLoaded("onInterstitialLoadSuccess");
                }
            });
        }
    }

    /**
     * One of three parallel interstitial loaders used by loadInsert's parallel mode: single id,
     * remaining ids, and bidding. Each tells the game an interstitial is loaded on success and
     * ignores failure.
     */
    private void loadParallelInsert() {
        MaxAdManager.interstitial.loadOne(mPlayerActivity, new InterstitialLoadListener() {
            @Override
            public void onInterstitialLoadFail(String adUnitId, String errorMsg) {
            }

            @Override
            public void onInterstitialLoadSuccess(AdInfo ad) {
                SDKBridge.InterAdLoaded("onInterstitialLoadSuccess");
            }
        });
    }

    private void loadParallelInsertOne() {
        MaxAdManager.interstitial.loadMore(mPlayerActivity, new InterstitialLoadListener() {
            @Override
            public void onInterstitialLoadFail(String adUnitId, String errorMsg) {
            }

            @Override
            public void onInterstitialLoadSuccess(AdInfo ad) {
                SDKBridge.InterAdLoaded("onInterstitialLoadSuccess");
            }
        });
    }

    private volatile boolean isFirstInsert = true;
    boolean isFirstLoadInsert = true;


    /**
     * The bidding loader is the only one of the three that clears isFirstLoadInsert, and only on
     * success. loadInsert therefore keeps adding it to the parallel set until a bidding load has
     * succeeded.
     */
    private void loadParallelInsertTwo() {
        MaxAdManager.interstitial.loadBidding(mPlayerActivity, new InterstitialLoadListener() {
            @Override
            public void onInterstitialLoadFail(String adUnitId, String errorMsg) {
            }

            @Override
            public void onInterstitialLoadSuccess(AdInfo ad) {
                isFirstLoadInsert = false;
                SDKBridge.InterAdLoaded("onInterstitialLoadSuccess");
            }
        });
    }

    /**
     * Starts a bidding load, but only until the first bidding result, and a single-id load
     * together. Whichever callback fires first sets isBack and loads the extra ids once. After
     * that, each later call finds isBack set and loads the extras right after starting the
     * single-id load.
     */
    private void loadTwoAtSameThenOne() {
        if (isFirstLoadInsert) {
            MaxAdManager.interstitial.loadBidding(mPlayerActivity, new InterstitialLoadListener() {
                @Override
                public void onInterstitialLoadFail(String adUnitId, String errorMsg) {
                    // Here a bidding failure also ends the bidding phase, unlike
                    // loadParallelInsertTwo, where only success does.
                    isFirstLoadInsert = false;
                    if (!isBack) {
                        isBack = true;
                        loadMoreInsertIfNeed();
                    }
                }

                @Override
                public void onInterstitialLoadSuccess(AdInfo ad) {
                    isFirstLoadInsert = false;
                    SDKBridge.InterAdLoaded("onInterstitialLoadSuccess");
                    if (!isBack) {
                        isBack = true;
                        loadMoreInsertIfNeed();
                    }
                }
            });
        }
        MaxAdManager.interstitial.loadOne(mPlayerActivity, new InterstitialLoadListener() {
            @Override
            public void onInterstitialLoadFail(String adUnitId, String errorMsg) {
                if (!isBack) {
                    isBack = true;
                    loadMoreInsertIfNeed();
                }
            }

            @Override
            public void onInterstitialLoadSuccess(AdInfo ad) {
                SDKBridge.InterAdLoaded("onInterstitialLoadSuccess");
                if (!isBack) {
                    isBack = true;
                    loadMoreInsertIfNeed();
                }
            }
        });

        // isBack is read right after the loads start. On the first call it is false unless a
        // callback has already run, so the extras wait for the first callback.
        if (isBack) {
            loadMoreInsertIfNeed();
        }
    }

    /**
     * Once set it stays true for the life of this instance; no method resets it.
     */
    private volatile boolean isBack = false;

    /**
     * Single-id rewarded load. On success the game is told a rewarded ad is ready; failures are
     * ignored.
     */
    private void rewardAdLoad() {
        MaxAdManager.reward.loadOne(mPlayerActivity, new RewardLoadListener() {
            @Override
            public void onRewardLoadFail(String adUnitId, String errorMsg) {
            }

            @Override
            public void onRewardLoadSuccess(AdInfo ad) {
                SDKBridge.RewardAdLoaded("rewardCallback");
            }
        });
    }

    /**
     * Bidding rewarded load with the same reporting as rewardAdLoad, used alongside it in the
     * parallel and two-after-first modes.
     */
    private void rewardAdLoadTwo() {
        MaxAdManager.reward.loadBidding(mPlayerActivity, new RewardLoadListener() {
            @Override
            public void onRewardLoadFail(String adUnitId, String errorMsg) {
            }

            @Override
            public void onRewardLoadSuccess(AdInfo ad) {
                SDKBridge.RewardAdLoaded("rewardCallback");
            }
        });
    }

    /**
     * 判断游戏是否等unity调用sdk初始化
     */
    public Boolean isWaitGameCallInit() {
        // Always returns true, whatever the state.
        return true;
    }

    /**
     * 防止游戏没有调用init初始化sdk
     */
    public void defaultInitSDKTimerTask() {
        // Fallback for when the config request has not succeeded. After 15 seconds it claims
        // isInit and initialises with whatever the static fields hold, which are the cached or
        // default values. If the config callback already claimed the flag, the task does nothing.
        // Exceptions from initialisation are caught inside the task.
        TaskExecutor.getInstance().schedule(() -> {
                    try {
                        if (isInit.compareAndSet(false, true)) {
                            onAsyncInitSDK();
                        }
                    } catch (Exception e) {
                        Log.getStackTraceString(e);
                    }
                }
                , 15, TimeUnit.SECONDS);
    }

    /**
     * 执行SDK初始化前从unity发起的调用
     */
    public void doTaskFromUnity() {
        // Each compareAndSet clears a pending flag before replaying, so a request is replayed once
        // per call. The replayed method sets its own flag again as its first step.
        if (isCallShowBannerFromUnity.compareAndSet(true, false)) {
            showBanner();
        }
        if (isCallLoadInterFromUnity.compareAndSet(true, false)) {
            loadInsert();
        }
        if (isCallLoadRVFromUnity.compareAndSet(true, false)) {
            loadReward();
        }
    }

    /**
     * Entry point from the game; toGame runs first, so the game continues without waiting. With
     * ads enabled and a network, the config request and the 15-second fallback race for isInit.
     * Without a network, initialisation runs at once on cached values and no request is made. With
     * ads disabled, only user properties and SdkLauncher run. Startup and activity events are sent
     * through TaskExecutor in every case.
     */
    public void init(SDKListener sdkListener) {
        sdkListener.toGame();
        if (isADShow) {
            //取出当前的插屏次数
            interShowTimes = PrefsStore.getInstance().getInt("inter_times", 0);
            // Stored show counts survive restarts, and they are copied into PrefsStore's setters
            // so the ad layer sees lifetime totals from the start.
            rewardShowTimes = PrefsStore.getInstance().getInt("reward_times", 0);

            //传给 广告的插屏次数和广告次数
            PrefsStore.getInstance().setInterShowTimes(interShowTimes);
            PrefsStore.getInstance().setRewardShowTimes(rewardShowTimes);
            if (mPlayerActivity.isNetworkAvailable()) {
                defaultInitSDKTimerTask();
                initRequest(true);
            } else {
                // Offline, no request or timer is started, so this is the only initialisation for
                // this start and isInit is left unclaimed.
                onAsyncInitSDK();
            }
        } else {
            setUserSet();
            SdkLauncher.startSdk();
        }
        TaskExecutor.getInstance().execute(() -> {
            SDKKeybehaviors.event.appStartups();
            SDKKeybehaviors.event.UserActive();
            setRunningStatus();
        });
    }

    /**
     * Starts AppsFlyer directly when consent is not required. Otherwise it defers to
     * initConsentCollection, which starts it only after collection finished with ads allowed.
     */
    public void initAFDAM() {
        if (consentRequired) {
            initConsentCollection();
        } else {
            onConsentCollectionFinished();
        }
    }

    /**
     * Requests the remote config and applies it. With isCreate true, as init passes, it restores
     * the cached ad grouping, media source and campaign, and takes ad ids as initial values. With
     * isCreate false, the call is a refresh: it keeps earlier keywords and swaps Max interstitial
     * and rewarded ids only when they changed. Success always ends by trying to claim isInit.
     */
    public void initRequest(boolean isCreate) {


        if (isCreate) {
            String solitaireWay = PrefsStore.getInstance().getString2("adwaynum_solitaire", "normal");
            PrefsStore.getInstance().setAdMode(solitaireWay);
            App.mediaSoure = PrefsStore.getInstance().getString2("media_source", "");
            App.campaign = PrefsStore.getInstance().getString2("campaign", "");
        }


        String userWayNum = PrefsStore.getInstance().getString2("userWayNum", "");
        // The request carries the cached groupings, plan id, optimise mode, country and install
        // time.
        InfoModel info = new InfoModel();
        info.userWayNum = userWayNum;
        info.planId = PrefsStore.getInstance().getString2("rt_planId", "");
        // A running_status other than "normal" replaces the optimise mode sent to the server, the
        // same override used for Bugsnag.
        if (running_status.equals("normal")){
            info.optMode = s_optimize_userwaynum;
        } else {
            info.optMode = running_status;
        }

        // Country defaults to "n1" when nothing has been stored; the init callback stores "n2"
        // when the SDK returns an empty country.
        info.country = PrefsStore.getInstance().getString2("countryCode", "n1");
        // These reads happen before the response. Until it arrives, or if it never does, the
        // cached adwaynum, abtest and self-banner values are in effect, and the fallback timer
        // initialises with them.
        adwaynum = PrefsStore.getInstance().getAdMode();
        abtest = PrefsStore.getInstance().getAbTestValue();
        selfBanner = PrefsStore.getInstance().getBoolean(SELF_BANNER_MMKV_KEY, SELF_BANNER_DEFAULT);
        info.adWayNum = adwaynum;
        info.installInfo = String.valueOf(DateTimeUtils.getInstallTime());
        info.sdkWayNum = String.valueOf(sdkwaynum);
        info.aqWayNum = String.valueOf(aqwaynum);
        info.fetch(mPlayerActivity, new InfoModel.InfoCallback() {

            private ConsentInformation consentInformation;

            @Override
            public void onSuccess(JSONObject info) {
                new StringBuilder().append("request_check_success:").append(info.toString()).toString();
                new StringBuilder().append("----NetworkClient---------").append(info.toString()).toString();
                try {
                    // getJSONObject throws JSONException when data is missing. The catch below
                    // then skips the rest of the parsing, including the consent branch, but the
                    // isInit claim after the try still runs, so the SDK still initialises.
                    JSONObject data = info.getJSONObject("data");
                    if (data.has("ad_info")) {
                        JSONObject ad_info = data.getJSONObject("ad_info");
                        // Everything that depends on the platform, groupings and abtest is applied
                        // only when ad_info carries ad_platform.
                        if (ad_info.has("ad_platform")) {
                            int sdk_ab_live = 0;

                            String adplatform = ad_info.getString("ad_platform");

                            // A new adwaynum is cached under adwaynum_solitaire, so the next
                            // start's isCreate restore picks it up, and it is pushed to PrefsStore
                            // at once. Only non-normal values are appended to the user profile.
                            if (ad_info.has("adwaynum")) {
                                adwaynum = ad_info.getString("adwaynum");
                                PrefsStore.getInstance().putString2("adwaynum_solitaire", adwaynum);
                                PrefsStore.getInstance().setAdMode(adwaynum);
                                //用户分类adwaynum上报
                                if (!StringUtils.contentEquals(adwaynum, "normal")) {
                                    GlDataManager.thinking.user_uniqAppend(new EventParams().putString("adwaynum", adwaynum).build());
                                }
                            }
                            if (ad_info.has("sdkwaynum")) {
                                sdkwaynum = ad_info.getInt("sdkwaynum");
                                //用户分类sdkwaynum上报
                                if (sdkwaynum != 0) {
                                    GlDataManager.thinking.user_uniqAppend(new EventParams().putInt("sdkwaynum", sdkwaynum).build());
                                }
                            }
                            // When the server sends sdk_ab_live as "1", a one-time event is sent
                            // for each sdkwaynum value. For sdkwaynum 3 the MMKV key is
                            // s_sdk_ab_live_3; once it is true, the event is not sent again for
                            // that grouping.
                            if (ad_info.has("sdk_ab_live")) {
                                String sdk_ab_live_online = ad_info.getString("sdk_ab_live");
                                if (StringUtils.contentEquals("1", sdk_ab_live_online)) {
                                    String param = "s_sdk_ab_live_" + sdkwaynum;
                                    sdk_ab_live = PrefsStore.getInstance().getMmkv().getBoolean(param, false) ? 1 : 0;
                                    if (sdk_ab_live == 0) {
                                        EventParams params = new EventParams();
                                        params.putInt("waynum", sdkwaynum);
                                        GlDataManager.thinking.eventTracking("s_sdk_ab_live_", params.build());
                                        PrefsStore.getInstance().getMmkv().putBoolean(param, true);
                                    }
                                }
                            }

                            // Clears the stored self-banner flag on every response with
                            // ad_platform. The in-memory selfBanner read before the request is not
                            // changed here, so this session keeps its value unless the branches
                            // below enable it. The next start reads false unless those branches
                            // store true again.
                            PrefsStore.getInstance().putBoolean(SELF_BANNER_MMKV_KEY, SELF_BANNER_DEFAULT);



                            // AbTestParser receives the full ad_info before the abtest label is
                            // stored.
                            if (ad_info.has("abtest")){
                                AbTestParser.parse(ad_info);

                                abtest = ad_info.getString("abtest");

                                // "each" hands platform selection to AdTypeRouter, whose callbacks
                                // set platformType and the Max ids or enable the self banner. The
                                // ab_live event and the ad_platform switch are then skipped.
                                if (StringUtils.isNotEmpty(abtest) && "each".equals(abtest)){
                                    AdTypeRouter.getInstance().dispatchConfig(mPlayerActivity, ad_info, new AdLogicListener() {
                                        @Override
                                        public void onAdmobLogic() {
                                            platformType = "admob";
                                        }

                                        @Override
                                        public void onMaxLogic(String interId, String rewardId, String bannerId, String bannerEvents) {
                                            platformType = "max";
                                            maxInterstitialId = interId;

                                            maxRewardId = rewardId;

                                            maxBannerId = bannerId;

                                            banner_events = bannerEvents;


                                        }

                                        @Override
                                        public void onSelfBannerLogic() {
                                            selfBanner = true;
                                            PrefsStore.getInstance().putBoolean(SELF_BANNER_MMKV_KEY, selfBanner);
                                            SDKBridge.forbideOnlineBanner();
                                        }
                                    });

                                } else {

                                    // Same one-time pattern as sdk_ab_live, keyed by adwaynum: for
                                    // adwaynum "normal" the key is s_bx_ab_live_normal.
                                    if (ad_info.has("ab_live")) {
                                        String ab_live_online = ad_info.getString("ab_live");
                                        if (StringUtils.contentEquals("1", ab_live_online)) {
                                            String param = "s_bx_ab_live_" + adwaynum;
                                            int bx_ab_live = PrefsStore.getInstance().getMmkv().getBoolean(param, false) ? 1 : 0;
                                            if (bx_ab_live == 0) {
                                                EventParams params = new EventParams();
                                                params.putString("waynum", adwaynum);
                                                GlDataManager.thinking.eventTracking("s_bx_ab_live", params.build());
                                                PrefsStore.getInstance().getMmkv().putBoolean(param, true);
                                            }
                                        }
                                    }
                                    // ad_platform is a string code. Values other than 1 to 4 leave
                                    // platformType and the ids unchanged.
                                    switch (adplatform) {
                                        case "1":
                                            // Max广告
                                            platformType = "max";
                                            // On create, the server keyword list starts empty. On
                                            // refresh, it starts from a copy of keywordsList, so
                                            // the local keywords are carried along with the new
                                            // server ones.
                                            if (isCreate) {
                                                keywordsListWeb = new ArrayList<>();
                                            } else {
                                                keywordsListWeb = (ArrayList<String>) keywordsList.clone();
                                            }
                                            if (ad_info.has("banner")) {
                                                JSONObject banner = ad_info.getJSONObject("banner");
                                                // The banner id and its event list are overwritten
                                                // on both create and refresh, and the banner object
                                                // must carry a keywords array. A missing array
                                                // throws JSONException and abandons the remaining
                                                // parsing.
                                                maxBannerId = banner.getString("adunit");
                                                banner_events = banner.getString("banner_events");
                                                JSONArray keywords = banner.getJSONArray("keywords");
                                                for (int i = 0; i < keywords.length(); i++) {
                                                    keywordsListWeb.add(keywords.get(i).toString());
                                                    new StringBuilder().append("----keywords---2---").append(keywords.get(i).toString()).toString();
                                                }
                                            }
                                            if (ad_info.has("insert")) {
                                                JSONObject insert = ad_info.getJSONObject("insert");
                                                // On create, the interstitial id is taken as is, and
                                                // adunit must be present. On refresh, an id is
                                                // applied only when it is present, non-empty and
                                                // different. MaxAdManager.resetInterstitialId
                                                // switches the running manager before the static is
                                                // updated.
                                                if (isCreate) {
                                                    maxInterstitialId = insert.getString("adunit");
                                                } else if (insert.has("adunit")) {
                                                    String adunit = insert.getString("adunit");
                                                    if (!maxInterstitialId.equals(adunit) && !adunit.equals("")) {
                                                        MaxAdManager.resetInterstitialId(adunit);
                                                        maxInterstitialId = adunit;
                                                    }
                                                }
                                                JSONArray keywords = insert.getJSONArray("keywords");
                                                for (int i = 0; i < keywords.length(); i++) {
                                                    keywordsListWeb.add(keywords.get(i).toString());
                                                    new StringBuilder().append("----keywords---2---").append(keywords.get(i).toString()).toString();
                                                }
                                            }
                                            if (ad_info.has("reward")) {
                                                JSONObject reward = ad_info.getJSONObject("reward");
                                                // Rewarded ids follow the same create-versus-refresh
                                                // rule, using resetRewardId.
                                                if (isCreate) {
                                                    maxRewardId = reward.getString("adunit");
                                                } else if (reward.has("adunit")) {
                                                    String adunit = reward.getString("adunit");
                                                    if (!maxRewardId.equals(adunit) && !adunit.equals("")) {
                                                        MaxAdManager.resetRewardId(adunit);
                                                        maxRewardId = adunit;
                                                    }
                                                }
                                                JSONArray keywords = reward.getJSONArray("keywords");
                                                for (int i = 0; i < keywords.length(); i++) {
                                                    keywordsListWeb.add(keywords.get(i).toString());
                                                    new StringBuilder().append("----keywords---2---").append(keywords.get(i).toString()).toString();
                                                }
                                            }
                                            // A non-empty abtest applies its strategy from ad_info
                                            // after the ids are set. The user layer is then
                                            // reported with the final adwaynum.
                                            if (StringUtils.isNotEmpty(abtest)) {
                                                AdConfig.applyAbTestStrategy(mPlayerActivity, ad_info);
                                            }
                                            UserGroupHelper.reportLayer(ad_info, "layerType", "adMaxY", adwaynum, adplatform);
                                            break;
                                        case "2":
                                            // 是Admob广告
                                            new StringBuilder().append("设置platformType=admob:").append(ad_info.toString()).toString();
                                            // For AdMob, AdConfig reads the test code from
                                            // ad_info. Unit ids are not taken from the config
                                            // here; AdInit chooses them from abtest and install
                                            // age.
                                            platformType = "admob";
                                            AdConfig.applyAbTestCode(mPlayerActivity, ad_info);
                                            String banner_fresh_times = "";
                                            if (ad_info.has("banner")) {
                                                JSONObject banner = ad_info.getJSONObject("banner");
                                                if (banner.has("banner_events")){
                                                    banner_events = banner.getString("banner_events");

                                                }
                                                // banner_fresh_times arrives as a string.
                                                // Integer.valueOf failures are swallowed, which
                                                // keeps the previous interval.
                                                if (banner.has("banner_fresh_times")) {
                                                    banner_fresh_times = banner.getString("banner_fresh_times");
                                                    try {
                                                        admobBannerFreshTimes = Integer.valueOf(banner_fresh_times);
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }
                                            // Tags the ad ids as coming from the server source.
                                            // AdInit sets the tag again: "s1" when all three Max
                                            // ids are known, "local" on the Max fallback path.
                                            PrefsStore.getInstance().setAdIdSource("s1");
                                            break;
                                        case "3":
                                            // 转换为 IronSource
                                            platformType = "ironsource";
                                            PrefsStore.getInstance().setAdIdSource("s1");
                                            break;

                                        case "4":
                                            // 使用自己的 banner广告
                                            selfBanner = true;
                                            PrefsStore.getInstance().putBoolean(SELF_BANNER_MMKV_KEY, selfBanner);
                                            SDKBridge.forbideOnlineBanner();
                                            break;
                                    }

                                }
                            }

                        }
                    }
                    // These data-level fields are read even when ad_info is absent.
                    if (data.has("jyid")) {
                        PrefsStore.getInstance().putString2("jyid", data.getString("jyid"));
                    }
                    // Stored as a boolean that is true only for "1"; the revenue handler treats an
                    // unset value as true.
                    if (data.has(NOT_USE_BANNER_EVENTS_CONTROL)) {
                        String not_use_banner_events_control = data.getString(NOT_USE_BANNER_EVENTS_CONTROL);
                        PrefsStore.getInstance().getMmkv().putBoolean(NOT_USE_BANNER_EVENTS_CONTROL, StringUtils.contentEquals("1", not_use_banner_events_control));
                    }
                    // Updates both the static flag and MMKV. When the field is absent, the static
                    // keeps its earlier value.
                    if (data.has("is_open_HSAnalyticsSDK")) {
                        String isOpenHS = data.getString("is_open_HSAnalyticsSDK");
                        if (StringUtils.contentEquals("1",isOpenHS)) {//1开启
                            isOpenHSAnalyticsSDK = true;
                        } else {
                            //否则不开启
                            isOpenHSAnalyticsSDK = false;
                        }
                        PrefsStore.getInstance().getMmkv().putBoolean("isOpenHSAnalyticsSDK",isOpenHSAnalyticsSDK);
                    }
                    // is_eea "1" starts the UMP flow. Any other value, or a missing field, marks
                    // consent as not required and starts AppsFlyer immediately.
                    if (data.has("is_eea")) {
                        String is_eea = data.getString("is_eea");
                        if (StringUtils.contentEquals("1", is_eea)) {
                            //需要用户同意
                            googleUMP();
                        } else {
                            //不需要用户同意
                            consentRequired = false;
                            initAFDAM();
                        }
                    } else {
                        //不需要用户同意
                        consentRequired = false;
                        initAFDAM();
                    }
                } catch (JSONException e) {
                    Log.getStackTraceString(e);
                }
                // Runs after parsing, so the SDK initialises with the platform and ids just
                // parsed. If the fallback already claimed isInit, nothing is re-initialised, and
                // the parsed values stay in the static fields and preferences only.
                if (isInit.compareAndSet(false, true)) {
                    //广告没有被初始化过
                    onAsyncInitSDK();
                }
            }

            // Runs the Google UMP consent flow at most three times across starts. The attempt
            // counter is stored before anything else, so an attempt counts even if it throws. For
            // example, a stored 3 makes this index 4, which skips the flow, marks consent as not
            // required and starts AppsFlyer. Each stage reports to GlDataManager.thinking under
            // s_google_ump with the attempt index.
            public void googleUMP() {
                int index = PrefsStore.getInstance().getMmkv().getInt("google_ump_index", 0) + 1;

                PrefsStore.getInstance().getMmkv().putInt("google_ump_index",index);
                try {
                    if (index < 4) {
                        ConsentRequestParameters params = new ConsentRequestParameters
                                .Builder()
                                .setTagForUnderAgeOfConsent(false)//设置不针对未成年
                                .build();
                        // consentInformation is held in a field of this callback object so the
                        // asynchronous lambdas below can read it.
                        consentInformation = UserMessagingPlatform.getConsentInformation(mPlayerActivity);
                        new StringBuilder().append("---------------").append(consentInformation.getConsentStatus()).toString();
                        // The update request is asynchronous. Its success lambda loads the form if
                        // one is needed; its failure lambda only reports the error, leaving
                        // AppsFlyer unstarted on that path.
                        consentInformation.requestConsentInfoUpdate(
                                mPlayerActivity,
                                params,
                                () -> {
                                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                            mPlayerActivity,
                                            formError -> {
                                                new StringBuilder().append("---------------canRequestAds===").append(consentInformation.canRequestAds()).toString();
                                                new StringBuilder().append("---------------getConsentStatus===").append(consentInformation.getConsentStatus()).toString();
                                                // Consent was required here; collection counts as
                                                // finished only when the user allowed ads, so
                                                // AppsFlyer start follows the outcome of the form.
                                                consentRequired = true;
                                                // Runs when the form step ends. initAFDAM then
                                                // starts AppsFlyer only if canRequestAds is true, so
                                                // a user who declines leaves attribution unstarted
                                                // here.
                                                consentCollectionFinished = consentInformation.canRequestAds();
                                                initAFDAM();
                                                // formError is null on a normal outcome. Both
                                                // branches report the same consent state and differ
                                                // only in the error fields; the success case sets
                                                // s_error to the text null.
                                                if (formError != null) {
                                                    // Consent gathering failed.
                                                    String.format("%s: %s",
                                                            formError.getErrorCode(),
                                                            formError.getMessage());
                                                    new StringBuilder().append("---------------").append(formError.getErrorCode()).toString();
                                                    new StringBuilder().append("---------------").append(formError.getMessage()).toString();
                                                    EventParams eventParams = new EventParams();
                                                    eventParams.putInt("s_ump_index", index);
                                                    eventParams.putBoolean("s_can_request_ad", consentInformation.canRequestAds());//是否允许展示广告
                                                    eventParams.putStatus("s_request_status", consentInformation.getPrivacyOptionsRequirementStatus());//获取广告隐私选项状态
                                                    eventParams.putInt("s_consent_status",consentInformation.getConsentStatus());//获取广告隐私状态
                                                    eventParams.putInt("s_error_code",formError.getErrorCode());
                                                    eventParams.putString("s_error_msg",formError.getMessage());
                                                    eventParams.putString("s_error_type","show");
                                                    GlDataManager.thinking.eventTracking("s_google_ump", eventParams.build());
                                                } else {
                                                    EventParams eventParams = new EventParams();
                                                    eventParams.putInt("s_ump_index", index);
                                                    eventParams.putBoolean("s_can_request_ad", consentInformation.canRequestAds());//是否允许展示广告
                                                    eventParams.putStatus("s_request_status", consentInformation.getPrivacyOptionsRequirementStatus());//获取广告隐私选项状态
                                                    eventParams.putInt("s_consent_status",consentInformation.getConsentStatus());//获取广告隐私状态
                                                    eventParams.putString("s_error","null");
                                                    eventParams.putString("s_error_type","show");
                                                    GlDataManager.thinking.eventTracking("s_google_ump", eventParams.build());
                                                }
                                            }
                                    );

                                },
                                formError -> {
                                    // Consent gathering failed.
                                    String.format("%s: %s",
                                            formError.getErrorCode(),
                                            formError.getMessage());
                                    new StringBuilder().append("---------------").append(formError.getErrorCode()).toString();
                                    new StringBuilder().append("---------------").append(formError.getMessage()).toString();
                                    EventParams eventParams = new EventParams();
                                    eventParams.putInt("s_ump_index", index);
                                    eventParams.putBoolean("s_can_request_ad", consentInformation.canRequestAds());//是否允许展示广告
                                    eventParams.putStatus("s_request_status", consentInformation.getPrivacyOptionsRequirementStatus());//获取广告隐私选项状态
                                    eventParams.putInt("s_consent_status",consentInformation.getConsentStatus());//获取广告隐私状态
                                    eventParams.putString("s_error_type","request");
                                    eventParams.putInt("s_error_code",formError.getErrorCode());
                                    eventParams.putString("s_error_msg",formError.getMessage());
                                    GlDataManager.thinking.eventTracking("s_google_ump", eventParams.build());
                                });

                        // Sent right after starting the request, before any callback, so it
                        // records the consent state as it stands before this update completes.
                        EventParams eventParams = new EventParams();
                        eventParams.putInt("s_ump_index", index);
                        eventParams.putBoolean("s_can_request_ad", consentInformation.canRequestAds());//是否允许展示广告
                        eventParams.putStatus("s_request_status", consentInformation.getPrivacyOptionsRequirementStatus());//获取广告隐私选项状态
                        GlDataManager.thinking.eventTracking("s_google_ump",eventParams.build());

                    } else {
                        consentRequired = false;
                        initAFDAM();
                    }

                } catch (Exception e) {
                    // Exceptions from the UMP calls are reported with type exception. Consent is
                    // left required, and AppsFlyer is not started on this path.
                    EventParams s_google_ump = new EventParams();
                    s_google_ump.putInt("s_ump_index", index);
                    s_google_ump.putString("s_error_msg", e.getMessage());
                    s_google_ump.putString("s_error_type", "exception");
                    GlDataManager.thinking.eventTracking("s_google_ump", s_google_ump.build());
                }
            }

            @Override
            public void onFailure(JSONObject info) {
                new StringBuilder().append("request_check_onFailure:").append(info.toString()).toString();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("s_stage", "failure");
                    jsonObject.put("s_catch_msg", info.toString());
                    jsonObject.put("s_catch_code", "1009");
                    GlDataManager.thinking.eventTracking("s_app_listener_catch", jsonObject);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
        });
    }


    /**
     * Hands initialisation to TaskExecutor. AdInit picks the platform and starts the ad SDK;
     * setKeyWords, user properties and Bugsnag user data follow in that order, after AdInit has
     * set any local ids and keywords.
     */
    public void onAsyncInitSDK() {
        TaskExecutor.getInstance().execute(() -> {
            AdInit(); //选择广告平台
            setKeyWords();
            setUserSet();
            bugsnagSetUser();
        });
    }

    /**
     * Attaches the analytics distinct id and the optimise mode, or a non-normal running_status, to
     * Bugsnag, but only once Bugsnag has started. Any Throwable is reported with code 2340 instead
     * of propagating.
     */
    public void bugsnagSetUser() {
        try {
            if (Bugsnag.isStarted()) {
                if (running_status.equals("normal")){
                    Bugsnag.setUser(GlDataManager.thinking.distinctId(), "n", s_optimize_userwaynum);
                } else {
                    Bugsnag.setUser(GlDataManager.thinking.distinctId(), "n", running_status);
                }

            }
        } catch (Throwable throwable) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("s_stage", throwable.toString());
                jsonObject.put("s_catch_code", "2340");
                GlDataManager.thinking.eventTracking("s_app_listener_catch", jsonObject);
            } catch (JSONException jsonException) {
            }
        }
    }


    /**
     * Registers the APS SDK on every AdInit call. Logging and testing are enabled only for the
     * AdMob platform when DebugConfig.isDebug is set. MRAID versions 1.0 to 3.0 are declared with
     * the custom policy, and any exception is reported with code 4790.
     */
    public void  initAPSSDK(){
        try {
            AdRegistration.getInstance("YOUR_APS_APP_KEY", mPlayerActivity);
            switch (platformType){
                case "max":
                case "ironsource":
                    break;
                case "admob":
                    if (DebugConfig.isDebug){
                        AdRegistration.enableLogging(true);
                        AdRegistration.enableTesting(true);
                    }
                    break;
            }

            String[] mraidVersions = new String[3];
            mraidVersions[0] = "1.0";
            mraidVersions[1] = "2.0";
            mraidVersions[2] = "3.0";
            AdRegistration.setMRAIDSupportedVersions(mraidVersions);
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
        } catch (Exception e) {
            EventParams eventParams = new EventParams();
            eventParams.putString("s_stage", "init_aps_sdk_failure");
            eventParams.putString("s_catch_msg", e.toString());
            eventParams.putString("s_catch_code", "4790");
            GlDataManager.thinking.eventTracking("s_app_listener_catch", eventParams.build());
        }
    }

    public void initLineSdk() {
    }

    /**
     * Builds the AdInfo configuration and starts MaxAdManager, guarded by ADSDK_Init, which the
     * SDK callback sets. The banner offset, the platform and the unit ids are resolved first. APS
     * registration, banner enabling, retry settings and the kill-guard listener run on every call,
     * outside that guard. With ads disabled, it only starts SdkLauncher.
     */
    public void AdInit() {

        if (isADShow) {
            if (!ADSDK_Init) {

                AdInfo config = new AdInfo();
                config.interstitialConfig.options.mode = "selective";
                config.platform = platformType;

                config.bannerConfig.appId = "YOUR_BANNER_APP_ID";

                // With a top banner, the offset is the fixed bannerSpace while the
                // call_set_is_banner_fixed_height preference is true, its default, and the
                // measured notch height from getBannerTop otherwise.
                if (!isBannerShowBottom) {
                    if (PrefsStore.getInstance().getBoolean("call_set_is_banner_fixed_height", true)){
                        config.bannerConfig.space = (int) bannerSpace;
                    }else {
                        config.bannerConfig.space = getBannerTop();
                    }

                    // Two device models get fixed offsets of 73 and 95 pixels, which replace
                    // either value above.
                    String model = Build.MODEL;
                    if ("SM-G990E".equals(model)) {//banner顶部移动到刘海下
                        config.bannerConfig.space = 73;
                    }
                    if ("moto g(7) play".equals(model)) {//banner顶部移动到刘海下
                        config.bannerConfig.space = 95;
                    }

                    config.bannerConfig.position = AdInfo.AdConfig.BannerPosition.Top;
                }
                new StringBuilder().append("AdInit: banner.space = ").append(config.bannerConfig.space).append("  ").append(Build.MODEL).toString();

                // All three Max ids non-empty means the server config supplied them. They are used
                // for whichever platform is set, and the source is tagged "s1".
                if (StringUtils.isNotEmpty(maxBannerId) && StringUtils.isNotEmpty(maxInterstitialId) && StringUtils.isNotEmpty(maxRewardId)) {
                    config.bannerConfig.adUnitId = maxBannerId;
                    config.interstitialConfig.options.adUnitId = maxInterstitialId;
                    config.rewardConfig.options.adUnitId = maxRewardId;
                    PrefsStore.getInstance().setAdIdSource("s1");
                } else if (StringUtils.contentEquals("max", config.platform)) {
                    // Max without all three server ids falls back to local ids, tagged "local". A
                    // "normal" user gets multi-id lists (two rewarded ids and three interstitial
                    // ids) and the fixed abtest label bx1702; other users get single "B" ids.
                    PrefsStore.getInstance().setAdIdSource("local");
                    //local配置
                    if (StringUtils.contentEquals("normal", s_optimize_userwaynum)) {
                        config.platform = platformType;
                        abtest = "bx1702";
                        config.rewardConfig.options.adUnitId = "YOUR_MAX_REWARD_UNIT_ID_1,YOUR_MAX_REWARD_UNIT_ID_2";
                        config.bannerConfig.adUnitId = "YOUR_MAX_BANNER_UNIT_ID";
                        config.interstitialConfig.options.adUnitId = "YOUR_MAX_INTER_UNIT_ID_1,YOUR_MAX_INTER_UNIT_ID_2,YOUR_MAX_INTER_UNIT_ID_3";
                        // The statics follow the local ids, so the extra loads and multi-id
                        // shows see them.
                        maxInterstitialId = config.interstitialConfig.options.adUnitId;
                        maxRewardId = config.rewardConfig.options.adUnitId;
                        // The local path rebuilds the server keywords from the cached interKeyword
                        // and bannerKeyword preferences, each added only when non-empty.
                        keywordsListWeb = new ArrayList<>();
                        interKeyword = PrefsStore.getInstance().getString2("interKeyword", "");
                        bannerKeyword = PrefsStore.getInstance().getString2("bannerKeyword", "");
                        if (StringUtils.isNotEmpty(interKeyword)) {
                            keywordsListWeb.add(interKeyword);
                        }
                        if (StringUtils.isNotEmpty(bannerKeyword)) {
                            keywordsListWeb.add(bannerKeyword);
                        }
                        //设置插屏广告unitId
                        MaxAdManager.setInterstitialUnitId(mPlayerActivity, config.interstitialConfig.options.adUnitId);
                    } else {

                        config.bannerConfig.adUnitId = "YOUR_MAX_BANNER_UNIT_ID_B";
                        config.interstitialConfig.options.adUnitId = "YOUR_MAX_INTER_UNIT_ID_B";
                        config.rewardConfig.options.adUnitId = "YOUR_MAX_REWARD_UNIT_ID_B";
                    }
                } else if ("admob".equals(config.platform)) {
                    // AdMob unit ids come from local rules, not the config. Stored last-used units
                    // and eCPMs are read only when AdConfig.admobDayFirst is 0 and abtest is none
                    // of the six listed labels. Within the dayFresh window the early-install set
                    // of ids is used, and after it the second set. Stored units are preferred when
                    // present.
                    try {
                        String inter_admob_adunit = "";
                        String rewarded_admob_adunit = "";
                        if (AdConfig.admobDayFirst == 0 && !StringUtils.contentEquals(abtest, "bx4603") && !StringUtils.contentEquals(abtest, "bx4604") && !StringUtils.contentEquals(abtest, "bx4202") && !StringUtils.contentEquals(abtest, "bx3702") && !StringUtils.contentEquals(abtest, "bx4402") && !StringUtils.contentEquals(abtest, "bx3402")) {
                            inter_admob_adunit = PrefsStore.getInstance().getMmkv().getString("inter_admob_adunit", "");
                            rewarded_admob_adunit = PrefsStore.getInstance().getMmkv().getString("rewarded_admob_adunit", "");
                            String rewardedLastEcpm = PrefsStore.getInstance().getMmkv().getString("rewardedLastEcpm", "");
                            String interLastEcpm = PrefsStore.getInstance().getMmkv().getString("interLastEcpm", "");
                            PrefsStore.getInstance().setRewardPreEcpm(rewardedLastEcpm);
                            PrefsStore.getInstance().setInterPreEcpm(interLastEcpm);
                        }
                        // dayFresh is 48 hours for bx4202, bx4402, bx4603 and bx4604, and 24
                        // otherwise. For bx4603 at 30 hours since install, 30 is below 48, so the
                        // first set applies with that test's banner, interstitial and fixed
                        // rewarded ids. With no abtest at 30 hours, the second set applies.
                        int dayFresh = 48;
                        if (StringUtils.contentEquals(abtest, "bx4202") || StringUtils.contentEquals(abtest, "bx4402")) {
                            rewarded_admob_adunit = "ca-app-pub-0000000000000000/0000000003";
                        } else {
                            if (StringUtils.contentEquals(abtest, "bx4603")) {
                                rewarded_admob_adunit = "ca-app-pub-0000000000000000/0000000001";
                            } else if (StringUtils.contentEquals(abtest, "bx4604")) {
                                rewarded_admob_adunit = "ca-app-pub-0000000000000000/0000000002";
                            } else {
                                dayFresh = 24;
                            }
                        }

                        if (DateTimeUtils.getCurrentHourSinceInstall() < dayFresh) {
                            if (!StringUtils.contentEquals(abtest, "bx4603") && !StringUtils.contentEquals(abtest, "bx4604")) {
                                config.bannerConfig.adUnitId = "ca-app-pub-0000000000000000/0000000004";
                            } else {
                                config.bannerConfig.adUnitId = "ca-app-pub-0000000000000000/0000000005";
                            }
                            if (StringUtils.contentEquals(abtest, "bx4603")) {
                                config.interstitialConfig.adUnitId = "ca-app-pub-0000000000000000/0000000006";
                            } else if (StringUtils.contentEquals(abtest, "bx4604")) {
                                config.interstitialConfig.adUnitId = "ca-app-pub-0000000000000000/0000000007";
                            } else {
                                if ("".equals(inter_admob_adunit)) {
                                    config.interstitialConfig.adUnitId = "ca-app-pub-0000000000000000/0000000008";
                                } else {
                                    config.interstitialConfig.adUnitId = inter_admob_adunit;
                                }
                            }
                            if ("".equals(rewarded_admob_adunit)) {
                                config.rewardConfig.adUnitId = "ca-app-pub-0000000000000000/0000000003";
                            } else {
                                config.rewardConfig.adUnitId = rewarded_admob_adunit;
                            }
                        } else {
                            if (StringUtils.contentEquals(abtest, "bx3402")) {
                                config.bannerConfig.adUnitId = "ca-app-pub-0000000000000000/0000000009";
                            } else if (!StringUtils.contentEquals(abtest, "bx4603") && !StringUtils.contentEquals(abtest, "bx4604")) {
                                config.bannerConfig.adUnitId = "ca-app-pub-0000000000000000/0000000010";
                            } else {
                                config.bannerConfig.adUnitId = "ca-app-pub-0000000000000000/0000000011";
                            }
                            if (StringUtils.contentEquals(abtest, "bx4603")) {
                                config.interstitialConfig.adUnitId = "ca-app-pub-0000000000000000/0000000012";
                            } else if (StringUtils.contentEquals(abtest, "bx4604")) {
                                config.interstitialConfig.adUnitId = "ca-app-pub-0000000000000000/0000000013";
                            } else {
                                if ("".equals(inter_admob_adunit)) {
                                    config.interstitialConfig.adUnitId = "ca-app-pub-0000000000000000/0000000014";
                                } else {
                                    config.interstitialConfig.adUnitId = inter_admob_adunit;
                                }
                            }
                            if ("".equals(rewarded_admob_adunit)) {
                                config.rewardConfig.adUnitId = "ca-app-pub-0000000000000000/0000000015";
                            } else {
                                config.rewardConfig.adUnitId = rewarded_admob_adunit;
                            }
                        }
                        new StringBuilder().append("----test----banner.admobUnitId-----init-").append(config.bannerConfig.adUnitId).toString();
                        new StringBuilder().append("----test----interstitial.admobUnitId-----init-").append(config.interstitialConfig.adUnitId).toString();
                        new StringBuilder().append("----test----reward.admobUnitId-----init-").append(config.rewardConfig.adUnitId).toString();

                    } catch (Exception e) {
                        new StringBuilder().append("firebase-------crash-------").append(e.getMessage()).toString();
                        // Any exception during selection is reported with code 4110 and keeps the
                        // ids already assigned; initialisation continues with them.
                        EventParams eventParams = new EventParams();
                        eventParams.putString("s_stage", "admob_unit_failure");
                        eventParams.putString("s_catch_msg", e.toString());
                        eventParams.putString("s_catch_code", "4110");
                        GlDataManager.thinking.eventTracking("s_app_listener_catch", eventParams.build());
                    }

                }

                new StringBuilder().append("sdk初始化 adconfig:").append(config.platform).toString();
                // SelfBannerManager gets the same config object that is passed to initSdk below.
                SelfBannerManager.getInstance().setConfig(config);
                //广告初始化
                MaxAdManager.initSdk(mPlayerActivity, config, new AdEventCallback() {

                    // Called when the ad SDK finishes initialising. ADSDK_Init is set whether or
                    // not it succeeded, so the gated methods call into the SDK either way. Pending
                    // game requests are replayed, and the self banner is shown if enabled. Bugsnag
                    // metadata and the country code are written five seconds later, and the init
                    // result is reported as DeviceHelper decides.
                    @Override
                    public void adSDKInitResult(Boolean initSucc, String countryC) {

                        if (initSucc) {
                            //初始化成功
                        } else {
                            //初始化失败
                        }

                        ADSDK_Init = true;

                        // Must follow setting ADSDK_Init. The replayed methods check it and would
                        // otherwise only mark themselves as pending again.
                        doTaskFromUnity();


                        //判断是否需要打开自刷新横幅广告
                        if (selfBanner) {
                            // The self banner starts here, after the SDK has reported back, rather
                            // than when the config is parsed.
                            SelfBannerManager.getInstance().showOnCurrentActivity();
                        }
                        // Delayed by five seconds; failures inside the task are caught and
                        // dropped.
                        TaskExecutor.getInstance().schedule(() -> {
                            try {
                                Bugsnag.addMetadata("account", "countryCode", countryC);
                                Bugsnag.addMetadata("account", "platformType", platformType);
                                if (running_status.equals("normal")) {
                                    Bugsnag.addMetadata("account", "opt", s_optimize_userwaynum);
                                } else {
                                    Bugsnag.addMetadata("account", "opt", running_status);
                                }

                                // An empty country is stored as "n2", which keeps it apart from
                                // "n1", the default initRequest sends when nothing was ever
                                // stored.
                                if ("".equals(countryC)) {
                                    PrefsStore.getInstance().putString2("countryCode", "n2");
                                } else {
                                    PrefsStore.getInstance().putString2("countryCode", countryC);
                                }
                            } catch (Exception e) {

                            }


                        }, 5000, TimeUnit.MILLISECONDS);

                        MaxAdManager.reportInitResult(mPlayerActivity, DeviceHelper.isReportInitResult());
                    }

                    // Readiness callbacks only build log strings; the game learns about loaded ads
                    // through the load listeners.
                    @Override
                    public void adReadyNotify(AdInfo info) {
                        switch (info.adType) {

                            case interstitialAd:

                                // interstitial  Ad  ready
                                new StringBuilder().append("插屏广告已准备好！").append(info.adUnitId).toString();
                                break;
                            case rewardAd:

                                // reward Ad  ready
                                new StringBuilder().append("激励广告已准备好！:").append(info.adUnitId).toString();
                                break;
                            default:
                                break;
                        }
                    }

                    // Each revenue event goes to the kill guard directly, and the rest of the
                    // fan-out runs through TaskExecutor. That fan-out covers AppsFlyer and several
                    // revenue reporters for every format, extra reporting for non-banner formats
                    // and the conditional banner event. It then does floor or keyword tuning by
                    // platform and format, unless abtest is "each".
                    @Override
                    public void adRevenue(AdInfo info) {
                        try {
                            new StringBuilder().append("adRevenue_type:").append(info.adType.toString()).append(",adunit:").append(info.adUnitId).toString();

                        } catch (Exception e) {
                            new StringBuilder().append("错误:").append(e.getMessage()).toString();
                        }
                        TaskExecutor.getInstance().execute(() -> {
                            // AppsFlyer receives revenue only through uploadAdToAF, which limits
                            // it to the first eight days.
                            uploadAdToAF(info.adType.toString(), info.revenue);
                            SDKKeybehaviors.revenue.uploadAdToAFUnity(info);
                            SDKKeybehaviors.revenue.TAICHI001(info);
                            SDKKeybehaviors.revenue.TAICHI(info, "01");
                            SDKKeybehaviors.revenue.TAICHI(info, "005");
                            SDKKeybehaviors.revenue.TAICHI(info, "015");
                            SDKKeybehaviors.revenue.TAICHI(info, "02");
                            SDKKeybehaviors.revenue.TAICHI(info, "025");
                            SDKKeybehaviors.revenue.TAICHI(info, "03");
                            SDKKeybehaviors.revenue.uploadCustom72Revenue(info);
                            SDKKeybehaviors.revenue.upload_revenue(info);
                            // Interstitial and rewarded revenue goes to the custom reporter and
                            // CsrReporter. Banner revenue sends s_ab_banner_revenue_1370 when
                            // banner_events names it, or when the NOT_USE_BANNER_EVENTS_CONTROL
                            // flag is true, which is its default.
                            if (info.adType != AdInfo.AdType.bannerAd) {
                                SDKKeybehaviors.revenue.uploadsCustom1Revenue(info);
                                CsrReporter.reportRevenue(mPlayerActivity, info.revenue);
                            } else if (banner_events.contains("s_ab_banner_revenue_1370")
                                    || PrefsStore.getInstance().getMmkv().getBoolean(NOT_USE_BANNER_EVENTS_CONTROL, true)) {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    double revenue = info.revenue;
                                    // Zero or negative revenue is written as integer 0 instead of
                                    // the original double.
                                    if (revenue <= 0.0) {
                                        jsonObject.put(RevenueField.INSTANCE.getRevenueKey(), 0);
                                    } else {
                                        jsonObject.put(RevenueField.INSTANCE.getRevenueKey(), revenue);
                                    }
                                    EventLogger.Companion eventLogger = EventLogger.Companion;
                                    eventLogger.getInstance().setEventName("s_ab_banner_revenue_1370");
                                    eventLogger.getInstance().track(jsonObject);
                                } catch (Exception e) {
                                }
                            }
                            // With "each", the router reports revenue itself and the floor and
                            // keyword logic below is skipped.
                            if (StringUtils.isNotEmpty(abtest) && "each".equals(abtest)) {
                                AdTypeRouter.getInstance().reportRevenue(mPlayerActivity, info);
                            } else {
                                switch (info.adType) {
                                    case bannerAd:
                                        // The code treats revenue times 1000 as eCPM, so a revenue
                                        // of 0.002 gives 2.0.
                                        new StringBuilder().append("banner广告 ecpm").append(info.revenue * 1000.0).append(",adunit_id:").append(info.adUnitId).toString();
                                        SDKKeybehaviors.revenue.bannerTAICHI001(info);
                                        if ("max".equals(platformType)) {
                                            // With the banner floor enabled, setBannerPriceRange
                                            // gets three times this eCPM and 0, or 0.3 times it
                                            // for bx3102. For 2.0 that is 6.0 and 0, or 6.0 and
                                            // 0.6. Keywords are updated only when the floor is
                                            // off.
                                            if (DeviceHelper.isBannerFloor()) {
                                                if (StringUtils.contentEquals(abtest, "bx3102")) {
                                                    mediation.max.MaxAdManager.getInstance().setBannerPriceRange(info.adUnitId, info.revenue * 1000.0 * 3.0, info.revenue * 1000.0 * 0.3);
                                                    break;
                                                }
                                                mediation.max.MaxAdManager.getInstance().setBannerPriceRange(info.adUnitId, info.revenue * 1000.0 * 3.0, 0.0);
                                                break;
                                            }
                                            AdConfig.updateKeywords(mPlayerActivity, info);
                                        }
                                        break;
                                    case interstitialAd:
                                        // Max interstitial revenue first feeds the combined
                                        // counters in saveAdInfoAll. Then at most one tuning step
                                        // runs, in priority order: a one-time first-interstitial
                                        // range at 1.2 times eCPM, the regular floor at 2 times (3
                                        // times for six listed tests), the alternative corridors
                                        // at 3 times, a skip, and otherwise a keyword update.
                                        if ("max".equals(platformType)) {
                                            new StringBuilder().append("插屏广告 ecpm").append(info.revenue * 1000.0).toString();
                                            saveAdInfoAll(1, info.revenue * 1000.0);
                                            // isFirstInsert makes the 1.2 times range apply only
                                            // to the first interstitial revenue of this instance;
                                            // an eCPM of 5.0 gives 6.0.
                                            if (DeviceHelper.isFirstInterFloor() && isFirstInsert) {
                                                isFirstInsert = false;
                                                mediation.max.MaxAdManager.getInstance().setInterstitialPriceRange(info.adUnitId, info.revenue * 1000.0 * 1.2, 0.0);
                                                break;
                                            }
                                            if (DeviceHelper.isInterFloor()) {
                                                if (!StringUtils.contentEquals(abtest, "bx3102")
                                                        && !StringUtils.contentEquals(abtest, "bx3103")
                                                        && !StringUtils.contentEquals(abtest, "bx3302part")
                                                        && !StringUtils.contentEquals(abtest, "bx3302row")
                                                        && !StringUtils.contentEquals(abtest, "bx3303part")
                                                        && !StringUtils.contentEquals(abtest, "bx3303row")) {
                                                    mediation.max.MaxAdManager.getInstance().setInterstitialPriceRange(info.adUnitId, info.revenue * 1000.0 * 2.0, 0.0);
                                                    break;
                                                }
                                                mediation.max.MaxAdManager.getInstance().setInterstitialPriceRange(info.adUnitId, info.revenue * 1000.0 * 3.0, 0.0);
                                                break;
                                            }
                                            if (DeviceHelper.isInterFloorAlt()) {
                                                mediation.max.MaxAdManager.getInstance().setInterstitialCorridors(info.adUnitId, info.revenue * 1000.0 * 3.0, 0.0);
                                                break;
                                            }
                                            // && binds tighter than ||, so this skips when
                                            // interstitial reporting is off, or when new-install
                                            // mode is on and the install is less than a day old.
                                            if (DeviceHelper.isSkipInterReport()
                                                    || DeviceHelper.isNewInstallMode() && DateTimeUtils.getCurrentDaySinceInstall() < 1) {
                                                break;
                                            }
                                            AdConfig.updateKeywords(mPlayerActivity, info);
                                            break;
                                        }
                                        // AdMob interstitial and rewarded revenue goes to
                                        // AdConfig.onAdRevenue, and the combined counters are not
                                        // updated for AdMob.
                                        if ("admob".equals(platformType)) {
                                            AdConfig.onAdRevenue(info);
                                        }
                                        break;
                                    case rewardAd:
                                        if ("max".equals(platformType)) {
                                            new StringBuilder().append("激励广告 ecpm").append(info.revenue * 1000.0).toString();
                                            // Rewarded revenue adds to the same combined counters
                                            // as interstitials. It then either sets corridors at
                                            // three times eCPM or, unless reporting is skipped,
                                            // updates keywords.
                                            saveAdInfoAll(2, info.revenue * 1000.0);
                                            if (DeviceHelper.isRewardFloor()) {
                                                mediation.max.MaxAdManager.getInstance().setRewardCorridors(info.adUnitId, info.revenue * 1000.0 * 3.0, 0.0);
                                                break;
                                            }
                                            if (DeviceHelper.isSkipRewardReport()) {
                                                break;
                                            }
                                            AdConfig.updateKeywords(mPlayerActivity, info);
                                            break;
                                        }
                                        if ("admob".equals(platformType)) {
                                            AdConfig.onAdRevenue(info);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        // Called directly in the callback rather than through TaskExecutor.
                        AdKillGuard.getInstance().onAdRevenue(info);

                    }
                });
            }
            // APS registration and banner enabling run on every AdInit call, even when the SDK was
            // already initialised.
            initAPSSDK();
            MaxAdManager.banner.setEnable(true);

            // Max retry settings come from DeviceHelper, checked in priority order: interstitial
            // and rewarded, interstitial only, then all formats. AdMob instead gets the banner
            // refresh interval from the config.
            if (StringUtils.contentEquals(platformType, "max")) {
                if (DeviceHelper.isDisableRetryInterAndReward()) {
                    mediation.max.MaxAdManager.getInstance().disableAutoRetryByFormats(mPlayerActivity, MaxAdFormat.INTERSTITIAL.getLabel() + "," + MaxAdFormat.REWARDED.getLabel());
                } else if (DeviceHelper.isDisableRetryInter()) {
                    mediation.max.MaxAdManager.getInstance().disableAutoRetryByFormats(mPlayerActivity, MaxAdFormat.INTERSTITIAL.getLabel());
                } else if (DeviceHelper.isDisableRetryAll()) {
                    mediation.max.MaxAdManager.getInstance().disableAutoRetryByFormats(mPlayerActivity, "all");
                }
            } else if (StringUtils.contentEquals(platformType, "admob")) {
                MaxAdManager.banner.setAutoFreshTime(admobBannerFreshTimes);
            }
            // A new AdEventReporter listener is added on each AdInit call.
            AdKillGuard.getInstance().addListener(new AdEventReporter());
        } else {
            SdkLauncher.startSdk();
        }


    }

    /**
     * Both auto-refresh controls do nothing until the SDK has initialised, and nothing while
     * banners or ads are disabled.
     */
    public void startAutoFresh() {
        if (isADShow && ADSDK_Init && null != mPlayerActivity && isBannerShow) {
            MaxAdManager.banner.startAutoFresh(mPlayerActivity);
        }
    }

    public void stopBannerAutoFresh() {
        if (isADShow && ADSDK_Init && null != mPlayerActivity && isBannerShow) {
            MaxAdManager.banner.stopAutoFresh(mPlayerActivity);
        }
    }

    /**
     * Adds the country code and, within the first week, the install age to keywordsList. On Max,
     * these are sent merged with the server keywords into a new list, so keywordsList itself keeps
     * only local keywords. On other platforms, it only reloads the stored country code.
     */
    public void setKeyWords() {

        int diffDay = DateTimeUtils.getCurrentDaySinceInstall();

        if (StringUtils.contentEquals("max", platformType)) {
            countryCode = MaxAdManager.getCountryCode(mPlayerActivity);

            if (StringUtils.isNotEmpty(countryCode)) {
                keywordsList.add("countryCode:" + countryCode);
            }

            // An install age below 7 days is tagged: day 3 gives installTime:3, while new-install
            // mode always tags installTime:0.
            if (diffDay < 7) {
                if (DeviceHelper.isNewInstallMode()) {
                    keywordsList.add("installTime:0");
                } else {
                    keywordsList.add("installTime:" + diffDay);
                }
            }

            // Nothing is sent when no local keyword was added, even if server keywords exist.
            if (keywordsList.size() > 0) {
                if (keywordsListWeb != null && keywordsListWeb.size() > 0) {
                    ArrayList<String> newKeyWordsList = (ArrayList<String>) keywordsList.clone();
                    newKeyWordsList.addAll(keywordsListWeb);
                    MaxAdManager.setKeywords(mPlayerActivity, newKeyWordsList);
                } else {
                    MaxAdManager.setKeywords(mPlayerActivity, keywordsList);
                    new StringBuilder().append("info = -------keywords--").append(keywordsList.toString()).toString();
                }

            }

        } else {
            countryCode = PrefsStore.getInstance().getString2("countryCode", "");

        }
    }

    /**
     * Reports the running status only when it differs from "normal".
     */
    public void setRunningStatus() {
        if (!StringUtils.contentEquals("normal", running_status)) {
            EventParams eventParams = new EventParams();
            eventParams.putString("s_stage", running_status);
            GlDataManager.thinking.eventTracking("s_check_config", eventParams.build());
        }
    }

    /**
     * Collects user properties for the analytics profile and leaves out default values. Keywords
     * are included only when present, s_uid_af unless it is "n", groupings unless "normal" or 0,
     * and device properties unless empty. CPU details are always included, and a JSON error drops
     * the whole update.
     */
    public void setUserSet() {
        try {
            JSONObject jsonObject = new JSONObject();
            //关键字记录
            if (!keywordsList.isEmpty()) {
                jsonObject.put("s_ad_keywords", keywordsList.toString());
            }
            jsonObject.put("s_optimize_userwaynum", s_optimize_userwaynum);
            if (!UnityPlayerActivity.s_uid_af.equals("n")) {
                jsonObject.put("s_uid_af", UnityPlayerActivity.s_uid_af);
            }
            if (!StringUtils.contentEquals(adwaynum, "normal")) {
                jsonObject.put("s_ad_adwaynum", adwaynum);
            }
            if (sdkwaynum != 0) {
                jsonObject.put("s_ad_sdkwaynum", sdkwaynum);
            }
            if (aqwaynum != 0) {
                jsonObject.put("s_ad_aqwaynum", aqwaynum);
            }
            if (StringUtils.isNotEmpty(s_device_properties)) {
                jsonObject.put("s_device_properties",s_device_properties);
            }
            EventParams eventParams = new EventParams();
            eventParams.putString("cpuModel", DeviceUtils.getCpuName());
            eventParams.putInt("cpuNum",DeviceHelper.getCpuCount());
            eventParams.putString("cpuAbi", Arrays.toString(Build.SUPPORTED_ABIS));
            eventParams.putString("hardware",Build.HARDWARE);
            jsonObject.put("s_cpu_params_list", eventParams.build());

            GlDataManager.thinking.user_set(jsonObject);
        } catch (JSONException e) {
        }
    }

    /**
     * Marks a banner request as pending before checking readiness, so a call made before
     * initialisation is replayed by doTaskFromUnity. Once the SDK is ready it shows the banner and
     * passes each loaded banner to the kill guard; other banner events are ignored.
     */
    public void showBanner() {
        isCallShowBannerFromUnity.compareAndSet(false, true);//从unity第一次调用showBanner，执行修改成功
        if (isADShow && ADSDK_Init && null != mPlayerActivity && isBannerShow) {
            bannerShowed = true;
            bannerReadyShow = true;
            MaxAdManager.banner.show(mPlayerActivity, new BannerCallback() {

                @Override
                public void onAdLoaded(AdInfo info) {
                    AdKillGuard.getInstance().requestFpsThenReport(info);

                }

                @Override
                public void onAdDisplayFailed(AdInfo info, String errorMsg) {
                }

                @Override
                public void onAdClicked(AdInfo info) {
                }


                @Override
                public void onAdExpanded(AdInfo info) {
                }

                @Override
                public void onAdCollapsed(AdInfo info) {
                }


                @Override
                public void onAdLoadFailed(String adUnitId, String errorMsg) {


                }
            });

        }
    }


    /**
     * Hides through the banner SDK, unlike InVisibleBanner, which only changes view visibility and
     * stops refresh.
     */
    public void hiddenBanner() {
        if (isADShow && ADSDK_Init && null != mPlayerActivity && isBannerShow) {
            bannerReadyShow = false;
            MaxAdManager.banner.hide(mPlayerActivity);
        }
    }

    /**
     * Restores a banner hidden by InVisibleBanner: on the UI thread, a GONE banner is made visible
     * and auto refresh restarts. The flag is cleared right away, before the UI work runs.
     */
    public void VisibleBanner() {
        if (isADShow && ADSDK_Init && null != mPlayerActivity && isBannerShow) {
            if (isVisibleBanner) {
                mPlayerActivity.runOnUiThread(() -> {
                    if (MaxAdManager.banner.getVisibility() == View.GONE) {
                        //显示widget
                        MaxAdManager.banner.setVisibility(View.VISIBLE);
                        if (mPlayerActivity != null) {
                            MaxAdManager.banner.startAutoFresh(mPlayerActivity);
                        }
                    }

                });
                isVisibleBanner = false;
                bannerReadyShow = true;
            }
        }
    }

    /**
     * Marks the banner as hidden by visibility. On the UI thread it then sets a visible banner to
     * GONE and always stops auto refresh.
     */
    public void InVisibleBanner() {
        if (isADShow && ADSDK_Init && null != mPlayerActivity && isBannerShow) {
            isVisibleBanner = true;
            bannerReadyShow = false;
            mPlayerActivity.runOnUiThread(() -> {

                new StringBuilder().append("closeBanner-------close--").append(MaxAdManager.banner.getVisibility()).toString();
                if (MaxAdManager.banner.getVisibility() == View.VISIBLE) {
                    //隐藏widget
                    MaxAdManager.banner.setVisibility(View.GONE);
                }
                if (mPlayerActivity != null) {
                    MaxAdManager.banner.stopAutoFresh(mPlayerActivity);
                }

            });

        }
    }


    /**
     * Marks a load request as pending, then loads by route. "each" goes through AdTypeRouter. Max
     * runs one of four DeviceHelper modes on TaskExecutor: parallel, bidding-first, two-then-one,
     * or plain. AdMob does a single load on the UI thread plus the extra ids for normal users.
     * Each success tells the game an interstitial is loaded.
     */
    public void loadInsert() {
        isCallLoadInterFromUnity.compareAndSet(false, true);//从unity第一次调用loadInsert，执行修改成功
        if (isADShow && ADSDK_Init) {
            if (StringUtils.isNotEmpty(abtest) && "each".equals(abtest)){
                AdTypeRouter.getInstance().loadInterstitial(new InterstitialLoadListener() {
                    @Override
                    public void onInterstitialLoadFail(String adUnitId, String errorMsg) {

                    }

                    @Override
                    public void onInterstitialLoadSuccess(AdInfo info) {
                        SDKBridge.InterAdLoaded("onInterstitialLoadSuccess");
                    }
                });

            } else {

                if ("max".equals(platformType)) {
                    TaskExecutor.getInstance().execute(() -> {
                        // Parallel mode adds the bidding loader only until a bidding load has
                        // succeeded.
                        if (DeviceHelper.isParallelInsertLoad()) {
                            if (isFirstLoadInsert) {
                                loadParallelInsertTwo();
                                loadParallelInsert();
                                loadParallelInsertOne();
                            } else {
                                loadParallelInsertOne();
                                loadParallelInsert();
                            }
                        } else if (DeviceHelper.isBiddingFirstInsert() && isFirstLoadInsert) {
                            // Bidding-first applies only until the first bidding success. A
                            // failure falls back to interstitialLoad only when a load-more mode is
                            // set; a success also starts interstitialLoad.
                            MaxAdManager.interstitial.loadBidding(mPlayerActivity, new InterstitialLoadListener() {
                                @Override
                                public void onInterstitialLoadFail(String adUnitId, String errorMsg) {
                                    if (DeviceHelper.isLoadMoreAtOnce() || DeviceHelper.isLoadMoreOnFail()) {
                                        interstitialLoad();
                                    }
                                }

                                @Override
                                public void onInterstitialLoadSuccess(AdInfo ad) {
                                    isFirstLoadInsert = false;
                                    SDKBridge.InterAdLoaded("onInterstitialLoadSuccess");
                                    interstitialLoad();
                                }
                            });
                        } else if (DeviceHelper.isLoadTwoThenOne()) {
                            loadTwoAtSameThenOne();
                        } else {
                            interstitialLoad();
                        }
                    });

                } else if ("admob".equals(platformType)) {
                    mPlayerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MaxAdManager.interstitial.loadOne(mPlayerActivity, new InterstitialLoadListener() {
                                @Override
                                public void onInterstitialLoadFail(String adUnitId, String errorMsg) {
                                }

                                @Override
                                public void onInterstitialLoadSuccess(AdInfo ad) {
                                    SDKBridge.InterAdLoaded("onInterstitialLoadSuccess");
                                }
                            });
                            // With load-one-once set, the static flag is cleared on the first
                            // call, so later calls skip loadMore. Without it, loadMore runs on
                            // every call for normal users.
                            if (StringUtils.contentEquals(s_optimize_userwaynum, "normal") && isNeedLoadOneInsert) {
                                if (DeviceHelper.isLoadOneInsertOnce()) {
                                    isNeedLoadOneInsert = false;
                                }
                                MaxAdManager.interstitial.loadMore(mPlayerActivity, new InterstitialLoadListener() {
                                    @Override
                                    public void onInterstitialLoadFail(String adUnitId, String errorMsg) {
                                    }

                                    @Override
                                    public void onInterstitialLoadSuccess(AdInfo ad) {
                                        SDKBridge.InterAdLoaded("onInterstitialLoadSuccess");
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Like loadInsert, but it also requires isRewardShow and starts MemoryMonitor before loading.
     * Max modes are bidding-first then single-id, parallel bidding and single-id, two-after-first
     * (single until the first multi show succeeds, then both), or single-id only. AdMob loads a
     * single ad on the UI thread and adds bidding for normal users, unless a single AdMob reward
     * is configured.
     */
    public void loadReward() {
        isCallLoadRVFromUnity.compareAndSet(false, true);//从unity第一次调用loadReward，执行修改成功
        if (isADShow && isRewardShow && ADSDK_Init) {
            MemoryMonitor.getInstance().start(mPlayerActivity);
            if (StringUtils.isNotEmpty(abtest) && "each".equals(abtest)){
                AdTypeRouter.getInstance().loadReward(new RewardLoadListener() {
                    @Override
                    public void onRewardLoadFail(String adUnitId, String errorMsg) {

                    }

                    @Override
                    public void onRewardLoadSuccess(AdInfo info) {
                        SDKBridge.RewardAdLoaded("rewardCallback");
                    }
                });
            } else {

                if ("max".equals(platformType)) {
                    TaskExecutor.getInstance().execute(() -> {
                        if (DeviceHelper.isBiddingFirstReward()) {
                            MaxAdManager.reward.loadBidding(mPlayerActivity, new RewardLoadListener() {
                                @Override
                                public void onRewardLoadFail(String adUnitId, String errorMsg) {
                                    // Either load-more flag makes a bidding failure fall back to
                                    // the single-id load; with neither flag, nothing follows the
                                    // failure.
                                    if (DeviceHelper.isLoadMoreAtOnce()) {
                                        SDKManager.this.rewardAdLoad();
                                    } else {
                                        if (DeviceHelper.isLoadMoreOnFail()) {
                                            SDKManager.this.rewardAdLoad();
                                        }
                                    }

                                }

                                @Override
                                public void onRewardLoadSuccess(AdInfo ad) {
                                    SDKBridge.RewardAdLoaded("rewardCallback");
                                    // A bidding success also triggers a single-id load.
                                    rewardAdLoad();
                                }
                            });
                        } else if (DeviceHelper.isParallelRewardLoad()) {
                            rewardAdLoadTwo();
                            rewardAdLoad();
                        } else if (DeviceHelper.isRewardTwoAfterFirst()) {
                            if (isRewardFirstLoad) {
                                rewardAdLoad();
                            } else {
                                rewardAdLoad();
                                rewardAdLoadTwo();
                            }
                        } else {
                            rewardAdLoad();
                        }
                    });

                } else if ("admob".equals(platformType)) {
                    mPlayerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MaxAdManager.reward.loadOne(mPlayerActivity, new RewardLoadListener() {
                                @Override
                                public void onRewardLoadFail(String adUnitId, String errorMsg) {
                                }

                                @Override
                                public void onRewardLoadSuccess(AdInfo info) {
                                    new StringBuilder().append("reward ad load success, adsource:").append(info.networkName).toString();
                                    SDKBridge.RewardAdLoaded("rewardCallback");
                                }
                            });

                            if (StringUtils.contentEquals(s_optimize_userwaynum, "normal") && !DeviceHelper.isSingleAdmobReward()) {
                                MaxAdManager.reward.loadBidding(mPlayerActivity, new RewardLoadListener() {
                                    @Override
                                    public void onRewardLoadFail(String adUnitId, String errorMsg) {
                                    }

                                    @Override
                                    public void onRewardLoadSuccess(AdInfo info) {
                                        new StringBuilder().append("reward ad load success, adsource:").append(info.networkName).toString();
                                        SDKBridge.RewardAdLoaded("rewardCallback");
                                    }
                                });
                            }

                        }
                    });

                }
            }
        }
    }

    /**
     * Shows an interstitial for the scene after notifying the kill guard. Every route answers the
     * game through InterAdClose with result "0", on both close and show error; a success
     * increments the persisted inter_times. Max uses showMulti when more than one id is
     * configured, and AdMob uses showMulti for normal users, matching loadInsert's extra loads.
     * When ads are off or not ready, the game gets an immediate close.
     */
    public void showInsert(String sceneId) {
        if (isADShow && ADSDK_Init) {
            AdKillGuard.getInstance().onPreInterstitialShow();
            /**
             * 分广告类型判断
             */
            if (StringUtils.isNotEmpty(abtest) && "each".equals(abtest)){
                AdTypeRouter.getInstance().showInterstitial(sceneId, new AdListener2() {
                    @Override
                    public void onInterstitialAdShowError(AdInfo ad, String errorMsg) {
                        SDKBridge.InterAdClose(new EventParams().putString("custom", "")
                                .putString("result", "0")
                                .putString("timetamp", String.valueOf(System.currentTimeMillis()))
                                .putString("s_ad_sceneid", sceneId).build().toString());
                        TaskExecutor.getInstance().execute(() -> {
                            GlDataManager.thinking.eventTracking("ads_video_state",
                                    new EventParams().putString("name", "ads_video_state")
                                            .putString("state", "fail")
                                            .putString("time", String.valueOf(System.currentTimeMillis())).build());
                        });
                        AdKillGuard.getInstance().onAdShowFailed();
                        new StringBuilder().append("onInterstitialAdShowError errorMsg:").append(errorMsg).append("adUnitId:").append(ad.adUnitId).toString();
                    }

                    @Override
                    public void onInterstitialAdShowSuccess(AdInfo ad) {
                        // The Bugsnag context names the platform and network, such as max_insert_
                        // followed by the network name, and switches to insert_closed on close.
                        String adFlag = platformType + "_insert_" + ad.networkName;
                        if (mPlayerActivity != null) {
                            mPlayerActivity.bugSnagSetContext(adFlag);
                        }
                        // Increments the stored count first and passes the new total to
                        // PrefsStore, so a stored 4 becomes 5 and survives restarts.
                        int showTimes = PrefsStore.getInstance().getInt("inter_times", 0) + 1;
                        PrefsStore.getInstance().setInterShowTimes(showTimes);
                        PrefsStore.getInstance().putInt("inter_times", showTimes);
                        AdKillGuard.getInstance().onAdShowStart(ad);
                        new StringBuilder().append("onInterstitialAdShowSuccess adUnitId:").append(ad.adUnitId).toString();
                    }

                    @Override
                    public void onInterstitialAdClosed(AdInfo ad) {
                        if (mPlayerActivity != null) {
                            mPlayerActivity.bugSnagSetContext("insert_closed");
                        }
                        SDKBridge.InterAdClose(new EventParams().putString("custom", "")
                                .putString("result", "0")
                                .putString("s_ad_sceneid", sceneId)
                                .putString("timetamp", String.valueOf(System.currentTimeMillis())).build().toString());
                        TaskExecutor.getInstance().execute(() -> {
                            GlDataManager.thinking.eventTracking("ads_video_state",
                                    new EventParams().putString("name", "ads_video_state")
                                            .putString("state", "success")
                                            .putString("time", String.valueOf(System.currentTimeMillis())).build());
                        });
                        UnityPlayerActivity.sendAdNoClose("insert_closed");
                        AdKillGuard.getInstance().onAdClosed();
                        new StringBuilder().append("onInterstitialAdClosed adUnitId:").append(ad.adUnitId).toString();
                    }

                    @Override
                    public void onInterstitialAdClicked(AdInfo ad) {
                        AdKillGuard.getInstance().onAdClicked(ad);
                        new StringBuilder().append("onInterstitialAdClicked adUnitId:").append(ad.adUnitId).toString();

                    }
                });

            } else {

                if ("max".equals(platformType)) {

                    // The choice of multi-id path uses the current maxInterstitialId, which may
                    // hold server ids or local ids set in AdInit.
                    if (getAdUnitIdCountFormMulti(maxInterstitialId) > 1) {
                        MaxAdManager.interstitial.showMulti(sceneId, mPlayerActivity, new AdListener2() {
                            @Override
                            public void onInterstitialAdClicked(AdInfo ad) {
                                AdKillGuard.getInstance().onAdClicked(ad);
                            }

                            @Override
                            public void onInterstitialAdClosed(AdInfo ad) {
                                if (mPlayerActivity != null) {
                                    mPlayerActivity.bugSnagSetContext("insert_closed");
                                }
                                SDKBridge.InterAdClose(new EventParams().putString("custom", "")
                                        .putString("result", "0")
                                        .putString("s_ad_sceneid", sceneId)
                                        .putString("timetamp", String.valueOf(System.currentTimeMillis())).build().toString());
                                TaskExecutor.getInstance().execute(() -> {
                                    GlDataManager.thinking.eventTracking("ads_video_state",
                                            new EventParams().putString("name", "ads_video_state")
                                                    .putString("state", "success")
                                                    .putString("time", String.valueOf(System.currentTimeMillis())).build());
                                });
                                UnityPlayerActivity.sendAdNoClose("insert_closed");

                                AdKillGuard.getInstance().onAdClosed();
                            }

                            @Override
                            public void onInterstitialAdShowError(AdInfo ad, String errorMsg) {
                                SDKBridge.InterAdClose(new EventParams().putString("custom", "")
                                        .putString("result", "0")
                                        .putString("timetamp", String.valueOf(System.currentTimeMillis()))
                                        .putString("s_ad_sceneid", sceneId).build().toString());
                                TaskExecutor.getInstance().execute(() -> {
                                    GlDataManager.thinking.eventTracking("ads_video_state",
                                            new EventParams().putString("name", "ads_video_state")
                                                    .putString("state", "fail")
                                                    .putString("time", String.valueOf(System.currentTimeMillis())).build());
                                });
                                AdKillGuard.getInstance().onAdShowFailed();
                            }

                            @Override
                            public void onInterstitialAdShowSuccess(AdInfo ad) {
                                String adFlag = platformType + "_insert_" + ad.networkName;
                                if (mPlayerActivity != null) {
                                    mPlayerActivity.bugSnagSetContext(adFlag);
                                }
                                int showTimes = PrefsStore.getInstance().getInt("inter_times", 0) + 1;
                                PrefsStore.getInstance().setInterShowTimes(showTimes);
                                PrefsStore.getInstance().putInt("inter_times", showTimes);
                                AdKillGuard.getInstance().onAdShowStart(ad);
                            }
                        });
                    } else {
                        MaxAdManager.interstitial.show(sceneId, mPlayerActivity, new AdListener2() {
                            @Override
                            public void onInterstitialAdClicked(AdInfo ad) {
                                AdKillGuard.getInstance().onAdClicked(ad);
                            }

                            @Override
                            public void onInterstitialAdClosed(AdInfo ad) {
                                if (mPlayerActivity != null) {
                                    mPlayerActivity.bugSnagSetContext("insert_closed");
                                }
                                SDKBridge.InterAdClose(new EventParams().putString("custom", "")
                                        .putString("result", "0")
                                        .putString("s_ad_sceneid", sceneId)
                                        .putString("timetamp", String.valueOf(System.currentTimeMillis())).build().toString());
                                TaskExecutor.getInstance().execute(() -> {
                                    GlDataManager.thinking.eventTracking("ads_video_state",
                                            new EventParams().putString("name", "ads_video_state")
                                                    .putString("state", "success")
                                                    .putString("time", String.valueOf(System.currentTimeMillis())).build());
                                });
                                UnityPlayerActivity.sendAdNoClose("insert_closed");

                                AdKillGuard.getInstance().onAdClosed();
                            }

                            @Override
                            public void onInterstitialAdShowError(AdInfo ad, String errorMsg) {
                                SDKBridge.InterAdClose(new EventParams().putString("custom", "")
                                        .putString("result", "0")
                                        .putString("timetamp", String.valueOf(System.currentTimeMillis()))
                                        .putString("s_ad_sceneid", sceneId).build().toString());
                                TaskExecutor.getInstance().execute(() -> {
                                    GlDataManager.thinking.eventTracking("ads_video_state",
                                            new EventParams().putString("name", "ads_video_state")
                                                    .putString("state", "fail")
                                                    .putString("time", String.valueOf(System.currentTimeMillis())).build());
                                });
                                AdKillGuard.getInstance().onAdShowFailed();
                            }

                            @Override
                            public void onInterstitialAdShowSuccess(AdInfo ad) {
                                String adFlag = platformType + "_insert_" + ad.networkName;
                                if (mPlayerActivity != null) {
                                    mPlayerActivity.bugSnagSetContext(adFlag);
                                }
                                int showTimes = PrefsStore.getInstance().getInt("inter_times", 0) + 1;
                                PrefsStore.getInstance().setInterShowTimes(showTimes);
                                PrefsStore.getInstance().putInt("inter_times", showTimes);
                                AdKillGuard.getInstance().onAdShowStart(ad);

                            }
                        });
                    }
                } else if ("admob".equals(platformType)) {
                    if (StringUtils.contentEquals(s_optimize_userwaynum, "normal")) {
                        MaxAdManager.interstitial.showMulti(sceneId, mPlayerActivity, new AdListener2() {
                            @Override
                            public void onInterstitialAdClicked(AdInfo ad) {
                                AdKillGuard.getInstance().onAdClicked(ad);
                            }

                            @Override
                            public void onInterstitialAdClosed(AdInfo ad) {
                                if (mPlayerActivity != null) {
                                    mPlayerActivity.bugSnagSetContext("insert_closed");
                                }
                                SDKBridge.InterAdClose(new EventParams().putString("custom", "")
                                        .putString("result", "0")
                                        .putString("s_ad_sceneid", sceneId)
                                        .putString("timetamp", String.valueOf(System.currentTimeMillis())).build().toString());
                                TaskExecutor.getInstance().execute(() -> {
                                    GlDataManager.thinking.eventTracking("ads_video_state",
                                            new EventParams().putString("name", "ads_video_state")
                                                    .putString("state", "success")
                                                    .putString("time", String.valueOf(System.currentTimeMillis())).build());
                                });
                                UnityPlayerActivity.sendAdNoClose("insert_closed");

                                AdKillGuard.getInstance().onAdClosed();
                            }

                            @Override
                            public void onInterstitialAdShowError(AdInfo ad, String errorMsg) {
                                SDKBridge.InterAdClose(new EventParams().putString("custom", "")
                                        .putString("result", "0")
                                        .putString("timetamp", String.valueOf(System.currentTimeMillis()))
                                        .putString("s_ad_sceneid", sceneId).build().toString());
                                TaskExecutor.getInstance().execute(() -> {
                                    GlDataManager.thinking.eventTracking("ads_video_state",
                                            new EventParams().putString("name", "ads_video_state")
                                                    .putString("state", "fail")
                                                    .putString("time", String.valueOf(System.currentTimeMillis())).build());
                                });
                                AdKillGuard.getInstance().onAdShowFailed();
                            }

                            @Override
                            public void onInterstitialAdShowSuccess(AdInfo ad) {
                                String adFlag = platformType + "_insert_" + ad.networkName;
                                if (mPlayerActivity != null) {
                                    mPlayerActivity.bugSnagSetContext(adFlag);
                                }
                                int showTimes = PrefsStore.getInstance().getInt("inter_times", 0) + 1;
                                PrefsStore.getInstance().setInterShowTimes(showTimes);
                                PrefsStore.getInstance().putInt("inter_times", showTimes);
                                AdKillGuard.getInstance().onAdShowStart(ad);

                            }
                        });
                    } else {
                        MaxAdManager.interstitial.show(sceneId, mPlayerActivity, new AdListener2() {
                            @Override
                            public void onInterstitialAdClicked(AdInfo ad) {
                                AdKillGuard.getInstance().onAdClicked(ad);
                            }

                            @Override
                            public void onInterstitialAdClosed(AdInfo ad) {
                                if (mPlayerActivity != null) {
                                    mPlayerActivity.bugSnagSetContext("insert_closed");
                                }
                                SDKBridge.InterAdClose(new EventParams().putString("custom", "")
                                        .putString("result", "0")
                                        .putString("s_ad_sceneid", sceneId)
                                        .putString("timetamp", String.valueOf(System.currentTimeMillis())).build().toString());
                                TaskExecutor.getInstance().execute(() -> {
                                    GlDataManager.thinking.eventTracking("ads_video_state",
                                            new EventParams().putString("name", "ads_video_state")
                                                    .putString("state", "success")
                                                    .putString("time", String.valueOf(System.currentTimeMillis())).build());
                                });
                                UnityPlayerActivity.sendAdNoClose("insert_closed");

                                AdKillGuard.getInstance().onAdClosed();
                            }

                            @Override
                            public void onInterstitialAdShowError(AdInfo ad, String errorMsg) {
                                SDKBridge.InterAdClose(new EventParams().putString("custom", "")
                                        .putString("result", "0")
                                        .putString("timetamp", String.valueOf(System.currentTimeMillis()))
                                        .putString("s_ad_sceneid", sceneId).build().toString());
                                TaskExecutor.getInstance().execute(() -> {
                                    GlDataManager.thinking.eventTracking("ads_video_state",
                                            new EventParams().putString("name", "ads_video_state")
                                                    .putString("state", "fail")
                                                    .putString("time", String.valueOf(System.currentTimeMillis())).build());
                                });
                                AdKillGuard.getInstance().onAdShowFailed();
                            }

                            @Override
                            public void onInterstitialAdShowSuccess(AdInfo ad) {
                                String adFlag = platformType + "_insert_" + ad.networkName;
                                if (mPlayerActivity != null) {
                                    mPlayerActivity.bugSnagSetContext(adFlag);
                                }
                                int showTimes = PrefsStore.getInstance().getInt("inter_times", 0) + 1;
                                PrefsStore.getInstance().setInterShowTimes(showTimes);
                                PrefsStore.getInstance().putInt("inter_times", showTimes);
                                AdKillGuard.getInstance().onAdShowStart(ad);
                            }
                        });
                    }
                }
            }
        } else {
            // Immediate close so the game does not wait; here the scene id travels in the custom
            // field instead of s_ad_sceneid.
            SDKBridge.InterAdClose(new EventParams().putString("custom", sceneId)
                    .putString("result", "0")
                    .putString("timetamp", String.valueOf(System.currentTimeMillis())).build().toString());
        }

    }


    /**
     * Shows a rewarded ad with the same routing as showInsert. It reports RewardAdPlay on success
     * and passes the closing result flag through RewardAdClose; a show error reports result
     * "false". On the AdMob route, only normal users get a show call. When ads are not ready, the
     * game gets an immediate close.
     */
    public void showReward(String sceneId, String custom) {
        if (isADShow && isRewardShow && ADSDK_Init) {
            AdKillGuard.getInstance().onPreRewardShow();
            if (StringUtils.isNotEmpty(abtest) && "each".equals(abtest)){
                AdTypeRouter.getInstance().showReward(sceneId, custom, new RewardAdListener() {
                    @Override
                    public void onRewardAdShowSuccess(AdInfo info) {
                        // This route builds the context from info.platform rather than
                        // platformType.
                        String adFlag = info.platform + "_reward_" + info.networkName;
                        if (mPlayerActivity != null) {
                            mPlayerActivity.bugSnagSetContext(adFlag);
                        }

                        SDKBridge.RewardAdPlay("rewardShowSuccess");
                        int showTimes = PrefsStore.getInstance().getInt("reward_times", 0) + 1;
                        PrefsStore.getInstance().setRewardShowTimes(showTimes);
                        PrefsStore.getInstance().putInt("reward_times", showTimes);

                        AdKillGuard.getInstance().onAdShowStart(info);
                        new StringBuilder().append("onRewardAdShowSuccess adUnitId:").append(info.adUnitId).toString();
                    }

                    @Override
                    public void onRewardAdShowError(AdInfo info, String errorMsg) {

                        SDKBridge.RewardAdClose(new EventParams().putString("custom", custom)
                                .putString("result", "false")
                                .putLong("timetamp", System.currentTimeMillis())
                                .putString("s_ad_sceneid", sceneId).build().toString());
                        AdKillGuard.getInstance().onAdShowFailed();
                        new StringBuilder().append("onRewardAdShowError errorMsg:").append(errorMsg).append("adUnitId:").append(info.adUnitId).toString();
                    }

                    @Override
                    public void onRewardAdClicked(AdInfo info) {
                        AdKillGuard.getInstance().onAdClicked(info);
                        new StringBuilder().append("onRewardAdClicked adUnitId:").append(info.adUnitId).toString();

                    }

                    @Override
                    public void onRewardAdClosed(AdInfo info, Boolean result) {
                        if (mPlayerActivity != null) {
                            mPlayerActivity.bugSnagSetContext("reward_closed");
                        }
                        SDKBridge.RewardAdClose(new EventParams().putString("result", result.toString())
                                .putString("custom", custom)
                                .putLong("timetamp", System.currentTimeMillis())
                                .putString("s_ad_sceneid", sceneId).build().toString());
                        UnityPlayerActivity.sendAdNoClose("reward_closed");
                        AdKillGuard.getInstance().onAdClosed();
                        new StringBuilder().append("onRewardAdClosed adUnitId:").append(info.adUnitId).toString();
                    }
                });

            } else {

                if ("max".equals(platformType)) {
                    if (getAdUnitIdCountFormMulti(maxRewardId) > 1) {
                        MaxAdManager.reward.showMulti(sceneId, mPlayerActivity, new RewardAdListener() {
                            @Override
                            public void onRewardAdShowSuccess(AdInfo info) {
                                String adFlag = platformType + "_reward_" + info.networkName;
                                if (mPlayerActivity != null) {
                                    mPlayerActivity.bugSnagSetContext(adFlag);
                                }

                                SDKBridge.RewardAdPlay("rewardShowSuccess");
                                int showTimes = PrefsStore.getInstance().getInt("reward_times", 0) + 1;
                                PrefsStore.getInstance().setRewardShowTimes(showTimes);
                                PrefsStore.getInstance().putInt("reward_times", showTimes);
                                // Only this multi-id Max path clears isRewardFirstLoad, which
                                // enables the second loader in loadReward's two-after-first mode.
                                isRewardFirstLoad = false;

                                AdKillGuard.getInstance().onAdShowStart(info);
                            }

                            @Override
                            public void onRewardAdShowError(AdInfo info, String errorMsg) {

                                SDKBridge.RewardAdClose(new EventParams().putString("custom", custom)
                                        .putString("result", "false")
                                        .putLong("timetamp", System.currentTimeMillis())
                                        .putString("s_ad_sceneid", sceneId).build().toString());
                                AdKillGuard.getInstance().onAdShowFailed();
                            }

                            @Override
                            public void onRewardAdClicked(AdInfo info) {
                                AdKillGuard.getInstance().onAdClicked(info);

                            }

                            @Override
                            public void onRewardAdClosed(AdInfo info, Boolean result) {

                                if (mPlayerActivity != null) {
                                    mPlayerActivity.bugSnagSetContext("reward_closed");
                                }
                                SDKBridge.RewardAdClose(new EventParams().putString("result", result.toString())
                                        .putString("custom", custom)
                                        .putLong("timetamp", System.currentTimeMillis())
                                        .putString("s_ad_sceneid", sceneId).build().toString());
                                UnityPlayerActivity.sendAdNoClose("reward_closed");

                                AdKillGuard.getInstance().onAdClosed();
                            }
                        });
                    } else {
                        MaxAdManager.reward.show(sceneId, mPlayerActivity, new RewardAdListener() {
                            @Override
                            public void onRewardAdShowSuccess(AdInfo info) {
                                String adFlag = platformType + "_reward_" + info.networkName;
                                if (mPlayerActivity != null) {
                                    mPlayerActivity.bugSnagSetContext(adFlag);
                                }

                                SDKBridge.RewardAdPlay("rewardShowSuccess");
                                int showTimes = PrefsStore.getInstance().getInt("reward_times", 0) + 1;
                                PrefsStore.getInstance().setRewardShowTimes(showTimes);
                                PrefsStore.getInstance().putInt("reward_times", showTimes);

                                AdKillGuard.getInstance().onAdShowStart(info);
                            }

                            @Override
                            public void onRewardAdShowError(AdInfo info, String errorMsg) {

                                SDKBridge.RewardAdClose(new EventParams().putString("custom", custom)
                                        .putString("result", "false")
                                        .putLong("timetamp", System.currentTimeMillis())
                                        .putString("s_ad_sceneid", sceneId).build().toString());
                                AdKillGuard.getInstance().onAdShowFailed();
                            }

                            @Override
                            public void onRewardAdClicked(AdInfo info) {

                                AdKillGuard.getInstance().onAdClicked(info);

                            }

                            @Override
                            public void onRewardAdClosed(AdInfo info, Boolean result) {

                                if (mPlayerActivity != null) {
                                    mPlayerActivity.bugSnagSetContext("reward_closed");
                                }
                                SDKBridge.RewardAdClose(new EventParams().putString("result", result.toString())
                                        .putString("custom", custom)
                                        .putLong("timetamp", System.currentTimeMillis())
                                        .putString("s_ad_sceneid", sceneId).build().toString());
                                UnityPlayerActivity.sendAdNoClose("reward_closed");

                                AdKillGuard.getInstance().onAdClosed();

                            }
                        });
                    }

                } else if ("admob".equals(platformType) && StringUtils.contentEquals(s_optimize_userwaynum, "normal")) {
                    // Reached only for AdMob normal users, the same users who get the extra
                    // bidding load in loadReward.
                    MaxAdManager.reward.showMulti(sceneId, mPlayerActivity, new RewardAdListener() {
                        @Override
                        public void onRewardAdShowSuccess(AdInfo info) {
                            String adFlag = platformType + "_reward_" + info.networkName;
                            if (mPlayerActivity != null) {
                                mPlayerActivity.bugSnagSetContext(adFlag);
                            }

                            SDKBridge.RewardAdPlay("rewardShowSuccess");
                            int showTimes = PrefsStore.getInstance().getInt("reward_times", 0) + 1;
                            PrefsStore.getInstance().setRewardShowTimes(showTimes);
                            PrefsStore.getInstance().putInt("reward_times", showTimes);

                            AdKillGuard.getInstance().onAdShowStart(info);
                        }

                        @Override
                        public void onRewardAdShowError(AdInfo info, String errorMsg) {
                            SDKBridge.RewardAdClose(new EventParams().putString("custom", custom)
                                    .putString("result", "false")
                                    .putLong("timetamp", System.currentTimeMillis())
                                    .putString("s_ad_sceneid", sceneId).build().toString());
                            AdKillGuard.getInstance().onAdShowFailed();
                        }

                        @Override
                        public void onRewardAdClicked(AdInfo info) {
                            new StringBuilder().append("reward ad clicked, adsource:").append(info.networkName).toString();
                            AdKillGuard.getInstance().onAdClicked(info);

                        }

                        @Override
                        public void onRewardAdClosed(AdInfo info, Boolean result) {
                            if (mPlayerActivity != null) {
                                mPlayerActivity.bugSnagSetContext("reward_closed");
                            }
                            SDKBridge.RewardAdClose(new EventParams().putString("result", result.toString())
                                    .putString("custom", custom)
                                    .putLong("timetamp", System.currentTimeMillis())
                                    .putString("s_ad_sceneid", sceneId).build().toString());
                            UnityPlayerActivity.sendAdNoClose("reward_closed");

                            AdKillGuard.getInstance().onAdClosed();

                            // 按abtest重置激励广告id
                            if (StringUtils.contentEquals(abtest, "bx4402") || StringUtils.contentEquals(abtest, "bx4202")) {
                                // After the close, the rewarded id is reset to the test's fixed
                                // unit if the unit just shown differs, so the next load uses that
                                // unit.
                                if (!"ca-app-pub-0000000000000000/0000000015".equals(info.adUnitId)) {
                                    MaxAdManager.resetRewardId("ca-app-pub-0000000000000000/0000000015");
                                }
                            } else {
                                if (StringUtils.contentEquals(abtest, "bx4603")) {
                                    if (!"ca-app-pub-0000000000000000/0000000016".equals(info.adUnitId)) {
                                        MaxAdManager.resetRewardId("ca-app-pub-0000000000000000/0000000016");
                                    }
                                } else if (StringUtils.contentEquals(abtest, "bx4604")) {
                                    if (!"ca-app-pub-0000000000000000/0000000017".equals(info.adUnitId)) {
                                        MaxAdManager.resetRewardId("ca-app-pub-0000000000000000/0000000017");
                                    }
                                }
                            }

                        }
                    });

                }

            }
        } else {
            // putIf supplies result "true" when ads or rewarded ads are switched off, so the game
            // can grant the reward without a video. When both are on but the SDK is not ready,
            // only "false" is written.
            SDKBridge.RewardAdClose(new EventParams().putString("custom", custom)
                    .putString("result", "false")
                    .putIf(!(isADShow && isRewardShow), "result", "true")
                    .putLong("timetamp", System.currentTimeMillis())
                    .putString("s_ad_sceneid", sceneId).build().toString());
        }
    }


    /**
     * Sends the whole task to the background rather than finishing the activity.
     */
    public void moveTaskToBack() {
        mPlayerActivity.moveTaskToBack(true);
    }

    /**
     * Callback whose toGame runs first in init, before any SDK work.
     */
    public interface SDKListener {
        void toGame();
    }

    public void onPause() {

    }

    public void onResume() {

    }

    /**
     * Interstitial (1) and rewarded (2) revenue both land in the combined totals of saveAdAll.
     */
    private void saveAdInfoAll(int type, double revenue) {
        saveAdAll(revenue);
    }

    /**
     * Keeps a lifetime count of Max interstitial and rewarded impressions and an eCPM sum, and
     * fires milestone events. AppsFlyer gets events at counts 8 and 10, loop events fire every 5
     * and 10, and install-age milestones fire in the first 24 hours and the first week. For
     * example, the 10th impression within the first day sends s_ad_ipu10, loop_ipu5, loop_ipu10
     * and 24h_ipu_10.
     */
    private void saveAdAll(double revenue) {
        int all_show = PrefsStore.getInstance().getInt("s_ipu_num_all", 0);
        all_show++;
        PrefsStore.getInstance().putInt("s_ipu_num_all", all_show);
        // The sum is stored as a string and parsed back; a stored value that is not a number would
        // throw NumberFormatException.
        double all_revenue = Double.parseDouble(PrefsStore.getInstance().getString2("s_ipu_ecpm_all_sum", "0"));
        all_revenue += revenue;
        PrefsStore.getInstance().putString2("s_ipu_ecpm_all_sum", String.valueOf(all_revenue));

        if (all_show == 8) {
            toAF_IPU8();
        } else if (all_show == 10) {
            toAF_IPU10();
        }

        if (all_show % 5 == 0) {
            SDKBridge.uploadDataManager("loop_ipu5");
        }
        if (all_show % 10 == 0) {
            SDKBridge.uploadDataManager("loop_ipu10");
        }
        int hour = DateTimeUtils.getCurrentHourSinceInstall();

        // Below 24 hours since install, the 24h milestones apply: even counts from 8 to 16, plus
        // s_24h_ipu_ at 3 and 5. Below 168 hours, the weekly ones apply at 35, 50, 70, 100 and
        // 120.
        if (hour < 24) {
            if (all_show == 8 || all_show == 10 || all_show == 12
                    || all_show == 14 || all_show == 16) {
                SDKBridge.uploadDataManager("24h_ipu_" + all_show);
            }
            if (all_show == 3 || all_show == 5) {
                SDKBridge.uploadDataManager("s_24h_ipu_" + all_show);
            }
        }
        if (hour < 24 * 7) {
            if (all_show == 35
                    || all_show == 50
                    || all_show == 70
                    || all_show == 100
                    || all_show == 120) {
                SDKBridge.uploadDataManager("168h_ipu_" + all_show);
            }
        }
    }

    /**
     * Per-format counterparts of saveAdAll's counters, keyed by insert and reward, without
     * milestone events.
     */
    private void saveInsert(double revenue) {
        int all_show = PrefsStore.getInstance().getInt("s_ipu_num_insert", 0);
        all_show++;
        PrefsStore.getInstance().putInt("s_ipu_num_insert", all_show);
        double all_revenue = Double.parseDouble(PrefsStore.getInstance().getString2("s_ipu_ecpm_insert_sum", "0"));
        all_revenue += revenue;
        PrefsStore.getInstance().putString2("s_ipu_ecpm_insert_sum", String.valueOf(all_revenue));
    }

    private void saveReward(double revenue) {
        int all_show = PrefsStore.getInstance().getInt("s_ipu_num_reward", 0);
        all_show++;
        PrefsStore.getInstance().putInt("s_ipu_num_reward", all_show);
        double all_revenue = Double.parseDouble(PrefsStore.getInstance().getString2("s_ipu_ecpm_reward_sum", "0"));
        all_revenue += revenue;
        PrefsStore.getInstance().putString2("s_ipu_ecpm_reward_sum", String.valueOf(all_revenue));
    }

    /**
     * 延时启动AppsFlyer
     *
     * @param time 延时毫秒数
     */
    public static void startAFSDKTimerTask(long time) {
        // isStartAf is checked when scheduling. The delayed task starts AppsFlyer if the activity
        // is set and then sets the flag; exceptions are printed rather than thrown.
        if (!isStartAf.get()) {
            TaskExecutor.getInstance().schedule(() -> {
                try {
                    if (mPlayerActivity != null) {
                        AppsFlyerLib.getInstance().start(mPlayerActivity);
                        isStartAf.set(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, time, TimeUnit.MILLISECONDS);
        }
    }


    /**
     * AppsFlyer milestone events with no values, sent by saveAdAll at 8 and 10 impressions.
     */
    private void toAF_IPU8() {
        GlDataManager.appsflyer.eventTracking("s_ad_ipu8", null);
    }

    private void toAF_IPU10() {
        GlDataManager.appsflyer.eventTracking("s_ad_ipu10", null);
    }

    /**
     * 安装8天内上报广告收益
     */
    private void uploadAdToAF(@NonNull String adType, double adRevenue) {
        // Only on days 0 to 7 since install is each revenue sent to both AppsFlyer and the
        // analytics tracker, with USD as the currency; on day 8 nothing is sent.
        if (DateTimeUtils.getCurrentDaySinceInstall() < 8) {
            Map<String, Object> map = new HashMap<>();
            map.put("af_revenue",adRevenue);
            map.put("adType",adType);
            map.put("af_currency","USD");
            GlDataManager.appsflyer.eventTracking("s_ad_revenue_to_af2", map);
            GlDataManager.thinking.eventTracking("s_ad_revenue_to_af2", DeviceEnvironment.toJson(map));
        }
    }

    /**
     * Sends the s_score_k1 event to AppsFlyer with no values.
     */
    private void toAF_ScoreK1() {
        GlDataManager.appsflyer.eventTracking("s_score_k1", null);
    }

}
