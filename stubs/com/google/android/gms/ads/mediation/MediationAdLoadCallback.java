// Stand-in for Google Mobile Ads' MediationAdLoadCallback: an adapter reports its loaded ad (and gets the callback
// for that ad's events back) or its failure.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {
    MediationAdCallbackT onSuccess(MediationAdT mediationAd);

    void onFailure(AdError adError);
}
