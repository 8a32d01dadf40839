/*
 * Sends analytics events to the ThinkingData channel of GlDataManager through one shared instance
 * that Companion.getInstance() returns. The two failure reports use fixed event names. track uses
 * whatever name was last given to setEventName, which stays for every later call, so setEventName
 * has to run before track.
 */
package ad.banner;

import com.zaldetec.juggle.datareport.core.api.GlDataManager;

import org.json.JSONObject;

/** Sends one named ThinkingData event: the banner load and display failures, or the event set by setEventName. */
public class EventLogger {
    public static final Companion Companion = new Companion();

    private static final EventLogger INSTANCE = new EventLogger();

    private String eventName;

    public static class Companion {
        public EventLogger getInstance() {
            return INSTANCE;
        }
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void track(JSONObject properties) {
        GlDataManager.thinking.eventTracking(eventName, properties);
    }

    public void reportAdLoadFailed(JSONObject properties) {
        GlDataManager.thinking.eventTracking("s_ad_load_fail_test", properties);
    }

    public void reportAdDisplayFailed(JSONObject properties) {
        GlDataManager.thinking.eventTracking("s_ad_show_fail", properties);
    }
}
