package app.core;

/**
 * The one debug switch of the app: extra logging and test paths run only while it is on.
 */
public class DebugConfig {

    public static volatile boolean isDebug = false;

    private DebugConfig() {
    }
}
