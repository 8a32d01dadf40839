package com.zaldetec.juggle.datareport.core.api;

/**
 * Settings for ADataSDKContext.initPlatform: the platform app ids and which optional platforms start.
 */
public class LizDataInitConfig {
    public String thinkingAppId;
    public String appsflyerAppId;
    public boolean isInitFirebase;
    public boolean isInitAppsFlyer;
}
