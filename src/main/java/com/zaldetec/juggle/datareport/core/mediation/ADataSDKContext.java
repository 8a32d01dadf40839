/*
 * Keeps one process-wide hub that fans analytics calls out to the thinking-data adapter, the
 * appsFlyer callback object and the Firebase mediation object. The constructor records class
 * names, and only two of them go into initClassNames; initPlatform then creates or looks up each
 * platform's singleton and stores the id the thinking adapter returns. Most later methods check
 * the matching class name first. They then call either the object stored during init or a
 * singleton fetched by reflection. The four-argument initPlatform must run before theventTracking,
 * user_set, thFlush, afeventTracking, afAdRevenue, start or fbSetConsentTypes can do anything.
 * thadRevenue builds the ad-revenue payload from many PrefsStore values, and some of those values
 * are reset to "" once read.
 */
package com.zaldetec.juggle.datareport.core.mediation;

import afreport.RewardLoadCallback;

import android.content.Context;

import app.analytics.FirebaseMediation;
import app.core.CountryUtil;
import app.core.PrefsStore;
import app.core.StringUtils;

import com.zaldetec.juggle.datareport.core.HSTracker;
import com.zaldetec.juggle.datareport.core.api.FatDataThinkingInterface;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;
import com.zaldetec.juggle.datareport.core.api.IntDataAFInterface;
import com.zaldetec.juggle.datareport.core.api.LizDataInitConfig;
import com.zaldetec.juggle.datareport.thinkingdata.WThinkingDataAdapter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 三方数据上报的管理类
 */
public class ADataSDKContext {
    private static final String TAG = "ADataSDKContext";
    /**
     * Created lazily by getInstance; the constructor is private, so getInstance is the only way to
     * get one.
     */
    private static ADataSDKContext instance;
    /**
     * Names that the generic loops resolve with Class.forName and reach through a static
     * getInstance. The constructor adds the Firebase name and then the thinking name, so the loops
     * visit Firebase first; the appsFlyer name is kept only in its own field.
     */
    List<String> initClassNames;
    String thinkingClassName;
    /**
     * Assigned only by the four-argument initPlatform; until then every method that uses it
     * directly does nothing.
     */
    WThinkingDataAdapter thinkingObjet;
    String appsFlyerClassName;
    /**
     * Also set only by the four-argument initPlatform, and only when that init gets past its
     * appsFlyer id checks.
     */
    RewardLoadCallback appsFlyerObjet;
    String firebaseClassName;
    FirebaseMediation firebaseObjet;
    /**
     * Only the deprecated eventTracking reads this flag; both initPlatform variants set it to true
     * at their end, and the early returns inside them skip that step.
     */
    Boolean isInited;
    /**
     * Cached distinct id from initSS, returned first by thDistinctId; it is assigned even when
     * null, so a null here makes thDistinctId ask the adapter again.
     */
    String thdistinctId;
    /**
     * Per-instance show counters used for bx6 in appLovin revenue events; they start at 0 with the
     * singleton and are not written to PrefsStore here.
     */
    int interShowNum;
    int rewardShowNum;
    /**
     * A value of 1 means "not loaded yet". getInstallTime reads the stored first-open time with 1
     * as the default, so a missing key keeps it at 1 and the read is retried on the next call.
     */
    public static long installTime = 1L;
    public static long getInstallTime() {
        if (installTime == 1L) {
            try {
                installTime = PrefsStore.getInstance().getLong("s_is_first_open_time", 1L);
            } catch (Exception e) {
                // If the read throws, 0 is stored, which differs from the sentinel 1, so later
                // calls return 0 and do not retry.
                installTime = 0L;
            }
        }
        return installTime;
    }
    public static synchronized ADataSDKContext getInstance() {
        // The method itself is synchronized, so two threads cannot both see null and create two
        // instances.
        if (instance == null) {
            synchronized (ADataSDKContext.class) {
                instance = new ADataSDKContext();
            }
        }
        return instance;
    }

