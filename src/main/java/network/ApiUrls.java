package network;

/**
 * Where the app's config server lives. Scheme and host come from a setting (system property
 * "config.server.scheme" / "config.server.host", or the environment variables CONFIG_SERVER_SCHEME /
 * CONFIG_SERVER_HOST) and default to this machine.
 */
public class ApiUrls {
    public static String SCHEME = setting("config.server.scheme", "CONFIG_SERVER_SCHEME", "http://");
    public static String HOST = setting("config.server.host", "CONFIG_SERVER_HOST", "localhost:8686");
    public static final String INFO_PATH = "/cardopen/info";

    private static String setting(String property, String env, String defValue) {
        String value = System.getProperty(property);
        if (value == null || value.isEmpty()) {
            value = System.getenv(env);
        }
        return value == null || value.isEmpty() ? defValue : value;
    }
}
