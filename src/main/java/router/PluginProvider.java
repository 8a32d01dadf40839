package router;

import android.content.Context;

/**
 * What a provider class named in router/providers.properties implements: it answers the routed
 * call (its target and params) and its result is the result of PluginCall.invoke.
 */
public interface PluginProvider {
    Object invoke(Context context, PluginCall call);
}
