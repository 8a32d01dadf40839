/*
 * Plugin kind, decoded from an integer code.
 */
package router;

public enum PluginType {
    PROVIDER,
    PLUGIN,
    UNKNOWN;

    public static PluginType fromCode(int code) {
        if (code == 0) {
            return PROVIDER;
        }
        // Any code other than 0 or 1, such as 2 or -1, gives UNKNOWN.
        return code == 1 ? PLUGIN : UNKNOWN;
    }
}
