package router;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PluginCall extends PluginInfo {
    public Map params = new HashMap();
    private String pluginName;
    private String target;

    public PluginCall(String str) {
        this.pluginName = str;
    }

    /**
     * Invokes with a null context.
     */
    public Object call() {
        return invoke(null);
    }

    public PluginCall putInt(String str, int i) {
        // Each put returns this for chaining; reusing a key overwrites the earlier value.
        this.params.put(str, Integer.valueOf(i));
        return this;
    }

    public PluginCall putObject(String str, Object obj) {
        this.params.put(str, obj);
        return this;
    }

    public PluginCall putString(String str, String str2) {
        this.params.put(str, str2);
        return this;
    }

    /**
     * The work goes to PluginInvoker, which receives this call together with its params.
     */
    public Object invoke(Context context) {
        return PluginInvoker.getInstance().invoke(context, this);
    }

    public PluginCall setTarget(String str) {
        this.target = str;
        return this;
    }

    public String getTarget() {
        return this.target;
    }

    public String getPluginName() {
        return this.pluginName;
    }
}
