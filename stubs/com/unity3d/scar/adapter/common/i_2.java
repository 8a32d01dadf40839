// Stand-in for the SCAR adapter's rewarded ad listener (minified i_2): hears the result of a rewarded load.
package com.unity3d.scar.adapter.common;

public interface i_2 {
    void onAdLoaded();

    void onAdFailedToLoad(String message);
}
