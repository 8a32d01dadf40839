// Stand-in for AppsFlyer's AppsFlyerLib (the AppsFlyer SDK can't be had here): keeps the customer id and
// logged events, prints one line per event and sends nothing. Each start answers the listener with the install's
// attribution: what a test set (setConversionData), else the system properties start.media_source and start.campaign
// (organic when no media source is given).
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    /** One logged event, as given. */
    public static class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    private static AppsFlyerLib instance;

    public final List<Event> events = new ArrayList<>();
    public String customerUserId;
    public int startCount = 0;
    private AppsFlyerConversionListener listener;
    private Map<String, Object> conversionData;

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.listener = listener;
        return this;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void start(Context context) {
        startCount++;
        System.out.println("[AppsFlyer] start");
        final AppsFlyerConversionListener l = listener;
        if (l == null) return;
        final Map<String, Object> data = conversionData != null ? conversionData : attribution();
        new Handler(Looper.getMainLooper()).post(() -> l.onConversionDataSuccess(data));
    }

    /** The install's attribution from the settings: organic unless a media source is given. */
    private static Map<String, Object> attribution() {
        Map<String, Object> data = new HashMap<>();
        String mediaSource = System.getProperty("start.media_source", "");
        data.put("af_status", mediaSource.isEmpty() ? "Organic" : "Non-organic");
        if (!mediaSource.isEmpty()) {
            data.put("media_source", mediaSource);
            data.put("campaign", System.getProperty("start.campaign", ""));
        }
        return data;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new Event(eventName, eventValues));
        System.out.println("[AppsFlyer] logEvent " + eventName + " " + eventValues);
    }

    public void setConversionData(Map<String, Object> data) {
        conversionData = data;
    }
}
