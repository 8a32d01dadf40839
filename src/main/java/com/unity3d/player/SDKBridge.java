/*
 * Connects the Unity game to native Android services through static methods that the game calls by
 * name. Ad requests go to an SDKManager, and ad, review and banner results return to Unity through
 * UnityPlayer.UnitySendMessage, mostly to the "AdManager" object. Analytics calls go to the
 * GlDataManager trackers, and level, win and play-time counters are kept in PrefsStore so that
 * milestone events can be derived from them. Shared static state comes in a fixed order: app is
 * set by the constructor, sdkManager by AdInit (30 s after construction or earlier on a direct
 * call), and _callUnity by GameInit. Methods that use app or sdkManager without a check therefore
 * depend on those calls having run.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaldetec.juggle.datareport.core.api.GlDataManager;
import com.zaldetec.juggle.social.appreview.AppReviewHelper;
import com.zaldetec.juggle.social.appreview.ReviewStatusListener;
import com.zaldetec.juggle.social.appreview.ReviewType;
import com.bugsnag.android.Bugsnag;
import com.safedk.android.utils.Logger;

import app.core.CountryUtil;
import app.core.DeviceEnvironment;
import app.core.EventParams;
import app.core.PrefsStore;
import app.core.StringUtils;
import app.core.TaskExecutor;
import app.banner2.SelfBannerManager;
import usergroup.UserGroupHelper;
import webview.NetworkUtil;
import webview.PageKind;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.javascript.h5.HsWebActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static; an instance exists only so the constructor can capture the activity and
 * schedule ad setup.
 */
public class SDKBridge {
    /**
     * Stores the activity in the static app and schedules AdInit 30 seconds later on the shared
     * TaskExecutor; a later call to AdInit from the game can run setup sooner, and the scheduled
     * run then returns at once.
     */
    public SDKBridge(UnityPlayerActivity act) {
        app = act;
        TaskExecutor.getInstance().schedule(()->{
            AdInit();
        }, 30, TimeUnit.SECONDS);
    }
    static private UnityPlayerActivity app;
    static private SDKManager sdkManager;
    /**
     * Set by the first AdInit caller through compareAndSet, so the setup body runs at most once
     * even if the scheduled call and a direct call overlap.
     */
    static private final AtomicBoolean isSdkInit = new AtomicBoolean(false);
    /**
     * Only the thread that flips isSdkInit from false to true gets past the first check; every
     * later call returns without touching sdkManager.
     */
    static public void AdInit() {
        if (!isSdkInit.compareAndSet(false, true))
            return;
        if(sdkManager != null)
            return;

        // SDKManager is built with the activity captured by the constructor; the completion
        // callback marks sAnrState as "game" once SDKManager signals its init is done.
        sdkManager = new SDKManager(app);
        sdkManager.init(()->{
            UnityPlayerActivity.sAnrState = "game";
        });
    }

    /**
     * Lifecycle target supplied by the game in GameInit; onPause, onResume, onStop and
     * onRemoteAbConfigChange skip it while it is null.
     */
    private static IAndroidCallUnity _callUnity;

