/*
 * Keeps a running ad revenue total. It is stored as the raw bits of a double under a long key,
 * because SharedPreferences has no double type.
 */
package com.hs.csr;

import android.content.SharedPreferences;
import android.content.Context;

/**
 * Adds each ad revenue (USD) to the running sum that CsrHelper.getDisposeIndex tiers.
 */
public class CsrReporter {

    public static synchronized void reportRevenue(Context context, double revenue) {
        if (revenue <= 0) {
            return;
        }
        SharedPreferences prefs = CsrHelper.prefs(context);
        // A missing key reads as 0L, whose bits decode to 0.0, so the first report starts the sum
        // from zero.
        double sum = Double.longBitsToDouble(prefs.getLong(CsrHelper.KEY_REVENUE_SUM, 0L)) + revenue;
        prefs.edit().putLong(CsrHelper.KEY_REVENUE_SUM, Double.doubleToLongBits(sum)).apply();
        if (CsrHelper.isDebug()) {
            System.out.println("[CsrReporter] revenue " + revenue + ", sum " + sum);
        }
    }
}
