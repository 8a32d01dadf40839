// Stand-in for ThinkingData's ThinkingAnalyticsSDK (the analytics SDK can't be had here): one instance per app id;
// it keeps the events (each with the super properties of its time under its own properties), user properties, super
// properties and distinct id it is given, prints one line per event and sends nothing (so flush, login and auto-track
// change nothing).
package cn.thinkingdata.android;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ThinkingAnalyticsSDK {
    public enum AutoTrackEventType { APP_INSTALL, APP_START, APP_END, APP_VIEW_SCREEN, APP_CLICK, APP_CRASH }

    /** One tracked event or user-property call, as given. */
    public static class Event {
        public final String name;
        public final JSONObject properties;

        Event(String name, JSONObject properties) {
            this.name = name;
            this.properties = properties;
        }
    }

    private static final Map<String, ThinkingAnalyticsSDK> INSTANCES = new HashMap<>();

    public final List<Event> events = new ArrayList<>();
    /** user_* calls, kept under their method name. */
    public final List<Event> userCalls = new ArrayList<>();
    public JSONObject superProperties = new JSONObject();
    private final String deviceId = UUID.randomUUID().toString();
    private String distinctId;

    private ThinkingAnalyticsSDK() {
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK sdk = INSTANCES.get(config.appId);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK();
            INSTANCES.put(config.appId, sdk);
        }
        return sdk;
    }

    private void log(String line) {
        System.out.println("[ThinkingData] " + line);
    }

    public void track(String eventName, JSONObject properties) {
        JSONObject all = new JSONObject();
        putAll(all, superProperties);
        putAll(all, properties);
        events.add(new Event(eventName, all));
        log("track " + eventName + " " + all);
    }

    private static void putAll(JSONObject to, JSONObject from) {
        if (from == null) return;
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                to.put(key, from.opt(key));
            } catch (Exception ignored) {
            }
        }
    }

    private void userCall(String method, JSONObject properties) {
        userCalls.add(new Event(method, properties));
        log(method + " " + properties);
    }

    public void user_set(JSONObject properties) {
        userCall("user_set", properties);
    }

    public void user_setOnce(JSONObject properties) {
        userCall("user_setOnce", properties);
    }

    public void user_add(JSONObject properties) {
        userCall("user_add", properties);
    }

    public void user_uniqAppend(JSONObject properties) {
        userCall("user_uniqAppend", properties);
    }

    public void user_delete() {
        userCall("user_delete", null);
    }

    public void user_unset(String key) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("key", key);
        } catch (Exception ignored) {
        }
        userCall("user_unset", properties);
    }

    /**
     * Empty in this stub, whereas the real SDK's flush uploads the queued data at once.
     */
    public void flush() {
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDistinctId() {
        return distinctId != null ? distinctId : deviceId;
    }

    public void identify(String identity) {
        distinctId = identity;
    }

    /**
     * Empty in this stub, whereas the real SDK's login sets the account id sent with later events.
     */
    public void login(String accountId) {
    }

    public void logout() {
    }

    public void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
    }

    public void setSuperProperties(JSONObject properties) {
        putAll(superProperties, properties);
    }

    public void unsetSuperProperty(String key) {
        superProperties.remove(key);
    }

    public void clearSuperProperties() {
        superProperties = new JSONObject();
    }
}
