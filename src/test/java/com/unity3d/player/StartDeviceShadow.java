package com.unity3d.player;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * The host device's memory (Robolectric reports none, which DeviceHelper tiers as "lowram" with
 * ads off): 4 GB in total, 2 GB free, like a mid-range phone.
 */
@Implements(ActivityManager.class)
public class StartDeviceShadow extends ShadowActivityManager {

    @Implementation
    @Override
    protected void getMemoryInfo(ActivityManager.MemoryInfo outInfo) {
        outInfo.totalMem = 4L << 30;
        outInfo.availMem = 2L << 30;
        outInfo.threshold = 256L << 20;
        outInfo.lowMemory = false;
    }
}
