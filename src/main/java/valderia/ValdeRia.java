/*
 * Reads and writes per-ad-type eCPM tallies in preferences. It also handles a first-session flag
 * from JSON, either resetting the stored tally or updating the segment from the previous session's
 * average.
 */
package valderia;

import org.json.JSONObject;

import app.core.PrefsStore;

public abstract class ValdeRia extends SegmentStats {
    public static String getDaySessionCount(String adType) {
        return PrefsStore.getInstance().getString2("key_current_day_and_session_count_by_" + adType, defaultCount);
    }

    public static String accumulateEcpm(String ecpmAndCount, double ecpm) {
        try {
            if (ecpmAndCount.contains(separator)) {
                String[] ecpmAndCountArr = ecpmAndCount.split(separator);
                if (ecpmAndCountArr != null && ecpmAndCountArr.length > 0) {
                    // Adds ecpm to the sum and one to the count, so "2.0:1.0" with 0.5 becomes
                    // "2.5:2.0". A string without the separator, or any parse failure, returns the
                    // input unchanged.
                    ecpmAndCount = ((Double.parseDouble(ecpmAndCountArr[0]) + ecpm) + separator) + (Double.parseDouble(ecpmAndCountArr[1]) + 1.0d);
                }
            }
        } catch (Exception e) {
        }
        return ecpmAndCount;
    }

    public static void saveDaySessionCount(String ecpmAndCount, String adType) {
        PrefsStore.getInstance().putString2("key_current_day_and_session_count_by_" + adType, ecpmAndCount);
    }

    public static void saveMaxEcpm(double maxEcpm, String adType) {
        PrefsStore.getInstance().getMmkv().encode("key_current_day_and_session_ecpm_max_" + adType, maxEcpm);
    }

    /**
     * Returns 1 in every case. A missing "is_first" key does nothing, and JSON exceptions are
     * swallowed.
     */
    public static int handleFirstFlag(JSONObject json) {
        try {
            if (json.has("is_first")) {
                int isFirst = json.getInt("is_first");
                if (isFirst == 1) {
                    PrefsStore.getInstance().setLastSessionAverage(0.0d);
                    saveDaySessionCount(defaultCount, "insert");
                } else {
                    SegmentStats.setSegmentByPreSessionEcpm();
                }
            }
        } catch (Exception e) {
        }
        return 1;
    }
}
