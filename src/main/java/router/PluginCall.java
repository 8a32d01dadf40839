/*
 * Builder for a call to a named plugin. Chained putters fill params, setTarget is optional, and
 * invoke passes the call to the PluginInvoker singleton. Because it extends PluginInfo,
 * Router.route can copy a registered plugin's provider type, name and enabled flag onto the call.
 */
package router;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PluginCall extends PluginInfo {
    /**
     * A raw map; putting the same key twice keeps only the later value.
     */
    public Map params = new HashMap();
    private String pluginName;
    private String target;

    public PluginCall(String pluginName) {
        this.pluginName = pluginName;
    }

    public Object call() {
        // Same as invoke with a null context.
        return invoke(null);
    }

    public PluginCall putInt(String key, int value) {
        // Boxed before storage, so readers get an Integer object.
        this.params.put(key, Integer.valueOf(value));
        return this;
    }

    public PluginCall putObject(String key, Object value) {
        this.params.put(key, value);
        return this;
    }

    public PluginCall putString(String key, String value) {
        this.params.put(key, value);
        return this;
    }

    public Object invoke(Context context) {
        return PluginInvoker.getInstance().invoke(context, this);
    }

    public PluginCall setTarget(String target) {
        this.target = target;
        return this;
    }

    public String getTarget() {
        return this.target;
    }

    public String getPluginName() {
        return this.pluginName;
    }
}
