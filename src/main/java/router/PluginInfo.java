package router;

public class PluginInfo {
    private PluginType provider;
    private boolean enabled;
    private String name;

    public PluginInfo() {
    }

    // The second argument is accepted but not stored.
    public PluginInfo(PluginType pluginType, String str, String str2, boolean z) {
        this.provider = pluginType;
        this.name = str2;
        this.enabled = z;
    }

    /**
     * Same as the four-argument constructor, so the second argument is dropped here too.
     */
    public static PluginInfo create(PluginType pluginType, String str, String str2, boolean z) {
        return new PluginInfo(pluginType, str, str2, z);
    }

    public String getName() {
        return this.name;
    }

    public PluginType getProvider() {
        return this.provider;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean z) {
        this.enabled = z;
    }

    /**
     * These setters let Router.route copy a found entry onto a PluginCall.
     */
    public void setName(String str) {
        this.name = str;
    }

    public void setProvider(PluginType pluginType) {
        this.provider = pluginType;
    }
}
