package com.unity3d.player;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Device facts for reports and the banner layout: installed apps, CPU, storage, telephony
 * countries and the vendor notch helpers of devices older than Android P.
 */
public class DeviceUtils {

    public static boolean checkAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The highest max frequency of any core in kHz, or -1 when none can be read. */
    public static int getCPUMaxFreqKHz() {
        int max = -1;
        for (int i = 0; ; i++) {
            File file = new File("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
            if (!file.exists()) {
                break;
            }
            String line = readFirstLine(file);
            try {
                max = Math.max(max, Integer.parseInt(line.trim()));
            } catch (Exception ignored) {
            }
        }
        return max;
    }

    /** Free bytes on the internal data partition. */
    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static String getNetworkCountryIso(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkCountryIso();
    }

    public static String getSimCountryIso(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getSimCountryIso();
    }

    /** The "Hardware" line of /proc/cpuinfo, or Build.HARDWARE when it has none. */
    public static String getCpuName() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Hardware")) {
                    int colon = line.indexOf(':');
                    if (colon >= 0) {
                        return line.substring(colon + 1).trim();
                    }
                }
            }
        } catch (IOException ignored) {
        }
        return Build.HARDWARE;
    }

    /** Huawei's notch API (HwNotchSizeUtil), found by reflection; false on other devices. */
    public static boolean hasNotchInScreenForHuawei() {
        try {
            Class<?> util = Class.forName("com.huawei.android.util.HwNotchSizeUtil");
            return (Boolean) util.getMethod("hasNotchInScreen").invoke(null);
        } catch (Throwable e) {
            return false;
        }
    }

    /** {width, height} of the Huawei notch in px, or null when the API is absent. */
    public static int[] getNotchSizeForHuawei() {
        try {
            Class<?> util = Class.forName("com.huawei.android.util.HwNotchSizeUtil");
            return (int[]) util.getMethod("getNotchSize").invoke(null);
        } catch (Throwable e) {
            return null;
        }
    }

    public static boolean hasNotchInScreenForOPPO(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /** OPPO's notch devices share one notch height of 80 px. */
    public static int getNotchHeightForOPPO() {
        return 80;
    }

    private static String readFirstLine(File file) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            return line == null ? "" : line;
        } catch (IOException e) {
            return "";
        }
    }
}
