// Stand-in for Bugsnag's com.bugsnag.android.Bugsnag (crash reporting): it keeps what it is given (context,
// user, metadata, notified errors) so a caller can read it, and prints one log line per notified error.
package com.bugsnag.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Bugsnag {

    private static volatile boolean started = false;
    private static volatile String context;
    private static volatile String[] user;
    private static final Map<String, Object> metadata = new LinkedHashMap<>();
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
        context = value;
    }

    public static String getContext() {
        return context;
    }

    public static void setUser(String id, String email, String name) {
        user = new String[]{id, email, name};
    }

    public static String[] getUser() {
        return user;
    }

    public static void addMetadata(String section, String key, Object value) {
        synchronized (metadata) {
            metadata.put(section + "." + key, value);
        }
    }

    public static Object getMetadata(String section, String key) {
        synchronized (metadata) {
            return metadata.get(section + "." + key);
        }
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
