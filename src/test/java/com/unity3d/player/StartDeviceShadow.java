package com.unity3d.player;

import android.app.ActivityManager;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowSystemVibrator;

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

    /** The device's vibrator, which prints what it is asked to play and when it is cancelled. */
    @Implements(className = "android.os.SystemVibrator", isInAndroidSdk = false)
    public static class Vibrator extends ShadowSystemVibrator {

        @Implementation(minSdk = 31)
        @Override
        protected void vibrate(int uid, String opPkg, @ClassName("android.os.VibrationEffect") Object effect, String reason,
                @ClassName("android.os.VibrationAttributes") Object attributes) {
            super.vibrate(uid, opPkg, effect, reason, attributes);
            System.out.println("[device] vibrate " + effect);
        }

        @Implementation
        @Override
        protected void cancel() {
            super.cancel();
            System.out.println("[device] vibrate cancel");
        }
    }
}
