// Stand-in for Bugsnag's com.bugsnag.android.Bugsnag (crash reporting): it keeps the notified errors so a caller
// can read them, and prints one log line per notified error. It sends nothing, so context, user and metadata
// change nothing.
package com.bugsnag.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class Bugsnag {

    private static volatile boolean started = false;
    private static final List<Throwable> notified = new ArrayList<>();

    private Bugsnag() {
    }

    public static void start(Context androidContext) {
        started = true;
    }

    public static boolean isStarted() {
        return started;
    }

    public static void setContext(String value) {
    }

    public static void setUser(String id, String email, String name) {
    }

    public static void addMetadata(String section, String key, Object value) {
    }

    public static void notify(Throwable error) {
        synchronized (notified) {
            notified.add(error);
        }
        System.out.println("[Bugsnag] notify " + error.getClass().getSimpleName() + ": " + error.getMessage()
                + " (" + error.getStackTrace().length + " frames)");
    }

    /** The errors notified so far, oldest first. */
    public static List<Throwable> notifiedErrors() {
        synchronized (notified) {
            return new ArrayList<>(notified);
        }
    }
}
