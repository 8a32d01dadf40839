// Stand-in for the SCAR adapter interface (minified f_2): its three loads, rewarded (e), banner (f), interstitial (g).
package com.unity3d.scar.adapter.common;

import android.content.Context;
import android.widget.RelativeLayout;

import scarbase.AdMetadata;

public interface f_2 {
    void e(Context context, AdMetadata placement, i_2 listener);

    void f(Context context, RelativeLayout layout, AdMetadata placement, int width, int height, g_2 listener);

    void g(Context context, AdMetadata placement, h_2 listener);
}