    private ADataSDKContext() {
        initClassNames = new ArrayList<>();
        thinkingClassName = null;
        thinkingObjet = null;
        appsFlyerObjet = null;
        firebaseClassName = null;
        firebaseObjet = null;
        isInited = false;
        thdistinctId = null;
        interShowNum = 0;
        rewardShowNum = 0;

        try {
            // Stored only in the field, not in initClassNames, so setSuperProperties and the other
            // loops never reach this class.
            appsFlyerClassName = "afreport.RewardLoadCallback";
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        try {
            // Both the list entry and the field use the same string literal, so they hold the same
            // interned String object; the identity check in the deprecated initPlatform loop
            // relies on this.
            initClassNames.add("app.analytics.FirebaseMediation");
            firebaseClassName = "app.analytics.FirebaseMediation";
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        try {
            initClassNames.add("com.zaldetec.juggle.datareport.thinkingdata.WThinkingDataAdapter");
            thinkingClassName = "com.zaldetec.juggle.datareport.thinkingdata.WThinkingDataAdapter";
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

    }

    /** 三方数据平台的初始化 */
    @Deprecated
    public void initPlatform(Context context, final LizDataInitConfig config, IntDataAFInterface afInterface) {
        // Without any registered class names nothing is started and isInited stays false.
        if (initClassNames.isEmpty()) return;
        String stdId = null;
        if (thinkingClassName != null) {
            // A missing thinking app id returns at once, which also skips the appsFlyer and loop
            // steps and leaves isInited false, so the deprecated eventTracking stays silent.
            if (config.thinkingAppId == null) return;

            try {
                Class<?> stdClass = Class.forName(thinkingClassName);
                // 反射获取单例
                Method stdClassGetInstance = stdClass.getDeclaredMethod("getInstance");
                Object stdClassObject = null;
                try {
                    // getInstance is invoked with a null receiver because it is looked up as a
                    // static method; if it throws, the object stays null and initSS is skipped.
                    stdClassObject = stdClassGetInstance.invoke(null);
                } catch (Throwable th1) {
                    th1.getLocalizedMessage();
                }

                if (stdClassObject != null) {
                    Method startMethod = stdClass.getMethod("initSS", Context.class, String.class);
                    try {
                        // String.valueOf turns a null result into the text "null", so in this path
                        // stdId is either the returned id as text or "null".
                        stdId = String.valueOf(startMethod.invoke(stdClassObject, context, config.thinkingAppId));
                        isInited = true;
                    } catch (Throwable th) {
                        new StringBuilder().append("未能执行数数平台initSS方法：").append(th.getLocalizedMessage());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();
            }
        }
        // The thinking id is cached even when the thinking step failed and stdId is still null.
        thdistinctId = stdId;

        if (appsFlyerClassName != null) {
            // Either missing argument stops the method here, so the generic loop below does not
            // run and isInited stays as set so far.
            if (afInterface == null) return;
            if (config.appsflyerAppId == null) return;
            try {
                Class<?> faClass = Class.forName(appsFlyerClassName);
                // 反射获取单例
                Method faClassGetInstance = faClass.getDeclaredMethod("getInstance");
                Object faClassObject = null;
                try {
                    faClassObject = faClassGetInstance.invoke(null);
                } catch (Throwable th1) {
                    th1.getLocalizedMessage();
                }

                if (faClassObject != null) {
                    Method initAF = faClass.getMethod("initAF", Context.class, String.class, String.class, IntDataAFInterface.class);
                    try {
                        // stdId from the thinking step is handed to the appsFlyer init, so the
                        // thinking init has to run first for the id to be present.
                        initAF.invoke(faClassObject, context, config.appsflyerAppId, stdId, afInterface);
                        isInited = true;
                    } catch (Throwable th) {
                        new StringBuilder().append("未能执行AF平台initAF方法：").append(th.getLocalizedMessage());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();
            }
        }

        for (String clazzName : initClassNames) {
            // Skips by reference the names already handled above; with the two entries the
            // constructor adds, only the Firebase entry reaches the reflective initSDK call.
            if (clazzName == thinkingClassName || clazzName == appsFlyerClassName) continue;
            try {
                Class<?> objClass = Class.forName(clazzName);
                // 反射获取单例
                Method clazzGetInstance = objClass.getDeclaredMethod("getInstance");
                Object objStatistics = null;
                try {
                    objStatistics = clazzGetInstance.invoke(null);
                } catch (Throwable th1) {
                    th1.getLocalizedMessage();
                }

                if (objStatistics != null) {
                    // initSDK is called only when the singleton implements ADataFuncMediation;
                    // other objects are fetched and then ignored.
                    if (objStatistics instanceof ADataFuncMediation) {
                        ((ADataFuncMediation)objStatistics).initSDK(context, config);
                        isInited = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();
            }
        }

        // Marks init as done after all steps, whether each platform succeeded or not.
        isInited = true;
    }

    /** 三方数据平台的初始化 */
    public void initPlatform(Context context, final LizDataInitConfig config, FatDataThinkingInterface thinkingInterface, IntDataAFInterface afInterface) {
        // Same guard as the deprecated variant; when the list is empty even HSTracker is not
        // started.
        if (initClassNames.isEmpty()) return;
        // The app's own hs tracker starts with the platforms.
        HSTracker.getInstance().init();
        // Clearing a class name turns off every later method that checks it (fbeventTracking,
        // afeventTracking, start and others). The Firebase entry stays in initClassNames, so the
        // super-property loops still reach it.
        if (!config.isInitFirebase) {
            firebaseClassName = null;
        }
        if (!config.isInitAppsFlyer) {
            appsFlyerClassName = null;
        }
        String stdId = null;
        if (thinkingClassName != null) {
            // A missing thinking app id returns before the distinct-id callback, appsFlyer and
            // Firebase, and isInited stays false.
            if (config.thinkingAppId == null) return;
            // 获取单例
            thinkingObjet = WThinkingDataAdapter.getInstance();
            // initSS returns the distinct id, which is cached below and forwarded to the appsFlyer
            // init.
            stdId = thinkingObjet.initSS(context, config.thinkingAppId);

            isInited = true;
        }
        thdistinctId = stdId;
        if (thinkingInterface != null) {
            // The callback is invoked even when stdId is null, which happens when the thinking
            // class name was cleared.
            thinkingInterface.getDistinctId(stdId);
        }

        if (appsFlyerClassName != null) {
            // Either missing value returns early, so Firebase is not initialized either, even when
            // isInitFirebase is true.
            if (afInterface == null) return;
            if (config.appsflyerAppId == null) return;
            // 获取单例
            appsFlyerObjet = RewardLoadCallback.getInstance();

            appsFlyerObjet.init(context, config.appsflyerAppId, stdId, afInterface);
            isInited = true;
        }

        if (firebaseClassName != null) {
            try {
                // 获取单例
                firebaseObjet = FirebaseMediation.getInstance();

                // An exception here is caught, which leaves firebaseObjet set; fbeventTracking and
                // fbSetConsentTypes then call into that object.
                firebaseObjet.initSDK(context, config);

            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();
            }
        }

        isInited = true;
    }

    /**
     * 公参设置(键值对)
     */
    public void setSuperProperties(Map<String, Object> properties) {
        // For each registered class the static getInstance is called reflectively; only objects
        // implementing ADataFuncMediation receive the properties. Each class has its own try, so a
        // failure in one does not stop the others.
        if(initClassNames.isEmpty()) return;

        for (String clazzName : initClassNames) {
            try {
                Class<?> objClass = Class.forName(clazzName);
                Method clazzGetInstance = objClass.getDeclaredMethod("getInstance");
                Object objStatistics = null;
                try {
                    objStatistics = clazzGetInstance.invoke(null);
                } catch (Throwable th1) {
                    th1.getLocalizedMessage();
                }

                if (objStatistics != null) {
                    if (objStatistics instanceof ADataFuncMediation) {
                        ((ADataFuncMediation)objStatistics).setSuperProperties(properties);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();
            }
        }
    }

    /**
     * 清除公参设置
     */
    public void clearSuperProperties() {
        // Same reflective fan-out as setSuperProperties, calling clearSuperProperties on each
        // ADataFuncMediation singleton.
        if(initClassNames.isEmpty()) return;

        for (String clazzName : initClassNames) {
            try {
                Class<?> objClass = Class.forName(clazzName);
                Method clazzGetInstance = objClass.getDeclaredMethod("getInstance");
                Object objStatistics = null;
                try {
                    objStatistics = clazzGetInstance.invoke(null);
                } catch (Throwable th1) {
                    th1.getLocalizedMessage();
                }

                if (objStatistics != null) {
                    if (objStatistics instanceof ADataFuncMediation) {
                        ((ADataFuncMediation)objStatistics).clearSuperProperties();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();
            }
        }
    }

    /**
     * 取消公参
     */
    public void unsetSuperProperty(String propertyName) {
        // Same reflective fan-out, removing the single named property on each ADataFuncMediation
        // singleton.
        if(initClassNames.isEmpty()) return;

        for (String clazzName : initClassNames) {
            try {
                Class<?> objClass = Class.forName(clazzName);
                Method clazzGetInstance = objClass.getDeclaredMethod("getInstance");
                Object objStatistics = null;
                try {
                    objStatistics = clazzGetInstance.invoke(null);
                } catch (Throwable th1) {
                    th1.getLocalizedMessage();
                }

                if (objStatistics != null) {
                    if (objStatistics instanceof ADataFuncMediation) {
                        ((ADataFuncMediation)objStatistics).unsetSuperProperty(propertyName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();
            }
        }
    }

    /**
     * 三方的数据上报
     */
    @Deprecated
    public void eventTracking(final String eventName, final Map<String, Object> properties) {
        // Unlike the other reporting methods, this one is gated by isInited, so it stays silent
        // until an initPlatform call reaches its final assignment.
        if (!isInited) return;
        try {
            if (initClassNames.isEmpty()) return;
            for (String clazzName : initClassNames) {
                try {
                    Class<?> stdClass = Class.forName(clazzName);
                    // 反射获取单例
                    Method stdClassGetInstance = stdClass.getDeclaredMethod("getInstance");
                    Object stdClassObject = null;
                    try {
                        stdClassObject = stdClassGetInstance.invoke(null);
                    } catch (Throwable th1) {
                        th1.getLocalizedMessage();
                    }

                    if (stdClassObject != null) {
                        // The event reaches every registered ADataFuncMediation singleton, which
                        // can include both Firebase and the thinking adapter.
                        if (stdClassObject instanceof ADataFuncMediation) {
                            ((ADataFuncMediation)stdClassObject).eventTracking(eventName, properties);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    e.getMessage();
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * 数数的数据上报
     */
    public void theventTracking(final String eventName, final JSONObject properties) {
        // Needs both the thinking class name and thinkingObjet, so events sent before the
        // four-argument init are dropped.
        if (thinkingClassName == null) return;

        try {
            if (thinkingObjet != null) {
                if (thinkingObjet instanceof ADataFuncMediation) {
                    thinkingObjet.eventTracking(eventName, properties);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }
    }

    /**
     * banner 广告收益上报入口
     */
    public void hsAdBannerRevenue(final String eventName,
                                  final double revenue,
                                  final String countryCode,
                                  final String networkName,
                                  final String adUnitId,
                                  final String adFormat,
                                  final String placement,
                                  final String adPlan) {
        try {
            // The payload holds the seven arguments as given. revenue is not scaled here, unlike
            // the a10 field in thadRevenue.
            JSONObject event = new JSONObject();
            event.put("revenue", revenue);
            event.put("countryCode", countryCode);
            event.put("networkName", networkName);
            event.put("adUnitId", adUnitId);
            event.put("adFormat", adFormat);
            event.put("placement", placement);
            event.put("adPlan", adPlan);

            // Unlike thadRevenue, the banner event goes straight to GlDataManager.PrisaVan and does
            // not depend on the thinking class name.
            GlDataManager.PrisaVan.hseventTracking(eventName, event);
        } catch (Exception e) {
            e.printStackTrace();
            new StringBuilder().append("hsAdBannerRevenue：").append(e.getMessage());
        }
    }

    /**
     * 广告收益上报入口
     */
    public void thadRevenue(final String eventName,
                            final double revenue,
                            final String countryCode,
                            final String networkName,
                            final String adUnitId,
                            final String adFormat,
                            final String placement,
                            final String adCreateId,
                            final String adReviewId) {
        // Passes "" as the scene id, which is not null, so events sent through this overload
        // always carry an empty sceneID key.
        thadRevenue(eventName, revenue, countryCode, networkName, adUnitId, adFormat, placement, adCreateId, adReviewId, "");
    }

    /**
     * 广告收益上报入口
     */
    public void thadRevenue(final String eventName,
                            final double revenue,
                            final String countryCode,
                            final String networkName,
                            final String adUnitId,
                            final String adFormat,
                            final String placement,
                            final String adCreateId,
                            final String adReviewId,
                            final String sceneId) {
        // When the thinking class name is null nothing is sent at all, not even to HSTracker.
        if (thinkingClassName == null) return;

        JSONObject event = new JSONObject();
        try {
            event.put("revenue", revenue);
            event.put("countryCode", countryCode);
            event.put("networkName", networkName);
            event.put("adUnitId", adUnitId);
            event.put("adFormat", adFormat);
            event.put("placement", placement);

            // A null sceneId leaves the key out, while "" (from the shorter overload) writes it as
            // empty.
            if (sceneId != null) {
                event.put("sceneID", sceneId);
            }

            // The two id keys are always present: a null id is written as the literal text "null"
            // rather than being left out.
            if (adCreateId != null) {
                event.put("s_ad_create_id", adCreateId);
            } else {
                event.put("s_ad_create_id", "null");
            }
            if (adReviewId != null) {
                event.put("s_ad_review_id", adReviewId);
            } else {
                event.put("s_ad_review_id", "null");
            }

            event.put("s_network_state", PrefsStore.getInstance().getExtraTag());
            // Only the two named event names get a nested list; any other name is sent with the
            // base fields alone.
            if ("appLovin_sdk_ad_revenue".equals(eventName)) {

                JSONObject eventList = new JSONObject();
                eventList.put("a1", "v3");
                eventList.put("a2", PrefsStore.getInstance().getLimit());
                eventList.put("a3", "max");
                eventList.put("a4", networkName);
                eventList.put("a5", adUnitId);
                eventList.put("a6", placement);
                eventList.put("a7", adFormat);
                eventList.put("a8", PrefsStore.getInstance().getSegmentIndex());
                eventList.put("a9", PrefsStore.getInstance().getRewardLevel());
                // Revenue is scaled by 1000, so a revenue of 0.0025 is written as 2.5.
                eventList.put("a10", revenue * 1000.0);
                eventList.put("a11", CountryUtil.getA11());

                eventList.put("a12", CountryUtil.getA12());
                // a13 is read before putSegments stores the current list, so it shows what was
                // stored before this call, or "n" when nothing was stored.
                eventList.put("a13", PrefsStore.getInstance().getSegments() == null ? "n" : PrefsStore.getInstance().getSegments().toString());
                PrefsStore.getInstance().putSegments(eventList);
                eventList.put("a14", PrefsStore.getInstance().getAppName());
                eventList.put("a15", CountryUtil.getA15());
                eventList.put("a16", "9999");
                eventList.put("a18", PrefsStore.getInstance().getChannel());

                // Any format that does not match INTER, such as rewarded or banner, takes the
                // reward branch for ar19 and for the counters below.
                if (StringUtils.contentEquals("INTER", adFormat)) {
                    eventList.put("ar19", PrefsStore.getInstance().getInterPreEcpm());
                    // The stored pre-eCPM is consumed: it is reset to "" after being read, so the
                    // next event of this format reports "" unless something stores a new value
                    // first.
                    PrefsStore.getInstance().setInterPreEcpm("");

                    double lastSessionIsAverage = PrefsStore.getInstance().getLastSessionAverage();
                    // lastsession_is is added only when the stored average is above zero; 0 or a
                    // negative value leaves the key out.
                    if (lastSessionIsAverage > 0) {
                        eventList.put("lastsession_is", lastSessionIsAverage);
                    }
                }
                else {
                    eventList.put("ar19", PrefsStore.getInstance().getRewardPreEcpm());
                    PrefsStore.getInstance().setRewardPreEcpm("");
                }

                // Like ar19, the three tags ar20 to ar22 are read and then reset to "" for every
                // appLovin revenue event, whatever the format.
                eventList.put("ar20", PrefsStore.getInstance().getBackupTag());
                PrefsStore.getInstance().setBackupTag("");

                eventList.put("ar21", PrefsStore.getInstance().getVTag());
                PrefsStore.getInstance().setVTag("");

                eventList.put("ar22", PrefsStore.getInstance().getWTag());
                PrefsStore.getInstance().setWTag("");

                if (StringUtils.contentEquals("INTER", adFormat)) {
                    // The counter is incremented before bx6 is written, so the first INTER event
                    // of the process reports 1.
                    interShowNum++;

                    // bx1 to bx4 are sent on only one event, since the flag is switched off right
                    // after; later events omit them until the flag is set again.
                    if (PrefsStore.getInstance().isAdEnabled()) {
                        eventList.put("bx1", "yes");
                        eventList.put("bx2", PrefsStore.getInstance().getTagB());
                        eventList.put("bx3", PrefsStore.getInstance().getTagC());
                        eventList.put("bx4", PrefsStore.getInstance().getTagE2());
                        PrefsStore.getInstance().setAdEnabled(false);
                    }
                    eventList.put("bx5", PrefsStore.getInstance().getInterFirstLoad());
                    eventList.put("bx6", interShowNum);
                    // After the first report a stored "yes" becomes "no", so bx5 reads "yes" on at
                    // most one event per stored "yes".
                    if (StringUtils.contentEquals("yes", PrefsStore.getInstance().getInterFirstLoad())) {
                        PrefsStore.getInstance().setInterFirstLoad("no");
                    }

                    // bx7 is "less_24h" under one day; otherwise it is "more_24h_less_10" only
                    // when the segment index is below 11. For example, day 3 with index 11 omits
                    // bx7.
                    if (PrefsStore.getInstance().getDaysSinceFirstOpen() < 1) {
                        eventList.put("bx7", "less_24h");
                    } else if (PrefsStore.getInstance().getSegmentIndex() < 11) {
                        eventList.put("bx7", "more_24h_less_10");
                    }
                } else {
                    // Reward and other non-INTER formats share this counter, so one rewarded event
                    // and one banner event report bx6 as 1 and then 2.
                    rewardShowNum++;

                    if (PrefsStore.getInstance().isSplashEnabled()) {
                        eventList.put("bx1", "yes");
                        eventList.put("bx2", PrefsStore.getInstance().getTagA());
                        eventList.put("bx3", PrefsStore.getInstance().getTagD2());
                        eventList.put("bx4", PrefsStore.getInstance().getTagF());
                        PrefsStore.getInstance().setSplashEnabled(false);
                    }

                    eventList.put("bx5", PrefsStore.getInstance().getRewardFirstLoad());
                    eventList.put("bx6", rewardShowNum);
                    if (StringUtils.contentEquals("yes", PrefsStore.getInstance().getRewardFirstLoad())) {
                        PrefsStore.getInstance().setRewardFirstLoad("no");
                    }

                    if (PrefsStore.getInstance().getDaysSinceFirstOpen() < 1) {
                        eventList.put("bx7", "less_24h");
                    } else if (PrefsStore.getInstance().getRewardLevel() < 11) {
                        eventList.put("bx7", "more_24h_less_10");
                    }
                }
                event.put("s_event_list", eventList);

                // Adds ad_adunit_rprm next to s_event_list; this happens only for appLovin events.
                putAdunitRprm(adFormat, event);
            }
            else if ("admob_sdk_ad_revenue".equals(eventName)) {

                JSONObject admobList = new JSONObject();
                // The admob list is smaller; its bx1 holds the stored pre-eCPM, which this branch
                // does not reset, unlike the appLovin branch.
                admobList.put("a1", "v1");
                admobList.put("a2", PrefsStore.getInstance().getLimit());
                admobList.put("a3", "admob");
                admobList.put("a4", networkName);
                admobList.put("a5", adUnitId);
                admobList.put("a6", placement);
                admobList.put("a7", adFormat);
                admobList.put("a8", PrefsStore.getInstance().getSegmentIndex());
                admobList.put("a9", PrefsStore.getInstance().getRewardLevel());
                admobList.put("a10", revenue * 1000.0);
                if (StringUtils.contentEquals("INTER", adFormat)) {
                    admobList.put("bx1", PrefsStore.getInstance().getInterPreEcpm());
                } else {
                    admobList.put("bx1", PrefsStore.getInstance().getRewardPreEcpm());
                }
                event.put("s_admob_list", admobList);
            }
        } catch (Exception e) {
            // 组装参数出错时上报异常信息，收益事件仍照常上报
            try {
                e.printStackTrace();
                // A failure while building the payload is reported as a separate event with a
                // fixed stage and code. The revenue event is still sent afterwards with whatever
                // fields were already set.
                JSONObject catchEvent = new JSONObject();
                try {
                    catchEvent.put("s_stage", "revenue_failure");
                    catchEvent.put("s_catch_msg", e.toString());
                    catchEvent.put("s_catch_code", "2904");
                    GlDataManager.thinking.eventTracking("s_app_listener_catch", catchEvent);
                } catch (JSONException jsonException) {
                    e.printStackTrace();
                }
            } catch (Exception reportException) {
                reportException.printStackTrace();
                reportException.getMessage();
                // Only an exception while reporting the failure itself stops the method, and the
                // revenue event is then not sent.
                return;
            }
        }

        try {
            // The event goes to the thinking adapter first and then also to HSTracker when its SDK
            // reports init done; both share one try, so an exception from the first send skips the
            // second.
            theventTracking(eventName, event);

            if (HSTracker.isInitSdk()) {
                HSTracker.getInstance().track(eventName, event);
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }
    }

    /**
     * INTER formats get PrefsStore.ownerId and every other format gets userTag. A put failure is
     * ignored, which leaves the key out.
     */
    private void putAdunitRprm(String adFormat, JSONObject event) {
        try {
            if (StringUtils.contentEquals("INTER", adFormat)) {
                event.put("ad_adunit_rprm", PrefsStore.getInstance().ownerId);
            }
            else {
                event.put("ad_adunit_rprm", PrefsStore.getInstance().userTag);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 执行数数统计系统的对应接口
     */
    public void execThinkingDataFunc(String aMethodName, final JSONObject properties) {
        // Reaches the adapter only by reflection, so thinkingObjet is not needed; the named method
        // must be public and take exactly one JSONObject. A missing method lands in the outer
        // catch.
        if (thinkingClassName == null) return;

        try {
            Class<?> stdClass = Class.forName(thinkingClassName);
            Method stdClassGetInstance = stdClass.getDeclaredMethod("getInstance");
            Object stdClassObject = null;
            try {
                stdClassObject = stdClassGetInstance.invoke(null);
            } catch (Throwable th1) {
                th1.getLocalizedMessage();
            }

            if (stdClassObject != null) {
                Method eventMethod = stdClass.getMethod(aMethodName, JSONObject.class);
                try {
                    // Exceptions thrown by the target method are only formatted into an unused
                    // string, so the caller gets no sign that the call failed.
                    eventMethod.invoke(stdClassObject, properties);
                } catch (Throwable e) {
                    new StringBuilder().append("未能执行数数平台").append(aMethodName)
                            .append("方法：").append(e.getLocalizedMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }
    }
    // 获得数数平台对象
    public Object getThinkingObjet() {
        // Null until the four-argument initPlatform has run.
        return thinkingObjet;
    }

    public void afeventTracking(String eventName, Map<String, Object> eventValues) {
        // Needs both the class name and the object from the four-argument init; the call happens
        // only when the object also implements ADataFuncMediation.
        if (appsFlyerClassName == null) return;

        try {
            if (appsFlyerObjet != null) {
                if (appsFlyerObjet instanceof ADataFuncMediation) {
                    appsFlyerObjet.eventTracking(eventName, eventValues);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }
    }
    public void afAdRevenue(Map<String, String> data, String eventName, double revenue) {
        // Unlike afeventTracking this has no ADataFuncMediation check, so any stored appsFlyer
        // object receives the call.
        if (appsFlyerClassName == null) return;

        try {
            if (appsFlyerObjet != null) {
                appsFlyerObjet.adRevenue(data, eventName, revenue);
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }
    }
    /**
     * Uses the stored Firebase object when present and otherwise falls back to reflection; the
     * deprecated initPlatform leaves firebaseObjet null, so events sent after it take this
     * fallback.
     */
    public void fbeventTracking(String eventName, Object eventValues) {
        if (firebaseClassName == null) return;

        try {
            if (firebaseObjet != null) {
                firebaseObjet.eventTracking(eventName, eventValues);
            }
            else {
                Class<?> stdClass = Class.forName(firebaseClassName);
                // 反射获取单例
                Method stdClassGetInstance = stdClass.getDeclaredMethod("getInstance");
                Object stdClassObject = null;
                try {
                    stdClassObject = stdClassGetInstance.invoke(null);
                } catch (Throwable th1) {
                    th1.getLocalizedMessage();
                }

                if (stdClassObject != null) {
                    Method eventMethod = stdClass.getMethod("eventTracking", String.class, Object.class);
                    try {
                        eventMethod.invoke(stdClassObject, eventName, eventValues);
                    } catch (Throwable e) {
                        new StringBuilder().append("未能执行FireBase平台eventTracking方法：").append(e.getLocalizedMessage());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }
    }
    public void fbSetConsentTypes(boolean isAllowAD) {
        // There is no reflective fallback here, so consent is not passed on until the
        // four-argument init has set firebaseObjet.
        if (firebaseClassName == null) return;

        try {
            if (firebaseObjet != null) {
                firebaseObjet.updateConsent(isAllowAD);
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }
    }
    /**
     * The direct call is tried first; if it throws, the same properties are sent again through
     * execThinkingDataFunc by reflection.
     */
    public void user_set(JSONObject properties) {
        if (thinkingClassName == null) return;

        try {
            if (thinkingObjet != null) {
                if (thinkingObjet instanceof ADataFuncMediation) {
                    thinkingObjet.user_set(properties);
                }
            }
        } catch (Exception e) {
            e.getMessage();

            execThinkingDataFunc("user_set", properties);
        }
    }
    public void user_setOnce(JSONObject properties) {
        // These three methods go through execThinkingDataFunc, so they work from the class name
        // alone and do not need thinkingObjet.
        execThinkingDataFunc("user_setOnce", properties);
    }
    public void user_add(JSONObject properties) {
        execThinkingDataFunc("user_add", properties);
    }
    public void user_append(JSONObject properties) {
        execThinkingDataFunc("user_append", properties);
    }
    /**
     * The property name is a String, so execThinkingDataFunc, which looks for a JSONObject
     * parameter, cannot be used, and the lookup is done here.
     */
    public void user_unset(String propertyName) {
        if (thinkingClassName == null) return;

        try {
            Class<?> stdClass = Class.forName(thinkingClassName);
            Method stdClassGetInstance = stdClass.getDeclaredMethod("getInstance");
            Object stdClassObject = null;
            try {
                stdClassObject = stdClassGetInstance.invoke(null);
            } catch (Throwable th1) {
                th1.getLocalizedMessage();
            }

            if (stdClassObject != null) {
                Method eventMethod = stdClass.getMethod("user_unset", String.class);
                try {
                    eventMethod.invoke(stdClassObject, propertyName);
                } catch (Throwable e) {
                    new StringBuilder().append("未能执行数数平台user_unset方法：").append(e.getLocalizedMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }
    }
    public String thDistinctId() {
        if (thinkingClassName == null) return null;

        // The cached id from initPlatform wins; otherwise getIdentify is called and its result
        // turned into text, where a null result becomes "null".
        if (thdistinctId != null) return thdistinctId;

        try {
            Class<?> stdClass = Class.forName(thinkingClassName);
            Method stdClassGetInstance = stdClass.getDeclaredMethod("getInstance");
            Object stdClassObject = null;
            try {
                stdClassObject = stdClassGetInstance.invoke(null);
            } catch (Throwable th1) {
                th1.getLocalizedMessage();
            }

            if (stdClassObject != null) {
                Method eventMethod = stdClass.getMethod("getIdentify");
                try {
                    // The id fetched here is not cached, so each call without a cached id makes a
                    // new reflective call.
                    return String.valueOf(eventMethod.invoke(stdClassObject));
                } catch (Throwable e) {
                    new StringBuilder().append("未能执行数数平台getIdentify方法：").append(e.getLocalizedMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }
        return null;
    }
    public void thFlush() {
        // Needs both the class name and the object from the four-argument init.
        if (thinkingClassName == null) return;

        try {
            if (thinkingObjet != null) {
                if (thinkingObjet instanceof ADataFuncMediation) {
                    thinkingObjet.flush();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }
    }
    public void enableOpenTrack() {
        // Calls the adapter's no-argument enableOpenTrack by reflection, so thinkingObjet is not
        // needed.
        if (thinkingClassName == null) return;

        try {
            Class<?> stdClass = Class.forName(thinkingClassName);
            Method stdClassGetInstance = stdClass.getDeclaredMethod("getInstance");
            Object stdClassObject = null;
            try {
                stdClassObject = stdClassGetInstance.invoke(null);
            } catch (Throwable th1) {
                th1.getLocalizedMessage();
            }

            if (stdClassObject != null) {
                Method eventMethod = stdClass.getMethod("enableOpenTrack");
                try {
                    eventMethod.invoke(stdClassObject);
                } catch (Throwable e) {
                    new StringBuilder().append("未能执行数数平台enableOpenTrack方法：").append(e.getLocalizedMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }
    }
    public void eventStart(String eventName) {
        // Calls the adapter's method of the same name by reflection with only the event name;
        // eventEnd below uses the same lookup and also passes a JSONObject.
        if (thinkingClassName == null) return;

        try {
            Class<?> stdClass = Class.forName(thinkingClassName);

            // 反射获取单例
            Method stdClassGetInstance = stdClass.getDeclaredMethod("getInstance");
            Object stdClassObject = null;
            try {
                stdClassObject = stdClassGetInstance.invoke(null);
            } catch (Throwable th1) {
                th1.getLocalizedMessage();
            }

            if (stdClassObject != null) {
                Method startMethod = stdClass.getMethod("eventStart", String.class);
                try {
                    startMethod.invoke(stdClassObject, eventName);
                } catch (Throwable e) {
                    new StringBuilder().append("未能执行数数平台eventStart方法：").append(e.getLocalizedMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }
    }
    public void eventEnd(String eventName, JSONObject properties) {
        if (thinkingClassName == null) return;

        try {
          Class<?> stdClass = Class.forName(thinkingClassName);

          // 反射获取单例
            Method stdClassGetInstance = stdClass.getDeclaredMethod("getInstance");
            Object stdClassObject = null;
            try {
              stdClassObject = stdClassGetInstance.invoke(null);
          } catch (Throwable th1) {
              th1.getLocalizedMessage();
          }

            if (stdClassObject != null) {
                Method startMethod = stdClass.getMethod("eventEnd", String.class, JSONObject.class);
                try {
                    startMethod.invoke(stdClassObject, eventName, properties);
                } catch (Throwable e) {
                    new StringBuilder().append("未能执行数数平台eventEnd方法：").append(e.getLocalizedMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }
    }

    public void start(Context context) {
        // Needs the appsFlyer object stored by the four-argument init; before that, or when
        // isInitAppsFlyer was false, the call does nothing.
        if (appsFlyerClassName == null) return;

        try {
            if (appsFlyerObjet != null) {
                appsFlyerObjet.start(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }
    }

    /**
     * 数据SDK的版本号
     */
    public String dataSDKVersion() {
        // A fixed string returned as is; nothing in this class reads it.
        return "1.0.2.2";
    }
}
