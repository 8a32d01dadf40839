// Stand-in for the SCAR adapter's interstitial ad listener (minified h_2): hears the result of a interstitial load.
package com.unity3d.scar.adapter.common;

public interface h_2 {
    void onAdLoaded();

    void onAdFailedToLoad(String message);
}
