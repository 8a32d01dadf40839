package com.hs.csr;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * The daily CSR A/B hit: which disposition bucket the user is in. The key is the install day
 * ("d3" on day 3), the index the revenue tier reached by the revenue CsrReporter adds up (0 to
 * 11 against REVENUE_TIERS).
 */
public class CsrHelper {

    static final String PREFS = "hs_csr";
    static final String KEY_INSTALL_DAY = "install_day";
    static final String KEY_REVENUE_SUM = "revenue_sum";
    /** Revenue (USD) thresholds of the tiers: passing k of them puts the user in tier k. */
    static final double[] REVENUE_TIERS = {0.01, 0.02, 0.05, 0.1, 0.2, 0.5, 1, 2, 5, 10, 20};

    private static volatile boolean debug = false;

    public static void setDebug(boolean value) {
        debug = value;
    }

    public static boolean isDebug() {
        return debug;
    }

    /** Whether both times (ms) fall on the same local calendar day. */
    public static boolean isSameDay(long first, long second) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(first);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static void setInstallDay(Context context, int day) {
        prefs(context).edit().putInt(KEY_INSTALL_DAY, day).apply();
    }

    public static String getDisposeKey(Context context) {
        return "d" + prefs(context).getInt(KEY_INSTALL_DAY, 0);
    }

    public static int getDisposeIndex(Context context) {
        double sum = Double.longBitsToDouble(prefs(context).getLong(KEY_REVENUE_SUM, 0L));
        int index = 0;
        while (index < REVENUE_TIERS.length && sum >= REVENUE_TIERS[index]) {
            index++;
        }
        return index;
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
