// Stand-in for SafeDK's Logger (the SafeDK SDK is not available here): d(String) writes the message
// to the Android log under the tag "SafeDK".
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
