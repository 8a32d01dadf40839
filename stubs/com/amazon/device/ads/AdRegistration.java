// Stand-in for Amazon APS's AdRegistration: registers the app key; bid requests fail until it is done.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    private static AdRegistration instance;
    private final String appKey;
    private static boolean logging;
    private static boolean testing;
    private static String[] mraidVersions;
    private static MRAIDPolicy mraidPolicy;

    private AdRegistration(String appKey) {
        this.appKey = appKey;
    }

    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        if (instance == null) {
            instance = new AdRegistration(appKey);
        }
        return instance;
    }

    static synchronized boolean isInitialized() {
        return instance != null;
    }

    /**
     * Only stores the flag, which this stub never reads, whereas APS turns on its own SDK logging.
     */
    public static void enableLogging(boolean enable) {
        logging = enable;
    }

    public static void enableTesting(boolean enable) {
        testing = enable;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        mraidVersions = versions;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }
}
