package com.unity3d.player;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.core.PrefsStore;

/**
 * Time helpers measured from the install, which is the first-open time stored under
 * "s_is_first_open_time" (UnityPlayerActivity.setInstallTime writes it on the first launch).
 */
public class DateTimeUtils {

    private static final long HOUR_MS = 60L * 60 * 1000;

    /** Formats a time in ms as local "yyyy-MM-dd HH:mm:ss". */
    public static String getTime(long timeMs) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeMs));
    }

    /** Now, in ms. */
    public static long getTimeStameLong2() {
        return System.currentTimeMillis();
    }

    public static long getInstallTime() {
        return PrefsStore.getInstance().getFirstOpenTime();
    }

    /** Whole 24-hour days since install: 0 on the first day. */
    public static int getCurrentDaySinceInstall() {
        return PrefsStore.getInstance().getDaysSinceFirstOpen();
    }

    /** Whole hours since install: 0 in the first hour. */
    public static int getCurrentHourSinceInstall() {
        return (int) ((System.currentTimeMillis() - getInstallTime()) / HOUR_MS);
    }

    /** Start (00:00:00.000, local) of the n-th calendar day after the install day. */
    public static long getInstallTimeNatureDay(int n) {
        Calendar calendar = installDayPlus(n);
        return calendar.getTimeInMillis();
    }

    /** End (23:59:59.999, local) of the n-th calendar day after the install day. */
    public static long getInstallTimeNatureEndDay(int n) {
        Calendar calendar = installDayPlus(n + 1);
        return calendar.getTimeInMillis() - 1;
    }

    private static Calendar installDayPlus(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getInstallTime());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar;
    }
}
