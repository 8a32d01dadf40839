package com.google.ads.mediation.afg.admob;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdConfiguration;

/**
 * Builds the AdRequest a custom event sends for one mediated load. The request carries nothing
 * from the mediation configuration beyond what a plain AdMob request has.
 */
public class AdRequestBuilder {
    private static final AdRequestBuilder INSTANCE = new AdRequestBuilder();

    public static AdRequestBuilder getInstance() {
        return INSTANCE;
    }

    private AdRequestBuilder() {
    }

    public AdRequest build(MediationAdConfiguration configuration) {
        return new AdRequest.Builder().build();
    }
}
