/*
 * Base for the per-format ad adapters, holding the activity, the load and show flags, and the
 * corridor and eCPM-tracking settings. Subclasses supply getAdType, whose value selects the JSON
 * section read by getAdUnitId and keys the values saved on revenue. handleAdRevenue forwards
 * scaled revenue to the subclass's reportRevenue when a corridor type is set.
 */
package ads.adapter;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import valderia.ValdeRia;
import adinfo.AdInfo;

public abstract class AdapterBase {
    public boolean isLoadEnabled;
    public boolean isShowEnabled;
    /** 0 = 不设置 */
    protected int corridorType = 0;
    protected double ecpmBase;
    protected double countBase;
    private String ecpmAndCount = "0:0";
    private double maxEcpm = 0;
    /**0=不设置 1=设置单日会话回调累计 2=设置单日会话回调最大*/
    protected int ecpmMode;
    protected Activity activity;
    public AdapterBase(Activity activity){
        this.activity = activity;
    }
    /**
     * pb ecpm上报桶 收益回调后上报
     */
    public abstract void reportRevenue(String pbCode, double ecpm);
    protected abstract String getAdType();

    /**
     * Reads json[getAdType()][key], such as adunit1 under "insert", and returns null when either
     * level is missing or parsing throws.
     */
    protected String getAdUnitId(String key, JSONObject json) {
        try {
            String adType = getAdType();
            if (json.has(adType)) {
                JSONObject adObj = json.getJSONObject(adType);
                if (adObj.has(key)) {
                    new StringBuilder().append(adType).append("-getAdUnit---  adUnit:").append(adObj.getString(key));
                    return adObj.getString(key);
                }
            }
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
        return null;
    }
    /**
     * 广告回调时调用
     */
    public void handleAdRevenue(AdInfo info) {
        // Mode 1 keeps a running "ecpm:count" string, starting at "0:0", that ValdeRia updates.
        // Mode 2 saves only a revenue above this instance's maximum.
        if (ecpmMode == 1) {
            ecpmAndCount = ValdeRia.accumulateEcpm(ecpmAndCount, info.revenue);
            ValdeRia.saveDaySessionCount(ecpmAndCount, getAdType());


        } else if (ecpmMode == 2) {
            if (info.revenue > maxEcpm){
                maxEcpm = info.revenue;
                ValdeRia.saveMaxEcpm(maxEcpm, getAdType());
            }
        }
        if (corridorType != 0) {
           // Revenue is scaled by 1000 before reporting, so 0.0025 becomes 2.5, and the ad unit id
           // serves as the pb code.
           reportRevenue(info.adUnitId, info.revenue * 1000);
        }
    }
}
