package app.core;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Fluent builder of an event's properties: each put returns this, build gives the JSONObject that
 * the analytics calls take.
 */
public class EventParams {

    private final JSONObject json = new JSONObject();

    public EventParams put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
            // a NaN or infinite number is not JSON: the key is left out
        }
        return this;
    }

    public EventParams putString(String key, String value) {
        return put(key, value);
    }

    public EventParams putInt(String key, int value) {
        return put(key, value);
    }

    public EventParams putLong(String key, long value) {
        return put(key, value);
    }

    public EventParams putBoolean(String key, boolean value) {
        return put(key, value);
    }

    public EventParams putNumber(String key, double value) {
        return put(key, value);
    }

    public EventParams putJson(String key, JSONObject value) {
        return put(key, value);
    }

    /**
     * A status value goes in as its name, e.g. an enum constant's.
     */
    public EventParams putStatus(String key, Object status) {
        return put(key, String.valueOf(status));
    }

    public EventParams putIf(boolean condition, String key, Object value) {
        return condition ? put(key, value) : this;
    }

    public JSONObject build() {
        return json;
    }

    public JSONObject toJson() {
        return json;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
        return map;
    }
}
