// Stand-in for Google Mobile Ads' mediation InitializationCompleteCallback: an adapter's initialization result.
package com.google.android.gms.ads.mediation;

public interface InitializationCompleteCallback {
    void onInitializationSucceeded();
}
