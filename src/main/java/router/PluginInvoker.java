/*
 * Resolves a call to its provider class, creates that class once through its no-argument
 * constructor and keeps it in a concurrent map keyed by class name. Each call is then passed on to
 * that instance.
 */
package router;

import android.content.Context;

import cn.thinkingdata.android.utils.TDLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs a call on the provider that Router.route found for it (routing it first if that was not
 * done); one provider instance per class.
 */
public final class PluginInvoker {
    private static final String TAG = "ThinkingAnalytics.TRouter";
    private static final PluginInvoker INSTANCE = new PluginInvoker();
    private final Map<String, PluginProvider> instances = new ConcurrentHashMap<>();

    public static PluginInvoker getInstance() {
        return INSTANCE;
    }

    public Object invoke(Context context, PluginCall call) {
        if (call.getName() == null && !Router.route(call)) {
            return null;
        }
        // Disabled calls and calls whose provider type is UNKNOWN are logged and answered with
        // null.
        if (!call.isEnabled() || call.getProvider() == PluginType.UNKNOWN) {
            TDLog.e(TAG, "plugin not available: " + call.getPluginName());
            return null;
        }
        PluginProvider provider = instances.get(call.getName());
        if (provider == null) {
            try {
                provider = (PluginProvider) Class.forName(call.getName()).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                // A class that cannot be found or built gives null and is not cached, so the next
                // call tries again.
                TDLog.e(TAG, "can't create plugin " + call.getName() + ": " + e);
                return null;
            }
            instances.put(call.getName(), provider);
        }
        return provider.invoke(context, call);
    }
}
