/*
 * Gives callers one static nested class per analytics platform (ThinkingData, AppsFlyer, Firebase,
 * the hs tracker), plus shared super properties. Most calls go straight to the ADataSDKContext
 * singleton. user_uniqAppend instead calls WThinkingDataAdapter directly, and hseventTracking
 * calls HSTracker. The nested classes hold only static methods, so callers never create instances.
 */
package com.zaldetec.juggle.datareport.core.api;

import com.zaldetec.juggle.datareport.core.HSTracker;
import com.zaldetec.juggle.datareport.core.mediation.ADataSDKContext;
import com.zaldetec.juggle.datareport.thinkingdata.WThinkingDataAdapter;

import app.core.DeviceEnvironment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static entry to the analytics platforms; every call hands on to ADataSDKContext.
 */
public class GlDataManager {

    public static void setSuperProperties(Map<String, Object> properties) {
        ADataSDKContext.getInstance().setSuperProperties(properties);
    }

    /**
     * Copies the JSON's top-level keys into a HashMap using opt, so nested objects stay as
     * JSONObject values. A null argument is passed on as a null map, not an empty one.
     */
    public static void setSuperProperties(JSONObject properties) {
        Map<String, Object> map = null;
        if (properties != null) {
            map = new HashMap<>();
            Iterator<String> keys = properties.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, properties.opt(key));
            }
        }
        setSuperProperties(map);
    }

    /** ThinkingData */
    public static class thinking {

        /** properties: a JSONObject, a Map (sent as a JSONObject) or null. */
        public static void eventTracking(String eventName, Object properties) {
            // A Map is converted with DeviceEnvironment.toJson. A null casts to null and is passed
            // on. Any other type fails the cast with a ClassCastException.
            JSONObject json;
            if (properties instanceof Map) {
                json = DeviceEnvironment.toJson((Map<?, ?>) properties);
            } else {
                json = (JSONObject) properties;
            }
            ADataSDKContext.getInstance().theventTracking(eventName, json);
        }

        /**
         * The two overloads differ only in sceneId; this one calls thadRevenue without it.
         */
        public static void adRevenue(String eventName, double revenue, String countryCode, String networkName,
                                     String adUnitId, String adFormat, String placement, String adCreateId,
                                     String adReviewId) {
            ADataSDKContext.getInstance().thadRevenue(eventName, revenue, countryCode, networkName, adUnitId,
                    adFormat, placement, adCreateId, adReviewId);
        }

        public static void adRevenue(String eventName, double revenue, String countryCode, String networkName,
                                     String adUnitId, String adFormat, String placement, String adCreateId,
                                     String adReviewId, String sceneId) {
            ADataSDKContext.getInstance().thadRevenue(eventName, revenue, countryCode, networkName, adUnitId,
                    adFormat, placement, adCreateId, adReviewId, sceneId);
        }

        public static void user_set(JSONObject properties) {
            ADataSDKContext.getInstance().user_set(properties);
        }

        public static void user_uniqAppend(JSONObject properties) {
            // Bypasses ADataSDKContext and goes to the ThinkingData adapter directly.
            WThinkingDataAdapter.getInstance().user_uniqAppend(properties);
        }

        public static String distinctId() {
            return ADataSDKContext.getInstance().thDistinctId();
        }

        public static void flush() {
            ADataSDKContext.getInstance().thFlush();
        }
    }

    /** AppsFlyer */
    public static class appsflyer {

        public static void eventTracking(String eventName, Map<String, Object> eventValues) {
            ADataSDKContext.getInstance().afeventTracking(eventName, eventValues);
        }

        public static void adRevenue(Map<String, String> data, String networkName, double revenue) {
            ADataSDKContext.getInstance().afAdRevenue(data, networkName, revenue);
        }
    }

    /** Firebase */
    public static class firebase {

        /** properties: a Bundle or null. */
        public static void eventTracking(String eventName, Object properties) {
            // The properties object is passed on unchanged; turning it into platform data is left
            // to ADataSDKContext.
            ADataSDKContext.getInstance().fbeventTracking(eventName, properties);
        }
    }

    /** The app's own hs tracker */
    public static class PrisaVan {

        public static void hseventTracking(String eventName, JSONObject properties) {
            // Events are dropped until HSTracker.init has run; track repeats the same check.
            if (HSTracker.isInitSdk()) {
                HSTracker.getInstance().track(eventName, properties);
            }
        }

        public static void hsAdBannerRevenue(String eventName, double revenue, String countryCode,
                                             String networkName, String adUnitId, String adFormat,
                                             String placement, String adPlan) {
            // Unlike hseventTracking, banner revenue for the hs tracker is routed through
            // ADataSDKContext rather than HSTracker.
            ADataSDKContext.getInstance().hsAdBannerRevenue(eventName, revenue, countryCode, networkName, adUnitId,
                    adFormat, placement, adPlan);
        }
    }
}
