/*
 * Forwards ad revenue events to AppsFlyerAdRevenue through a lazily created singleton. initialize
 * must be called first with the Application context. logRevenue then tags each event with a
 * placement read from PrefsStore's app key. It also chooses the source name and mediation network
 * from the event's ad_plan entry and logs the revenue in US dollars.
 */
package app.ads;

import android.app.Application;
import android.content.Context;

import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;

import java.util.Currency;
import java.util.Locale;
import java.util.Map;

import app.core.PrefsStore;

public class AdRevenueTracker {
    /**
     * An empty string means the placement has not been loaded yet; getPlacement replaces it on
     * first use.
     */
    String placement;

    /**
     * The holder class is loaded on the first getInstance call, so the instance is created then,
     * and class initialization makes creation thread-safe.
     */
    private abstract static class InstanceHolder {
        private static AdRevenueTracker instance = new AdRevenueTracker();
    }

    public static AdRevenueTracker getInstance() {
        return InstanceHolder.instance;
    }

    private AdRevenueTracker() {
        this.placement = "";
    }

    public String getPlacement() {
        if ("".equals(this.placement)) {
            // If the stored app key is itself empty, the lookup is repeated on every call until a
            // non-empty key appears.
            this.placement = PrefsStore.getInstance().getAppKey();
        }
        return this.placement;
    }

    public void initialize(Context context) {
        try {
            // The cast requires an Application; any other Context throws ClassCastException, which
            // is caught here and leaves the SDK uninitialized.
            AppsFlyerAdRevenue.initialize(new AppsFlyerAdRevenue.Builder((Application) context).build());
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public void logRevenue(Map eventValues, String adSource, double revenue) {
        // Every step sits inside one try, so any exception silently drops the event instead of
        // reaching the caller.
        try {
            // Writes into the caller's map, so the caller sees the added placement entry.
            eventValues.put("placement", getPlacement());
            Currency currency = Currency.getInstance(Locale.US);
            // A missing ad_plan yields null and keeps the defaults; a non-String value throws
            // ClassCastException, which aborts the event.
            String adPlan = (String) eventValues.get("ad_plan");
            // Defaults apply unless ad_plan is "admob" or "ironsource", which replace both the
            // caller's adSource and the network.
            MediationNetwork network = MediationNetwork.applovinmax;
            if ("admob".equals(adPlan)) {
                adSource = "Admob Network";
                network = MediationNetwork.googleadmob;
            } else if ("ironsource".equals(adPlan)) {
                adSource = "tencent";
                network = MediationNetwork.googleadmob;
            }
            AppsFlyerAdRevenue.logAdRevenue(adSource, network, currency, revenue, eventValues);
            StringBuilder sb = new StringBuilder();
            sb.append("---adSource---2--------");
            sb.append(adSource);
        } catch (Exception e) {
        }
    }
}
