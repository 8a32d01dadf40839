/*
 * Merges every providers.properties file the class loader finds into one map from plugin name to
 * an enabled PROVIDER PluginInfo.
 */
package router;

import cn.thinkingdata.android.utils.TDLog;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads every router/providers.properties on the class path: each line name=class registers an
 * enabled provider under that plugin name.
 */
public abstract class PluginLoader {
    static final String PROVIDERS_FILE = "router/providers.properties";

    public static Map loadProviders() {
        Map providers = new HashMap();
        try {
            Enumeration<URL> files = PluginLoader.class.getClassLoader().getResources(PROVIDERS_FILE);
            while (files.hasMoreElements()) {
                Properties properties = new Properties();
                try (InputStream in = files.nextElement().openStream()) {
                    properties.load(in);
                }
                for (String name : properties.stringPropertyNames()) {
                    // A name found in more than one file keeps the entry of the file read last;
                    // the class name is trimmed.
                    providers.put(name, PluginInfo.create(PluginType.PROVIDER, name,
                            properties.getProperty(name).trim(), true));
                }
            }
        } catch (Exception e) {
            // An error stops the loop but keeps the entries read so far, so a partial map can be
            // returned.
            TDLog.e("ThinkingAnalytics.TRouter", "load providers failed: " + e);
        }
        return providers;
    }
}
