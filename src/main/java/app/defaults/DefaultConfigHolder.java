/*
 * Holds one AdSwitchesImpl built at class load from five empty maps; every caller shares that
 * same instance.
 */
package app.defaults;

import kotlin.collections.MapsKt;

public abstract class DefaultConfigHolder {
    private static final AdSwitches defaultConfig = new AdSwitchesImpl(MapsKt.emptyMap(), MapsKt.emptyMap(), MapsKt.emptyMap(), MapsKt.emptyMap(), MapsKt.emptyMap());

    public static AdSwitches getDefaultConfig() {
        return defaultConfig;
    }
}