    /**
     * A null payload is sent as an empty string, so Unity always receives a string argument.
     */
    public static void CallUnity(String GameObj, String sMethodName, String s) {
        UnityPlayer.UnitySendMessage(GameObj, sMethodName, s == null ? "" : s);
    }
    /**
     * Every ad relay below uses this overload, which targets the GameObject "AdManager" with the
     * given method name.
     */
    public static void CallUnity(String sMethodName, String s) {
        CallUnity("AdManager", sMethodName, s == null ? "" : s);
    }
    /**
     * With COMPLEX_UNIT_DIP, applyDimension multiplies by the display density, e.g. 10 dp on a
     * density of 2.0 gives 20 px; before the constructor has set app the result is 0.
     */
    public static float convertDpToPixel(float dp) {
        if(app != null) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, app.getApplicationContext().getResources().getDisplayMetrics());
        } else {
            return 0;
        }
    }
    /**
     * The engine start time is recorded as milliseconds since App.sAppStartTime only once app
     * exists; the callback is stored in every case.
     */
    public static void GameInit(IAndroidCallUnity cb) {
        if (app!= null) {
            UnityPlayerActivity.onGameEngineInitializedTime = (System.currentTimeMillis() - App.sAppStartTime);
        }
        _callUnity = cb;
    }
    /**
     * Time of the last accepted review tap, used for the 500 ms debounce in callNativeComment.
     */
    private static long clickTime = 0;
    /////////////  点评///////////////
    public static void callNativeComment(String btnCode) {
        // btnCode "1" starts a review flow, while "2" and "3" open JfeedbackActivity with
        // different "type" extras; any other code does nothing.
        Log.d("SDKLevelManager","callNativeComment :" + btnCode);
        switch (btnCode) {
            case "1": // 点评
                // Taps closer than 500 ms to the last accepted one are dropped, e.g. accepted at
                // 1000, then 1300 is ignored and 1600 passes because 600 > 500.
                if(System.currentTimeMillis() - clickTime > 500) {
                    clickTime = System.currentTimeMillis();
                    // oprtype selects the flow: "a" opens the store review, "b" asks for the
                    // in-app review every time, and "c" asks in-app until one completion is
                    // counted, then falls back to the store; any other value does nothing, but the
                    // tap still resets clickTime.
                    if (StringUtils.contentEquals(oprtype ,"a")) {
                        showReviewBySystem();
                    } else if(StringUtils. contentEquals(oprtype ,"b")) {
                        AppReviewHelper reviewHelper = new AppReviewHelper();
                        reviewHelper.requestReview(app, ReviewType.In_Review, false, new ReviewStatusListener() {
                            @Override
                            public void onStatus(String type, String msg) {
                            }
                        });

                    } else if(StringUtils. contentEquals(oprtype,"c")) {
                        // The counter only rises when the listener reports "InReviewEnd", so in
                        // flow "c" the in-app review keeps being requested on every tap until a
                        // review completes.
                        int reviewCount = PrefsStore.getInstance().getMmkv().getInt("oprtype_in_count", 0);
                        if (reviewCount == 0) {
                            AppReviewHelper reviewHelper = new AppReviewHelper();
                            reviewHelper.requestReview(app, ReviewType.In_Review, false, new ReviewStatusListener() {
                                @Override
                                public void onStatus(String type, String msg) {
                                    if (StringUtils.contentEquals(type ,"InReviewEnd")) {
                                        PrefsStore.getInstance().getMmkv().putInt("oprtype_in_count", PrefsStore.getInstance().getMmkv().getInt("oprtype_in_count", 0) + 1);///2.在谷歌商店的内部全屏弹窗，要在提交成功回调中记录次数
                                    }
                                }
                            });
                        } else {
                            showReviewBySystem();
                        }
                    }
                }
                break;
            case "2": ///反馈
                // The page kind reaches JfeedbackActivity as the "type" extra, the same pattern
                // used by ShowPrivatePolicy and ShowTermsOfServices.
                Intent intent = new Intent(app, JfeedbackActivity.class);
                intent.putExtra("type", "feedbook");
                safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(app, intent);
                break;
            case "3": ///联系我们
                Intent intent1 = new Intent(app, JfeedbackActivity.class);
                intent1.putExtra("type", "contactUs1");
                safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(app, intent1);
                break;
        }
    }
    /**
     * Requests the store-page review; the reported status is ignored.
     */
    private static void showReviewBySystem() {
        AppReviewHelper reviewHelper = new AppReviewHelper();
        reviewHelper.requestReview(app, ReviewType.OpenStore_Review, false, new ReviewStatusListener() {
            @Override
            public void onStatus(String type, String msg) {
                //包含type,msg两个参数，返回点评的状态类型和状态错误信息
            }
        });
    }
    ///////// loadAD///////////////
    public static void LoadRewardAd() {
        // Needs sdkManager, which only AdInit creates, so the game must not call this before ad
        // setup.
        sdkManager.loadReward();
    }
    /**
     * The Loaded, Play and Close relays for reward and interstitial ads each forward the SDK
     * payload unchanged to the matching On... method of AdManager.
     */
    public static void RewardAdLoaded(String adData) {
        CallUnity("OnRewardAdLoaded", adData);
    }
    public static void RewardAdPlay(String adData) {
        CallUnity("OnRewardAdPlay", adData);
    }
    public static void RewardAdClose(String adData) {
        CallUnity("OnRewardAdClose", adData);
    }
    /**
     * type must be non-null: exactly "inter" shows an interstitial, and any type containing
     * "reward" (e.g. "reward_double") shows a rewarded ad with an empty second argument; other
     * types are ignored.
     */
    public static void callNativeAd(String type, String adData) {
        Log.d("ADManager","callNativeAd :" + adData);
        if (type.equals("inter")) {

            sdkManager.showInsert(adData);

        } else if (type.contains("reward")) {

            sdkManager.showReward(adData,"");

        }
    }
    public static void LoadInterAd() {
        sdkManager.loadInsert();
    }
    /**
     * These three checks only read static flags maintained by SDKManager, so they work before
     * AdInit and then return the flags' current values.
     */
    public static boolean canRewardShow() {
        Log.d("ADManager","canRewardShow :" + SDKManager.isRewardShow);
        return SDKManager.isRewardShow;
    }
    public static boolean canADShow() {
        Log.d("ADManager","canADShow :" + SDKManager.isADShow);
        return SDKManager.isADShow;
    }
    public static boolean canBannerShow() {
        Log.d("ADManager","canBannerShow :" + SDKManager.isBannerShow);
        return SDKManager.isBannerShow;
    }
    /**
     * DeviceEnvironment turns the game's JSON string into the property object that GlDataManager
     * attaches to later events.
     */
    public static void callNativeSetSuperProperties(String adData) {
        Log.d("ADManager","callNativeSetSuperProperties：=="+adData);
        JSONObject superProperties = DeviceEnvironment.getSuperProperties(adData);
        GlDataManager.setSuperProperties(superProperties);
    }

    public static void InterAdLoaded(String adData) {
        CallUnity("OnInterAdLoaded", adData);
    }

    public static void InterAdPlay(String adData) {
        CallUnity("OnInterAdPlay", adData);
    }
    public static void InterAdClose(String adData) {
        CallUnity("OnInterAdClose", adData);
    }

    public static void NativeLog(String msg) {
    }

    /**
     * Exactly one banner source is left active. The self banner shows when SDKManager.selfBanner
     * is set and hides and freezes the online one; otherwise the online banner is created on first
     * use or just made visible, and the self banner is destroyed.
     */
    public static void ShowBanner() {
        Log.d("ADManager", "ShowBanner  selfBanner = " + SDKManager.selfBanner + " ,   bannerShowed = " + SDKManager.bannerShowed);
        Log.d("b3", "ShowBanner() selfBanner = " + SDKManager.selfBanner);
        if (SDKManager.selfBanner) {
            SelfBannerManager.getInstance().showLocalBanner(SDKManager.mPlayerActivity);
            forbideOnlineBanner();
            return;
        }
        if (!SDKManager.bannerShowed) {
            sdkManager.showBanner();
        } else {
            sdkManager.VisibleBanner();
        }
        SelfBannerManager.getInstance().destroyBanner();
    }

    /**
     * Null-safe, so it can run from the self-banner path before AdInit has made sdkManager.
     */
    public static void forbideOnlineBanner() {
        if (sdkManager != null) {
            sdkManager.InVisibleBanner();
            sdkManager.stopBannerAutoFresh();
        }
    }

    public static void HideBanner() {
        InVisibleBanner();
    }

    public static void VisibilityBanner() {
    }
    /**
     * Only the event name "s_bug_notify_msg" is handled, and valueJson must hold string fields
     * "condition" and "stackTrace"; bad JSON or a missing key throws JSONException, which is
     * caught, so nothing is reported.
     */
    public static void callBugNotifyMsg(String eventName, String valueJson) {
        Log.d("Bugsnag","callBugNotifyMsg eventname：" + " :" + eventName + "  value: " + valueJson);
        try {
            if (StringUtils.contentEquals("s_bug_notify_msg",eventName)) {
                JSONObject eventValue =new JSONObject(valueJson);
                String condition = eventValue.getString("condition"); // 应用发生异常的原因
                String stackTrace = eventValue.getString("stackTrace"); // 应用发生异常的堆栈
                Bugsnag.notify(new UnityException(condition, stackTrace));
            }
        } catch (JSONException e) {
        }
    }

    /**
     * The self-banner branch works without ad setup, but the online branch calls sdkManager
     * directly and so relies on AdInit having run.
     */
    public static void VisibleBanner() {
        Log.d("b3", "VisibleBanner() selfBanner = " + SDKManager.selfBanner);
        if (SDKManager.selfBanner) {
            SelfBannerManager.getInstance().showOnResume(SDKManager.mPlayerActivity);
            return;
        }
        sdkManager.VisibleBanner();
    }

    /**
     * Unlike VisibleBanner, the online branch checks sdkManager, so hiding is allowed before ad
     * setup.
     */
    public static void InVisibleBanner() {
        Log.d("ADManager", "InVisibleBanner  selfBanner = " + SDKManager.selfBanner);
        Log.d("b3", "InVisibleBanner() selfBanner = " + SDKManager.selfBanner);
        if (SDKManager.selfBanner) {
            SelfBannerManager.getInstance().hideOnPause(SDKManager.mPlayerActivity);
            return;
        }
        if (sdkManager != null) {
            sdkManager.InVisibleBanner();
        }
    }
    public static void moveTaskToBack() {
        sdkManager.moveTaskToBack();
    }

    public static void ReportInit() {
    }

    /**
     * The legal pages reuse JfeedbackActivity, choosing the page by the "type" extra ("privacy"
     * here, "terms" below).
     */
    public static void ShowPrivatePolicy() {
        Intent intent = new Intent(app, JfeedbackActivity.class);
        intent.putExtra("type", "privacy");
        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(app, intent);
    }
    public static void ShowTermsOfServices() {
        Intent intent = new Intent(app, JfeedbackActivity.class);
        intent.putExtra("type", "terms");
        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(app, intent);
    }

    //////////////////////////////////////////事件上报///////////////////////////////////////////////
    public static void callNativeDataUpload(String eventName, String valueJson) {
        // Every event is first sent to the thinking tracker; "game_level_end" and
        // "app_start_detail" then also update persisted counters and may fire milestone events. A
        // null valueJson becomes "", which org.json rejects, so the JSONException is caught and
        // nothing is tracked.
        Log.d("SDKManager","callNativeDataUpload eventname：" + " :" + eventName + "  value: " + valueJson);
        try {
            JSONObject eventValue = new JSONObject(valueJson == null ? "" : valueJson);
            GlDataManager.thinking.eventTracking(eventName, eventValue);
            if (eventName.equals("game_level_end")) { /// 关卡结束(弹出结算面板)(包含胜利和失败)(含关卡数)
                // Lifetime count of level ends, persisted and never reset here; each milestone
                // below fires on the exact call where the count equals its value, so it fires at
                // most once.
                int s_game_end = PrefsStore.getInstance().getInt("s_game_end", 0) + 1;
                PrefsStore.getInstance().putInt("s_game_end", s_game_end);
                Log.d("UploadManager", "当前局次数：" + s_game_end + "");

                //24小时
                if (DateTimeUtils.getCurrentHourSinceInstall() < 24) {
                    // Within the first 24 hours after install, counts 8, 10 and 15 fire
                    // "24h_game_end" plus the count, e.g. the 10th level end at hour 5 sends
                    // "24h_game_end10".
                    if (s_game_end == 8) {
                        uploadDataManager("24h_game_end" + s_game_end);
                    } else if (s_game_end == 10) {
                        uploadDataManager("24h_game_end" + s_game_end);
                    } else if (s_game_end == 15) {
                        uploadDataManager("24h_game_end" + s_game_end);
                    }
                }
                // At level ends 5, 8, 10 and 12 within 24 hours, the stored 24-hour revenue string
                // (default "0") is rounded to 5 decimals and divided by 1000. For example "420.5"
                // gives 0.4205 > 0.35, firing "s_24h_R035_G8" at count 8, while "300" gives 0.3
                // and nothing.
                if (DateTimeUtils.getCurrentHourSinceInstall() < 24 && (s_game_end == 5 || s_game_end == 8 || s_game_end == 10 || s_game_end == 12)) {
                    String keyRevenue = "s_24h_R035_G" + s_game_end;
                    String ecpmSum24 = PrefsStore.getInstance().getString2(SDKKeybehaviors.revenue.keyRevenue24, "0");
                    BigDecimal big = new BigDecimal(ecpmSum24);
                    big = big.setScale(5, RoundingMode.HALF_UP);
                    double netRevenue = big.doubleValue();
                    Log.d("UploadManager", "当前24小时内收入：" + netRevenue);
                    if (netRevenue / 1000 > 0.35) {
                        uploadDataManager(keyRevenue);
                    }
                }
                // Lifetime milestones at 20, 30, 40 and 50 level ends, regardless of install age.
                if (s_game_end == 20) {
                    uploadDataManager("game_end" + s_game_end);
                } else if (s_game_end == 30) {
                    uploadDataManager("game_end" + s_game_end);
                } else if (s_game_end == 40) {
                    uploadDataManager("game_end" + s_game_end);
                } else if (s_game_end == 50) {
                    uploadDataManager("game_end" + s_game_end);
                }

                // Wins are only counted when the payload has "win" equal to 1; a missing key
                // counts as a loss.
                if (eventValue.has("win") && eventValue.getInt("win") == 1) {////胜利

                    // 关卡胜利次数（累计和环比）
                    int s_game_win = PrefsStore.getInstance().getInt("s_game_win", 0) + 1;/// 首次激活到现在的次数
                    PrefsStore.getInstance().putInt("s_game_win", s_game_win);
                    Log.d("UploadManager", "当前胜利次数：" + s_game_win + "");
                    String winKey = "level_win" + s_game_win;
                    // In the first 24 hours, wins 1, 3 and 5 use the "24h_level_win_" key and wins
                    // 8, 10 and 15 use the "s_24h_level_win_" key; uploadDataManager adds "s_" for
                    // Firebase only to keys starting with "24".
                    if (DateTimeUtils.getCurrentHourSinceInstall() < 24) {/// 距离激活时间是否<24 小时
                        if (s_game_win == 1) {
                            winKey = "24h_level_win_" + s_game_win;
                            uploadDataManager(winKey);
                        } else if (s_game_win == 3) {
                            winKey = "24h_level_win_" + s_game_win;
                            uploadDataManager(winKey);
                        } else if (s_game_win == 5) {
                            winKey = "24h_level_win_" + s_game_win;
                            uploadDataManager(winKey);
                        }
                        if (s_game_win == 8) {
                            winKey = "s_24h_level_win_" + s_game_win;
                            uploadDataManager(winKey);
                        } else if (s_game_win == 10) {
                            winKey = "s_24h_level_win_" + s_game_win;
                            uploadDataManager(winKey);
                        } else if (s_game_win == 15) {
                            winKey = "s_24h_level_win_" + s_game_win;
                            uploadDataManager(winKey);
                        }
                    }

                    // During the first 7 days, wins 10 to 30 in steps of 5 fire "level_win" plus
                    // the count; one win can fire several keys, e.g. win 10 at hour 3 sends
                    // "s_24h_level_win_10", "level_win10" and "loop_leve10".
                    if (DateTimeUtils.getCurrentDaySinceInstall() < 7) {
                        if (s_game_win == 10) {
                            winKey = "level_win" + s_game_win;
                            Log.d("UploadManager", "当前胜利次数：" + s_game_win + " 当前event_name：" + winKey);
                            uploadDataManager(winKey);
                        } else if (s_game_win == 15) {
                            winKey = "level_win" + s_game_win;
                            Log.d("UploadManager", "当前胜利次数：" + s_game_win + " 当前event_name：" + winKey);
                            uploadDataManager(winKey);
                        } else if (s_game_win == 20) {
                            winKey = "level_win" + s_game_win;
                            Log.d("UploadManager", "当前胜利次数：" + s_game_win + " 当前event_name：" + winKey);
                            uploadDataManager(winKey);
                        } else if (s_game_win == 25) {
                            winKey = "level_win" + s_game_win;
                            Log.d("UploadManager", "当前胜利次数：" + s_game_win + " 当前event_name：" + winKey);
                            uploadDataManager(winKey);
                        } else if (s_game_win == 30) {
                            winKey = "level_win" + s_game_win;
                            Log.d("UploadManager", "当前胜利次数：" + s_game_win + " 当前event_name：" + winKey);
                            uploadDataManager(winKey);
                        }
                    }

                    // Lifetime win milestones at 1, 45, 50, 55 and 60; the first win in the first
                    // day therefore fires both "24h_level_win_1" and "level_win1".
                    if (s_game_win == 1) {
                        Log.d("UploadManager", "当前胜利次数：" + s_game_win + " 当前event_name：" + winKey);
                        winKey = "level_win" + s_game_win;
                        uploadDataManager(winKey);
                    } else if (s_game_win == 45) {
                        Log.d("UploadManager", "当前胜利次数：" + s_game_win + " 当前event_name：" + winKey);
                        winKey = "level_win" + s_game_win;
                        uploadDataManager(winKey);
                    } else if (s_game_win == 50) {
                        Log.d("UploadManager", "当前胜利次数：" + s_game_win + " 当前event_name：" + winKey);
                        winKey = "level_win" + s_game_win;
                        uploadDataManager(winKey);
                    } else if (s_game_win == 55) {
                        Log.d("UploadManager", "当前胜利次数：" + s_game_win + " 当前event_name：" + winKey);
                        winKey = "level_win" + s_game_win;
                        uploadDataManager(winKey);
                    } else if (s_game_win == 60) {
                        Log.d("UploadManager", "当前胜利次数：" + s_game_win + " 当前event_name：" + winKey);
                        winKey = "level_win" + s_game_win;
                        uploadDataManager(winKey);
                    }

                    // Fires the same key on every tenth win (10, 20, 30, ...), so unlike the
                    // others this event repeats.
                    if (s_game_win % 10 == 0) {///循环型  loop_10s
                        uploadDataManager("loop_leve10");
                    }

                }
            }
            if (eventName.equals("app_start_detail")) {
                // Play time is only added up during the first 7 days after install and only for
                // positive durations, so zero or negative values leave the total unchanged.
                if (DateTimeUtils.getCurrentDaySinceInstall() < 7 && eventValue.has("duration")) {
                    int duration = eventValue.getInt("duration");
                    if (duration > 0) {
                        int durationSeconds = PrefsStore.getInstance().getInt("s_game_duration", 0) + duration;///合计时长
                        PrefsStore.getInstance().putInt("s_game_duration", durationSeconds);
                        // Integer division truncates, e.g. 2399 s gives 39 minutes, which still
                        // falls in the 30-minute band.
                        int durationMinutes = durationSeconds / 60;/// 单位分钟
                        Log.d("UploadManager", "当前分钟数：" + durationMinutes + "  合计秒数：" + durationSeconds);
                        if (DateTimeUtils.getCurrentHourSinceInstall() < 24) {/// 距离激活时间是否<24 小时
                            // The bands are checked on the running total, so a total that jumps
                            // past a band (e.g. from 35 to 65 minutes) never fires that band's
                            // key; uploadOnceDataManager keeps each key to a single send.
                            if (durationMinutes >= 30 && durationMinutes < 40) {/// 单位分钟
                                uploadOnceDataManager("24h_play_time30");
                            } else if (durationMinutes >= 40 && durationMinutes < 60) {
                                uploadOnceDataManager("24h_play_time40");
                            } else if (durationMinutes >= 60 && durationMinutes < 80) {/// 单位分钟
                                uploadOnceDataManager("24h_play_time60");
                            } else if (durationMinutes >= 80) {
                                uploadOnceDataManager("24h_play_time80");
                            }
                        }
                        // 游戏时长
                        if (durationMinutes >= 40 && durationMinutes < 60) {/// 单位分钟
                            // These bands are still inside the 7-day check above, so they cover
                            // the first week rather than the whole lifetime.
                            uploadOnceDataManager("play_time40");
                        } else if (durationMinutes >= 60 && durationMinutes < 80) {
                            uploadOnceDataManager("play_time60");
                        } else if (durationMinutes >= 80 && durationMinutes < 120) {
                            uploadOnceDataManager("play_time80");
                        } else if (durationMinutes >= 120) {
                            uploadOnceDataManager("play_time120");
                        }
                    }
                }
            }
        } catch (JSONException e) {
        }
    }
    /**
     * Sends the key to the appsflyer and firebase trackers without properties, then logs an
     * "s_app_listener_event" on thinking that names the key. Firebase gets an "s_" prefix for keys
     * starting with "24" or "168", e.g. "24h_game_end8" becomes "s_24h_game_end8" while
     * "level_win1" is unchanged. There is no dedupe here; callers rely on exact counter values.
     */
    static void uploadDataManager(String eventKey) {
        Log.d("UploadManager", "触发关键行为：" + eventKey);
        GlDataManager.appsflyer.eventTracking(eventKey,null);
        if (eventKey.startsWith("24") || eventKey.startsWith("168")) {
            Log.d("UploadManager", "firebase 数字开头 ：s_" + eventKey);
            GlDataManager.firebase.eventTracking("s_"+eventKey,null);
        } else {
            GlDataManager.firebase.eventTracking(eventKey,null);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("s_event_name", eventKey);
            jsonObject.put("s_event_platform", "appsflyer_firebase");
            GlDataManager.thinking.eventTracking("s_app_listener_event", jsonObject);
        } catch (JSONException e) {
        }
    }
    /**
     * Uses a PrefsStore string stored under the event key itself as a sent flag: "1" means the key
     * was already sent and the call returns; the flag is written only after all three trackers
     * have been called.
     */
    static void uploadOnceDataManager(String eventKey) {
        Log.d("UploadManager", "触发关键行为：" + eventKey);
        String currentValue = PrefsStore.getInstance().getString2(eventKey, "0");
        if (currentValue.equals("1")) {
            return;
        }
        GlDataManager.appsflyer.eventTracking(eventKey,null);
        // This check uses contains, so the Firebase prefix is added whenever "24" or "168" appears
        // anywhere in the key.
        if (eventKey.contains("24") || eventKey.contains("168")) {
            GlDataManager.firebase.eventTracking("s_"+eventKey,null);
        } else {
            GlDataManager.firebase.eventTracking(eventKey,null);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("s_event_name", eventKey);
            jsonObject.put("s_event_platform", "appsflyer_firebase");
            GlDataManager.thinking.eventTracking("s_app_listener_event", jsonObject);
        } catch (JSONException e) {
        }
        PrefsStore.getInstance().putString2(eventKey, "1");
    }

    public static void callExitGame() {
    }

    public static String getLayerType(String open) {
        return UserGroupHelper.getLayerType(open);
    }

    @Deprecated
    public static String getNativeAbTestConfig(String open) {
        Log.d("SDKManager","callNativeGetAbTestConfig-----" + open);
        return "";
    }

    @Deprecated
    static public String getNativeAbTestConfigAll(String open) {
        Log.d("SDKManager","callNativeGetAbTestConfigAll-----" + open);
        return "";
    }

    @Deprecated
    public static void sendNativeEventV3(String eventName, String valueJson) {
        Log.d("SDKManager","sendNativeEventV3-----" + eventName);
    }

    @Deprecated
    public static String getSSID() {
        return "";
    }

    public static long getNativeIpRequestTime() {
        return 0;
    }
    public static String getNativeIpCountry() {
        return "";
    }

    /**
     * CountryUtil.getCountry is called twice, once for the log and once for the return value.
     */
    public static String getNativeLocalCountry() {
        Log.d("SDKManager","getNativeLocaleCountry :" + CountryUtil.getCountry());
        return CountryUtil.getCountry();
    }

    /**
     * Both ISO lookups return an empty string until the constructor has set app.
     */
    public static String getNetworkCountryIso() {
        if (app != null) {
            return DeviceUtils.getNetworkCountryIso(app);
        }
        return "";
    }

    public static String getSimCountryIso() {
        if (app != null) {
            return DeviceUtils.getSimCountryIso(app);
        }
        return "";
    }
    /**
     * The scale is stored as the user property "fontsize" cast to int (1.3 becomes 1, 0.85 becomes
     * 0), while the float is returned; any exception, such as app being null, yields the default
     * 1.0f.
     */
    public static float getSystemFontScale(){
        try {
            float fontScale  = app.getResources().getConfiguration().fontScale;
            GlDataManager.thinking.user_set(new EventParams().put("fontsize",(int)fontScale).build());
            Log.d("fontsize","getSystemFontScale:   fontScale = "+ fontScale);
            return fontScale;
        } catch (Exception e) {
            Log.d("fontsize","currentSystemFontSizeLevel: "+ e.toString());
        }
        return 1.0f;
    }
    public static void callNativeUserUploadInt(String eventName, int value) {
        Log.d("callNativeUserUploadInt", "callNativeUserUploadInt eventname：" + " :" + eventName + "  value: " + value);
        try {
            JSONObject eventValue = new JSONObject();
            // Sets one integer user property named by eventName.
            eventValue.put(eventName, value);
            GlDataManager.thinking.user_set(eventValue);
        } catch (JSONException e) {
        }
    }
    static public void callNativeUserUploadAppend(String eventName, String valueJson) {
        Log.d("callNativeUserUploadAppend","callNativeUserUploadAppend eventname：" + " :" + eventName + "  value: " + valueJson);
        try {
            // Wrapping in brackets turns a comma-separated list of JSON values into an array, e.g.
            // "\"a\",\"b\"" becomes ["a","b"], which user_uniqAppend adds to the property; the
            // flush sends it at once.
            String value = "[" + valueJson + "]";
            JSONArray eventValue = new JSONArray(value);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(eventName, eventValue);
            GlDataManager.thinking.user_uniqAppend(jsonObject);
            GlDataManager.thinking.flush();
        } catch (JSONException e) {
        }
    }

    static public void callNativeUserUpload(String eventName, String valueJson) {
        Log.d("callNativeUploadUserAttr","callNativeUserUpload eventname：" + " :" + eventName + "  value: " + valueJson);
        try {
            // 设置用户属性(用户级别变量)
           final JSONObject userObj = new JSONObject();
           // The game's value is stored as a string under eventName. Each call also sends a fresh
           // device snapshot (CPU, memory, startup time, layer), so app must already be set.
           userObj.put(eventName, valueJson);

            userObj.put("cpuNum",CountryUtil.getCpuCount());////核数
            userObj.put("cpuTotalHz",DeviceUtils.getCPUMaxFreqKHz());/// 频率
            userObj.put("ramTotalNum",DeviceUtils.getAvailableInternalMemorySize());
            userObj.put("ramAvailNum",app.getRAMAvailValue());////剩余内存
            userObj.put("startupTime",UnityPlayerActivity.startTime);///通过开屏时间分析
            userObj.put("layertype0626", UserGroupHelper.layerType);///激活当天进入的分层
            GlDataManager.thinking.user_set(userObj);

            // Only a "LevelAB" update, in any letter case, is flushed at once; others wait for the
            // tracker's own sending.
            if(eventName.equalsIgnoreCase("LevelAB")){
                GlDataManager.thinking.flush();
            }
        } catch (JSONException e) {
        }
    }
    /**
     * Returns a JSON string with the optimize level, memory type, ANR count and running status, or
     * "" if building it throws JSONException.
     */
    public static String callNativeInfo(String key) {
        Log.d("optSplashActivity","callNativeInfo-----" + key);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("opt", SDKManager.s_optimize_userwaynum);///优化用户等级
            jsonObject.put("memory_type", UnityPlayerActivity.sAnrMemoryType);/// 内存类型
            jsonObject.put("anr_times",  OptHelper.getInstance().getAnrTimes());
            jsonObject.put("running_status", SDKManager.running_status);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void setNativeBugsnagContext(String context) {
        Log.d("SDKManager","setNativeBugsnagContext :" + context);
        // Setting the context is skipped until Bugsnag has been started, so early calls are
        // dropped rather than stored.
        if(Bugsnag.isStarted()){
            Bugsnag.setContext(context);
        }
    }

    /**
     * Banner placement flags are only stored on SDKManager and take effect when it next lays out a
     * banner.
     */
    public static void setNativeBannerBottom() {
        SDKManager.isBannerShowBottom = true;
    }

    static public void setNativeBannerSpace(float spaceValue) {
        Log.d("fatherProgress","setNativeBannerSpace spaceValue:" + spaceValue);
        SDKManager.bannerSpace = spaceValue;
    }

    /**
     * Only tracks the event on thinking, like the first step of callNativeDataUpload, without its
     * counters or an explicit flush.
     */
    public static void callNativeDataUploadFlush(String eventName,String valueJson) {
        Log.d("callNativeDataUploadFlush", "callNativeDataUploadFlush eventname：" + " :" + eventName + "  value: " + valueJson);
        try {
            JSONObject eventValue = new JSONObject(valueJson);
            GlDataManager.thinking.eventTracking(eventName, eventValue);
        } catch (JSONException e) {
        }
    }

    public static String getDistinctId(){
        return  GlDataManager.thinking.distinctId();
    }

    public static boolean isBannerFixedHeight(){
        // Defaults to true when unset, and records the value actually returned under
        // "call_set_is_banner_fixed_height".
        boolean isCurrent = PrefsStore.getInstance().getBoolean( "is_banner_fixed_height", true);
        PrefsStore.getInstance().putBoolean("call_set_is_banner_fixed_height",isCurrent);
        Log.d("fatherProgress","isBannerFixedHeight:" + isCurrent);
        return isCurrent;
    }
    /**
     * Review flow selector read by callNativeComment; "b" (always in-app review) applies unless it
     * is changed.
     */
    public static String oprtype = "b";
    public static void callNativeVibrateByType(int type) {
        Log.d("HapticFeedback","callNativeVibrateByType:   type: "+type);
        // Below API 30 the call does nothing; type goes straight to
        // VibrationEffect.createPredefined, so it must be one of VibrationEffect's predefined
        // effect ids.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }
        Vibrator vibrator = (Vibrator) app.getSystemService(app.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VibrationEffect.createPredefined(type));
        }
    }
    /**
     * Time of the last accepted open of the web page, for the 1-second debounce in
     * callNativeShowReela.
     */
    private static long click_reeal_time = 0;
    /**
     * True only when the stored "is_open_reela" flag is set and a network is available; before app
     * is set, or on any exception, the network check stays false.
     */
    public static boolean callNativeIsShowReela() {
        boolean is_open_reela = false;
        boolean isNetwork = false;
        try {
            is_open_reela = PrefsStore.getInstance().getMmkv().getBoolean("is_open_reela", false);
            Log.d("webview","callNativeIsShowReela : is_open_reela = " + is_open_reela);
            if(app != null) {
                isNetwork = NetworkUtil.isNetworkAvailable(app);
            }
            Log.d("webview","callNativeIsShowReela : isNetwork = " + isNetwork);
        } catch (Exception e) {
        }
        return is_open_reela && isNetwork;
    }
    public static void callNativeShowReela() {
        try {
            long currentTime = System.currentTimeMillis();
            // A second tap within one second is dropped, e.g. taps at 5000 and 5600 ms open the
            // page once, and a tap at 6100 opens it again.
            if (currentTime - click_reeal_time < 1000) { // 设置防抖时间间隔为1000毫秒（1秒）
                return;
            }
            click_reeal_time = currentTime;

            GlDataManager.thinking.eventTracking("websdk_click", null);
            // HsWebActivity gets the page kind as the enum constant's name and an empty "param".
            Intent intent = new Intent(app, HsWebActivity.class);
            intent.putExtra("type", PageKind.reela.name());
            intent.putExtra("param", "");
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(app, intent);

        } catch (Exception e) {
        }
    }
    public static String callNativeIsPreMedia() {
        String result = "false";
        // Returns the string "true" only for the three listed media source values; a null or empty
        // App.mediaSoure returns "false".
        if (!TextUtils.isEmpty(App.mediaSoure) &&
            (App.mediaSoure.equals("onedigitalturbine_int")
                || App.mediaSoure.equals("aura_int") ||
                App.mediaSoure.equals("vivootapreload_int"))) {
            result = "true";
        }
        return result;
    }

    public static void vibrateRepeat(String json) {
        // 解析传入的 JSON 字符串
        try {
            Log.d("GameHaptics","vibrateRepeat: "+ json);
            // Waveforms need API 26. The JSON must hold equal-length "timings" (ms) and
            // "amplitudes" (0 to 255, or -1 for default); a mismatch or bad JSON throws, and the
            // catch drops it silently.
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return;
            }
            JSONObject jsonObject = new JSONObject(json);
            JSONArray timingsJson = jsonObject.getJSONArray("timings");
            long[] timings = new long[timingsJson.length()];
            for (int i = 0; i < timings.length; i++) {
                timings[i] = timingsJson.getLong(i);
            }
            JSONArray amplitudesJson = jsonObject.getJSONArray("amplitudes");
            int[] amplitudes = new int[amplitudesJson.length()];
            for (int i = 0; i < amplitudes.length; i++) {
                amplitudes[i] = amplitudesJson.getInt(i);
            }
            // Repeat index -1 plays the pattern once, e.g. timings [0,100,50,100] with amplitudes
            // [0,255,0,128] gives 100 ms at full strength, a 50 ms pause, then 100 ms at half
            // strength.
            VibrationEffect vibrationEffect = VibrationEffect.createWaveform(timings, amplitudes, -1);
            Vibrator vibrator = (Vibrator) app.getSystemService(app.VIBRATOR_SERVICE);
            vibrator.vibrate(vibrationEffect);
        } catch (Exception e){
            e.toString();
        }
    }

    /**
     * Uses the legacy pattern form: timings alternate off and on durations starting with off, and
     * repeat is the index to loop from, or -1 to play once.
     */
    public static void vibrateRepeat(long[] timings, int repeat) {
        Log.d("GameHaptics","vibrateRepeat: "+ Arrays.toString(timings)+"  repeat: "+repeat);
        Vibrator v = (Vibrator) app.getSystemService(app.VIBRATOR_SERVICE);
        v.vibrate(timings, repeat);
    }

    /**
     * Stops any vibration currently running, including a repeating pattern started above.
     */
    public static void vibrateCancel() {
        Vibrator vibrator = (Vibrator) app.getSystemService(app.VIBRATOR_SERVICE);
        vibrator.cancel();
    }

    /**
     * 模拟原生异常
     */
    static class UnityException extends Exception {
        /**
         * Carries a Unity error into Bugsnag: the condition acts as the message and the Unity
         * stack text as the stack trace.
         */
        private final String message;
        private final StackTraceElement[] stackTrace;

        public UnityException(String message, String stackTrace) {
            this.message = message;
            this.stackTrace = parseTrace(stackTrace);
        }

        private StackTraceElement[] parseTrace(String trace) {
            StackTraceElement[] stackTraceElements;
            try {
                if (trace.contains("\n")) {
                    String[] lines = trace.split("\\n");
                    stackTraceElements = new StackTraceElement[lines.length];
                    for (int i = 0; i < lines.length; i++) {
                        stackTraceElements[i] = new StackTraceElement(lines[i], "", "", 0);
                    }
                    return stackTraceElements;
                }

                return new StackTraceElement[]{new StackTraceElement(trace, "", "", 0)};
            } catch (Exception e) {
                return new StackTraceElement[]{new StackTraceElement(trace, "", "", 0)};
            }
        }

        /**
         * The implicit super() leaves Throwable's own message null, so both message getters are
         * overridden to return the Unity condition.
         */
        @Override
        @Nullable
        public String getLocalizedMessage() {
            return message;
        }

        @Override
        @Nullable
        public String getMessage() {
            return message;
        }

        /**
         * Returns the parsed Unity frames instead of the Java stack captured at construction, so
         * code that reads getStackTrace sees the game's frames.
         */
        @Override
        @NonNull
        public StackTraceElement[] getStackTrace() {
            return stackTrace;
        }

    }

    /**
     * Stops auto-refresh for both banner sources; sdkManager is checked because pausing can happen
     * before ad setup.
     */
    public static void pauseBanner() {
        Log.d("b3", "pauseBanner() selfBanner = " + SDKManager.selfBanner);
        SelfBannerManager.getInstance().disableAutoRefresh();
        if (sdkManager != null) {
            sdkManager.stopBannerAutoFresh();
        }
    }
    public static void resumeBanner() {
        Log.d("b3", "resumeBanner() selfBanner = " + SDKManager.selfBanner);
        // At most one auto-refresh loop is left running: the self banner's or the online banner's
        // (none for the online banner before ad setup has made sdkManager).
        if (SDKManager.selfBanner){

            SelfBannerManager.getInstance().enableAutoRefresh(SDKManager.mPlayerActivity);
            if (sdkManager != null) {
                sdkManager.stopBannerAutoFresh();
            }
            return;
        }
        if (sdkManager != null) {
            sdkManager.startAutoFresh();
        }
        SelfBannerManager.getInstance().disableAutoRefresh();

    }

    /**
     * Snapshot of SDKManager.bannerReadyShow taken at pause, so onResume re-shows the banner only
     * if one was ready then.
     */
    private static boolean bannerReadyOnPause = false;
    /**
     * The ad SDK is paused and the banner hidden first; Unity is told about the pause even if ad
     * setup has not happened yet.
     */
    public static void onPause() {
        if(sdkManager != null) {
            sdkManager.onPause();
            bannerReadyOnPause = SDKManager.bannerReadyShow;
            if (bannerReadyOnPause)
                InVisibleBanner();
        }
        if (_callUnity != null)
            _callUnity.OnApplicationPause();
    }


    /**
     * Mirrors onPause: resumes the SDK, restores a banner that was ready at pause, then notifies
     * Unity.
     */
    public static void onResume() {
        if( sdkManager != null) {
            sdkManager.onResume();
            if ( bannerReadyOnPause)
                VisibleBanner();
        }
        if (_callUnity != null)
            _callUnity.OnApplicationFocus();
    }


    public static void onStop() {
        if (_callUnity != null)
            _callUnity.OnApplicationStop();
    }


    public static Boolean isVisibilityBanner = Boolean.FALSE;
    /**
     * Sound effects default to enabled when no value has been stored.
     */
    public static boolean getGameSoundEffectStatus() {
        return PrefsStore.getInstance().getMmkv().getBoolean("key_sound_enabled", true);
    }

    public static void setGameSoundEffectStatus(boolean enabled) {
        PrefsStore.getInstance().getMmkv().putBoolean("key_sound_enabled", enabled);
    }
    public static boolean needLoadOtherThings() {
        // True only when both the optimize level and the running status equal "normal".
        return StringUtils.contentEquals(SDKManager.s_optimize_userwaynum, "normal") && StringUtils.contentEquals(SDKManager.running_status, "normal");
    }

    public static void onRemoteAbConfigChange() {
        if (_callUnity != null)
            _callUnity.OnRemoteAbConfigChange();
    }

    /**
     * A null intent is ignored; callers pass the activity as context, so startActivity needs no
     * new-task flag.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if(null == intent){
            return;
        }
        context.startActivity(intent);
    }

}
