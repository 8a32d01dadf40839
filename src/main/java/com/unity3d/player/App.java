package com.unity3d.player;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.bugsnag.android.Bugsnag;
import com.tencent.mmkv.MMKV;
import com.zaldetec.juggle.datareport.core.api.IntDataAFInterface;
import com.zaldetec.juggle.datareport.core.api.LizDataInitConfig;
import com.zaldetec.juggle.datareport.core.mediation.ADataSDKContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ads.config.DeviceHelper;
import app.core.AppContextHolder;
import app.core.PrefsStore;
import app.shortcut.ShortcutManagerHelper;

/**
 * The manifest's Application: it sets up what the launcher activity relies on (the context holder,
 * MMKV, crash reporting, the device tier, the analytics platforms, the launcher shortcuts) and
 * keeps the process-wide start state the reports read.
 */
public class App extends Application {

    /** When the process started (ms); start-up times are measured from it. */
    public static long sAppStartTime;
    /** Whether Firebase and AppsFlyer may start; the device tiers (DeviceHelper) turn them off. */
    public static boolean isInitFireBase = true;
    public static boolean isInitAppsFlyer = true;
    /** AppsFlyer attribution (media source and campaign), sent with the config request. */
    public static String mediaSoure = "";
    public static String campaign = "";
    public static Context mAppContext;

    private final List<Activity> liveActivities = new ArrayList<>();

    @Override
    public void onCreate() {
        sAppStartTime = System.currentTimeMillis();
        super.onCreate();
        mAppContext = this;
        AppContextHolder.setContext(this);
        MMKV.initialize(this);
        Bugsnag.start(this);
        // The device tier decides whether Firebase and AppsFlyer start, so it comes first.
        DeviceHelper.initDeviceRules(this);
        initAnalytics();
        ShortcutManagerHelper.getInstance().refreshShortcuts();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (liveActivities) {
                    liveActivities.add(activity);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (liveActivities) {
                    liveActivities.remove(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    private void initAnalytics() {
        LizDataInitConfig config = new LizDataInitConfig();
        config.thinkingAppId = "YOUR_THINKING_APP_ID";
        config.appsflyerAppId = "YOUR_APPSFLYER_DEV_KEY";
        config.isInitFirebase = isInitFireBase;
        config.isInitAppsFlyer = isInitAppsFlyer;
        ADataSDKContext.getInstance().initPlatform(this, config, distinctId -> {
        }, new IntDataAFInterface() {
            /** The attribution is kept for the config requests of this and later launches. */
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                Object mediaSource = conversionData.get("media_source");
                Object campaignName = conversionData.get("campaign");
                mediaSoure = mediaSource == null ? "" : String.valueOf(mediaSource);
                campaign = campaignName == null ? "" : String.valueOf(campaignName);
                PrefsStore.getInstance().putString2("media_source", mediaSoure);
                PrefsStore.getInstance().putString2("campaign", campaign);
            }

            @Override
            public void onConversionDataFail(String error) {
            }
        });
    }

    /**
     * Finishes every activity left over the game's task root, such as an ad page that stayed
     * open after its ad closed. Runs on the main thread.
     */
    public void closeOtherActivity() {
        List<Activity> others = new ArrayList<>();
        synchronized (liveActivities) {
            for (Activity activity : liveActivities) {
                if (!activity.isTaskRoot() && !activity.isFinishing()) {
                    others.add(activity);
                }
            }
        }
        for (Activity activity : others) {
            activity.runOnUiThread(activity::finish);
        }
    }
}
