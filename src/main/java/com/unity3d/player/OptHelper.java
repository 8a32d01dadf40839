package com.unity3d.player;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Build;

import java.util.List;

/**
 * Device checks behind the optimisation tiers that ads.config.DeviceHelper assigns: the app's
 * recent ANR count and the low-RAM device class.
 */
public class OptHelper {

    private static final OptHelper instance = new OptHelper();

    public static OptHelper getInstance() {
        return instance;
    }

    private OptHelper() {
    }

    /**
     * How many of this app's recorded process exits (API 30+) were ANRs; 0 below API 30 or
     * without a context.
     */
    public int getAnrTimes() {
        Context context = App.mAppContext;
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return 0;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ApplicationExitInfo> exits = am.getHistoricalProcessExitReasons(context.getPackageName(), 0, 0);
        int count = 0;
        for (ApplicationExitInfo info : exits) {
            if (info.getReason() == ApplicationExitInfo.REASON_ANR) {
                count++;
            }
        }
        return count;
    }

    /** No device of this class is named anywhere in the app: none matches. */
    public boolean isLine8Device() {
        return false;
    }

    /** No device of this class is named anywhere in the app: none matches. */
    public boolean isPandoraDevice() {
        return false;
    }

    /** Devices that declare themselves low-RAM (ActivityManager.isLowRamDevice). */
    public boolean isLowLessOrLowMoreDevice() {
        Context context = App.mAppContext;
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }
}
