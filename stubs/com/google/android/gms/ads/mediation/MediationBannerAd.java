// Stand-in for Google Mobile Ads' MediationBannerAd: a banner an adapter loaded, given as its view.
package com.google.android.gms.ads.mediation;

import android.view.View;

public interface MediationBannerAd {
    View getView();
}
