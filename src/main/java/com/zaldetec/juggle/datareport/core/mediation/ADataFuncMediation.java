package com.zaldetec.juggle.datareport.core.mediation;

import android.content.Context;

import com.zaldetec.juggle.datareport.core.api.LizDataInitConfig;

import java.util.Map;

/**
 * Base of the analytics platform adapters that ADataSDKContext fans out to.
 */
public abstract class ADataFuncMediation {

    public abstract String getPlatformName();

    public abstract String getPlatformVersion();

    public abstract void initSDK(Context context, LizDataInitConfig initConfig);

    public abstract void eventTracking(String eventName, Object properties);

    public abstract void setSuperProperties(Map<String, Object> properties);

    public abstract void unsetSuperProperty(String key);

    public abstract void clearSuperProperties();

    /** Calls a platform method by name; platforms without such calls ignore it. */
    public void invokeMethod(String method, Object... args) {
    }

    /** Sends what the platform has cached; platforms that send at once do nothing. */
    public void flush() {
    }
}
