// Stand-in for Google Mobile Ads' MediationConfiguration: the key under which a custom event's server parameter
// (its AdMob dashboard "parameter" string) comes in the server parameters.
package com.google.android.gms.ads.mediation;

public class MediationConfiguration {
    public static final String CUSTOM_EVENT_SERVER_PARAMETER_FIELD = "parameter";
}
