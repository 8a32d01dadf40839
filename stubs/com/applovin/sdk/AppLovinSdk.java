// Stand-in for AppLovin's AppLovinSdk: one SDK per app; initialize answers on the main looper with the configuration.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxSegmentCollection;

public class AppLovinSdk {
    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();
    private AppLovinSdkInitializationConfiguration initConfiguration;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    /**
     * Stores the configuration and answers on the next main-looper turn with a fixed
     * configuration, without contacting any server.
     */
    public void initialize(AppLovinSdkInitializationConfiguration initConfiguration, final SdkInitializationListener listener) {
        this.initConfiguration = initConfiguration;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSdkInitialized(configuration);
                }
            }
        });
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public MaxSegmentCollection getSegmentCollection() {
        return initConfiguration == null ? null : initConfiguration.getSegmentCollection();
    }

    /**
     * Only writes a log line here; MAX opens its mediation debugger screen.
     */
    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "mediation debugger");
    }
}
