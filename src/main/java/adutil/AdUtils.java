/*
 * Static helpers for ad decisions. One recognizes the SDK's "ad is loading" error message. The
 * other two measure the time since the first-open timestamp stored in PrefsStore against a one-day
 * or two-day window.
 */
package adutil;

import app.core.PrefsStore;
import app.core.StringUtils;

public abstract class AdUtils {
    public static boolean isAdLoadingError(String msg) {
        // A null or empty message is never treated as the loading error.
        if (StringUtils.isEmpty(msg)) {
            return false;
        }
        return msg.contains("ad is loading, this call to load is invalid");
    }

    public static boolean isFirstOpenWithinDay() {
        long now = System.currentTimeMillis();
        long firstOpenTS = PrefsStore.getInstance().getLong("s_is_first_open_time", now);
        long diff = now - firstOpenTS;
        // 60*24*1000*60 = 86,400,000 ms, one day, which fits in an int. A missing timestamp
        // defaults to now, so diff is 0 and the check passes.
        return  diff <= 60 * 24 * 1000 * 60;
    }

    public static boolean isFirstOpenWithinTwoDays() {
        long now = System.currentTimeMillis();
        long firstOpenTS = PrefsStore.getInstance().getLong("s_is_first_open_time", now);
        long diff = now - firstOpenTS;
        // The two-day window is 172,800,000 ms, which still fits in an int.
        return  diff <= 60 * 24 * 1000 * 60 * 2;
    }
}
