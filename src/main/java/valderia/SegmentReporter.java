/*
 * Tags the ad manager under key 1000 with keyword list [1] on a first open within the day, and
 * with [2] otherwise.
 */
package valderia;

import mediation.max.MaxAdManager;
import adutil.AdUtils;

public abstract class SegmentReporter {
    public static void reportSegmentLevel() {
        if (AdUtils.isFirstOpenWithinDay()) {
            MaxAdManager.getInstance().addSegmentKeywords(1000, FirstOpenKeywordList.listOf(1));
        } else {
            MaxAdManager.getInstance().addSegmentKeywords(1000, RepeatOpenKeywordList.listOf(2));
        }
    }
}
