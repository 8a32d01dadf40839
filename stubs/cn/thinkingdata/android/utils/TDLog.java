// Stand-in for ThinkingData's TDLog (the analytics SDK's logger): writes to android.util.Log.
package cn.thinkingdata.android.utils;

import android.util.Log;

public class TDLog {
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
