/*
 * Describes a plugin by provider type, class name and enabled flag. Router copies these fields
 * onto a PluginCall.
 */
package router;

public class PluginInfo {
    private PluginType provider;
    private boolean enabled;
    /**
     * Holds the className argument, not the plugin name.
     */
    private String name;

    public PluginInfo() {
    }

    // The second argument is accepted but not stored.
    public PluginInfo(PluginType pluginType, String pluginName, String className, boolean enabled) {
        this.provider = pluginType;
        this.name = className;
        this.enabled = enabled;
    }

    /**
     * Factory identical to the four-argument constructor.
     */
    public static PluginInfo create(PluginType pluginType, String pluginName, String className, boolean enabled) {
        return new PluginInfo(pluginType, pluginName, className, enabled);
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

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProvider(PluginType pluginType) {
        this.provider = pluginType;
    }
}
