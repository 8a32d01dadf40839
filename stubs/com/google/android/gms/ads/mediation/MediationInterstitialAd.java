// Stand-in for Google Mobile Ads' MediationInterstitialAd: an interstitial an adapter loaded, shown on request.
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationInterstitialAd {
    void showAd(Context context);
}
