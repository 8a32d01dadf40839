// Stand-in for Google Mobile Ads' MediationBannerAdCallback: the events an adapter relays for its banner.
package com.google.android.gms.ads.mediation;

public interface MediationBannerAdCallback {
    void reportAdImpression();

    void onAdOpened();
}
