package afreport;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.zaldetec.juggle.datareport.core.api.IntDataAFInterface;
import com.zaldetec.juggle.datareport.core.api.LizDataInitConfig;
import com.zaldetec.juggle.datareport.core.mediation.ADataFuncMediation;

import java.util.Map;

import app.ads.AdRevenueTracker;

/**
 * The AppsFlyer adapter of the data-report layer: events go to AppsFlyerLib, ad revenue to
 * AdRevenueTracker. init must run first; until then the other calls do nothing.
 */
public class RewardLoadCallback extends ADataFuncMediation {
    private Context context;

    private abstract static class InstanceHolder {
        private static RewardLoadCallback instance = new RewardLoadCallback();
    }

    public static RewardLoadCallback getInstance() {
        return InstanceHolder.instance;
    }

    private RewardLoadCallback() {
    }

    /** Starts AppsFlyer with the ThinkingData id as customer user id; conversion data goes to afInterface. */
    public void init(Context context, String appId, String thinkingId, final IntDataAFInterface afInterface) {
        this.context = context.getApplicationContext();
        AppsFlyerLib.getInstance().init(appId, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                afInterface.onConversionDataSuccess(conversionData);
            }

            @Override
            public void onConversionDataFail(String error) {
                afInterface.onConversionDataFail(error);
            }
        }, this.context);
        if (thinkingId != null) {
            AppsFlyerLib.getInstance().setCustomerUserId(thinkingId);
        }
        AdRevenueTracker.getInstance().initialize(this.context);
    }

    public void start(Context context) {
        AppsFlyerLib.getInstance().start(context);
    }

    public void adRevenue(Map<String, String> data, String networkName, double revenue) {
        if (context == null) return;
        AdRevenueTracker.getInstance().logRevenue(data, networkName, revenue);
    }

    @Override
    public String getPlatformName() {
        return "AppsFlyer";
    }

    @Override
    public String getPlatformVersion() {
        return "AppsFlyer";
    }

    @Override
    public void initSDK(Context context, LizDataInitConfig initConfig) {
    }

    /** properties: a Map of event values or null. */
    @Override
    public void eventTracking(String eventName, Object properties) {
        if (context == null) return;
        AppsFlyerLib.getInstance().logEvent(context, eventName, (Map<String, Object>) properties);
    }

    // AppsFlyer events carry no common properties.
    @Override
    public void setSuperProperties(Map<String, Object> properties) {
    }

    @Override
    public void unsetSuperProperty(String key) {
    }

    @Override
    public void clearSuperProperties() {
    }
}
