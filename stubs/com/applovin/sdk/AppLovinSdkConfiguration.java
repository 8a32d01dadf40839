// Stand-in for AppLovin's AppLovinSdkConfiguration: the country and consent state the SDK reports after start.
package com.applovin.sdk;

import java.util.Locale;

public class AppLovinSdkConfiguration {
    public enum ConsentDialogState {
        UNKNOWN, DOES_NOT_APPLY
    }

    /** The device's country (the stand-in has no geo lookup), lower case. */
    public String getCountryCode() {
        return Locale.getDefault().getCountry().toLowerCase(Locale.ROOT);
    }

    public ConsentDialogState getConsentDialogState() {
        return ConsentDialogState.DOES_NOT_APPLY;
    }
}
