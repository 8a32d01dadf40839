package app.core;

import android.content.Context;

/**
 * Holds the application context for code that has none at hand (PrefsStore loads through it).
 * The Application sets it first thing in onCreate.
 */
public class AppContextHolder {

    private static volatile Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context appContext) {
        context = appContext == null ? null : appContext.getApplicationContext();
    }

    private AppContextHolder() {
    }
}
