// Stand-in for the SCAR adapter's banner ad listener (minified g_2): hears the result of a banner load.
package com.unity3d.scar.adapter.common;

public interface g_2 {
    void onAdLoaded();

    void onAdFailedToLoad(String message);
}
