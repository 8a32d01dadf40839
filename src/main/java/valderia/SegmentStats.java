/*
 * Turns a stored "sum:count" eCPM string from the previous session into an average, scales it by
 * 1000, maps it to a level bucket and passes that level to the ad manager under key 1010. The
 * range table lives in a shared static map that is filled on first use. The last-session average
 * is saved in either case, as -1 when there is no positive average.
 */
package valderia;

import java.util.HashMap;
import java.util.Set;

import app.core.PrefsStore;
import mediation.max.MaxAdManager;

abstract class SegmentStats {
    private static final HashMap levelRanges = new HashMap();
    private static final HashMap sessionCounts = new HashMap();
    private static final HashMap segmentCache = new HashMap();
    /**
     * parseAverageEcpm treats this exact string as having no data.
     */
    protected static String defaultCount = "0:0";
    protected static String separator = ":";

    private static void initLevelRanges() {
        if (levelRanges.size() > 0) {
            return;
        }
        levelRanges.put("0-5", 1);
        levelRanges.put("5-10", 2);
        levelRanges.put("10-15", 3);
        levelRanges.put("15-25", 4);
        levelRanges.put("25-40", 5);
        levelRanges.put("40-80", 6);
        levelRanges.put("80-+\u221e", 7);
    }

    private static double parseAverageEcpm(String preSessionEcpmAndCountStr) {
        double noAverage = -1.0d;
        try {
            // Returns sum divided by count, so "6.0:3.0" gives 2.0. The default string, a string
            // without the separator, or one that fails to parse gives -1.
            if (preSessionEcpmAndCountStr.contains(separator) && !defaultCount.equals(preSessionEcpmAndCountStr)) {
                String preEcpmAndCountArr[] = preSessionEcpmAndCountStr.split(separator);
                return Double.parseDouble(preEcpmAndCountArr[0]) / Double.parseDouble(preEcpmAndCountArr[1]);
            }
            return noAverage;
        } catch (Exception e) {
            return noAverage;
        }
    }

    private static synchronized int findLevel(double preSessionEcpm, HashMap rangeMap) {
        int level = -1;
        try {
            Set<String> levelRange = rangeMap.keySet();
            // HashMap order is unspecified, but the keys describe disjoint half-open ranges, so at
            // most one matches. A value below 0, or NaN, leaves the level at -1.
            for (String key : levelRange) {
                String[] valueArr = key.split("-");
                if (valueArr.length == 2) {
                    double start = Double.parseDouble(valueArr[0]);
                    if ("+∞".equals(valueArr[1])) {
                        if (preSessionEcpm >= start) {
                            level = (Integer) rangeMap.get(key);
                            break;
                        }
                    } else {
                        double end = Double.parseDouble(valueArr[1]);
                        if (preSessionEcpm >= start && preSessionEcpm < end) {
                            level = (Integer) rangeMap.get(key);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return level;
    }

    protected static void setSegmentByPreSessionEcpm() {
        String ecpmAndCountStr = ValdeRia.getDaySessionCount("insert");
        double preSessionEcpm = parseAverageEcpm(ecpmAndCountStr);
        if (preSessionEcpm > 0.0d) {
            initLevelRanges();
            // An average of 0.0125 scales to 12.5, which falls in 10-15 and gives level 3.
            int level = findLevel(1000.0d * preSessionEcpm, levelRanges);
            MaxAdManager.getInstance().addSegmentKeywords(1010, EcpmLevelKeywordList.listOf(level));
        }
        PrefsStore.getInstance().setLastSessionAverage(preSessionEcpm > 0.0d ? preSessionEcpm * 1000.0d : -1.0d);
    }
}
