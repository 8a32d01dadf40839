package router;

public enum PluginType {
    PROVIDER,
    PLUGIN,
    UNKNOWN;

    public static PluginType fromCode(int i) {
        // 0 maps to PROVIDER, 1 to PLUGIN, and every other code to UNKNOWN.
        if (i == 0) {
            return PROVIDER;
        }
        return i == 1 ? PLUGIN : UNKNOWN;
    }
}
