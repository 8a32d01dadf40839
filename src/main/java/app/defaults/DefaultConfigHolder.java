/*
 * Holds one AdSwitchesImpl built at class load from five p0_2.h() values; every caller shares that
 * same instance.
 */
package app.defaults;

import kotlin.collections.p0_2;

public abstract class DefaultConfigHolder {
    private static final AdSwitches defaultConfig = new AdSwitchesImpl(p0_2.h(), p0_2.h(), p0_2.h(), p0_2.h(), p0_2.h());

    public static AdSwitches getDefaultConfig() {
        return defaultConfig;
    }
}
