// Stand-in for the SCAR adapter base (minified k_2): keeps the signal collector (a), the loaded ads by placement
// id (b) and the handle given to it (d), which it passes to every loader.
package com.unity3d.scar.adapter.common;

import java.util.HashMap;
import java.util.Map;

import scarsignals.SignalCollector;

public abstract class k_2 {
    public SignalCollector a;
    public final Map<String, Object> b = new HashMap<>();
    public final d_2 d;

    protected k_2(d_2 d) {
        this.d = d;
    }
}
