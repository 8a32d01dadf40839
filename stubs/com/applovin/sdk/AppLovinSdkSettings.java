// Stand-in for AppLovin's AppLovinSdkSettings: extra parameters, logging and debugger switches, user id.
package com.applovin.sdk;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdkSettings {
    private final Map<String, String> extraParameters = new HashMap<>();
    private boolean verboseLogging;
    private boolean creativeDebuggerEnabled;
    private String userIdentifier;

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    /** The extra parameters set so far (for tests). */
    public Map<String, String> getExtraParameters() {
        return extraParameters;
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    public void setCreativeDebuggerEnabled(boolean creativeDebuggerEnabled) {
        this.creativeDebuggerEnabled = creativeDebuggerEnabled;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }
}
