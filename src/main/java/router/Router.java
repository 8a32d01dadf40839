/*
 * Static registry that resolves a PluginCall by plugin name. It looks first in plugins, then in
 * providers, which init loads. On a match it copies type, class name and enabled flag onto the
 * call.
 */
package router;

import android.content.Context;

import cn.thinkingdata.android.utils.TDLog;

import java.util.HashMap;
import java.util.Map;

public abstract class Router {
    public static Map plugins = new HashMap();

    public static Map providers;

    /**
     * Must run before route looks up a name missing from plugins; until then providers is null and
     * the lookup throws.
     */
    public static synchronized void init(Context context) {
        providers = PluginLoader.loadProviders();
    }

    public static boolean route(PluginCall pluginCall) {
        // An entry in plugins takes precedence over a provider with the same name.
        PluginInfo pluginInfo = (PluginInfo) plugins.get(pluginCall.getPluginName());
        if (pluginInfo == null) {
            pluginInfo = (PluginInfo) providers.get(pluginCall.getPluginName());
        }
        if (pluginInfo == null) {
            TDLog.e("ThinkingAnalytics.TRouter", "not find plugin：" + pluginCall.getPluginName());
            // An unknown name is logged and leaves the call's fields unchanged.
            return false;
        }
        pluginCall.setProvider(pluginInfo.getProvider());
        pluginCall.setName(pluginInfo.getName());
        pluginCall.setEnabled(pluginInfo.isEnabled());
        return true;
    }
}
