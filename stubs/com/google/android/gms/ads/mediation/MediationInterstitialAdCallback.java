// Stand-in for Google Mobile Ads' MediationInterstitialAdCallback: the events an adapter relays for its
// interstitial.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationInterstitialAdCallback {
    void reportAdImpression();

    void reportAdClicked();

    void onAdOpened();

    void onAdClosed();

    void onAdFailedToShow(AdError adError);
}
