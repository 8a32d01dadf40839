// Stand-in for the SCAR adapter's signal collector: built over the adapter's request config.
package scarsignals;

import scarconfig.AdRequestConfig;

public class SignalCollector {
    private final AdRequestConfig config;

    public SignalCollector(AdRequestConfig config) {
        this.config = config;
    }
}
