package app.core;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Facts about the running app and the conversions between the property maps and the forms each
 * analytics SDK takes.
 */
public class DeviceEnvironment {

    public static boolean isDebugMode(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * True in the app's own process, false in a helper process such as "pkg:remote".
     */
    public static boolean isMainProcess() {
        Context context = AppContextHolder.getContext();
        if (context == null || Build.VERSION.SDK_INT < 28) {
            return true;
        }
        return context.getPackageName().equals(Application.getProcessName());
    }

    /**
     * The map as a JSONObject; null gives an empty object, an entry JSON refuses is left out.
     */
    public static JSONObject toJson(Map<?, ?> map) {
        JSONObject json = new JSONObject();
        if (map == null) {
            return json;
        }
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            try {
                json.put(String.valueOf(entry.getKey()), JSONObject.wrap(entry.getValue()));
            } catch (JSONException ignored) {
            }
        }
        return json;
    }

    /**
     * The map as a Bundle of its number, boolean and text values (others as their text); null for a null map.
     */
    public static Bundle toBundle(Map<?, ?> map) {
        if (map == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = String.valueOf(entry.getKey());
            Object value = entry.getValue();
            if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                bundle.putLong(key, ((Number) value).longValue());
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value != null) {
                bundle.putString(key, String.valueOf(value));
            }
        }
        return bundle;
    }

    /**
     * The super properties the game sends as JSON text; an empty object when the text is not JSON.
     */
    public static JSONObject getSuperProperties(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private DeviceEnvironment() {
    }
}
