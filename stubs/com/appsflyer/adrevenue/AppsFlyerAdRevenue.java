// Stand-in for AppsFlyer Ad Revenue's AppsFlyerAdRevenue (the AppsFlyer SDK can't be had here): keeps the
// application and every logged revenue, prints one line per revenue and sends nothing.
package com.appsflyer.adrevenue;

import android.app.Application;

import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Map;

public class AppsFlyerAdRevenue {
    /** One logged revenue, as given. */
    public static class Revenue {
        public final String monetizationNetwork;
        public final MediationNetwork mediationNetwork;
        public final double revenue;
        public final Map<?, ?> additionalParameters;

        Revenue(String monetizationNetwork, MediationNetwork mediationNetwork, double revenue,
                Map<?, ?> additionalParameters) {
            this.monetizationNetwork = monetizationNetwork;
            this.mediationNetwork = mediationNetwork;
            this.revenue = revenue;
            this.additionalParameters = additionalParameters;
        }
    }

    public static final List<Revenue> revenues = new ArrayList<>();
    /** The one given to initialize. */
    public static AppsFlyerAdRevenue instance;
    public final Application application;

    private AppsFlyerAdRevenue(Application application) {
        this.application = application;
    }

    public static void initialize(AppsFlyerAdRevenue adRevenue) {
        instance = adRevenue;
    }

    /**
     * The currency is only printed, not kept in the stored record, and logging works whether or
     * not initialize was called.
     */
    public static void logAdRevenue(String monetizationNetwork, MediationNetwork mediationNetwork, Currency currency,
                                    double revenue, Map<?, ?> additionalParameters) {
        revenues.add(new Revenue(monetizationNetwork, mediationNetwork, revenue, additionalParameters));
        System.out.println("[AppsFlyerAdRevenue] " + monetizationNetwork + " " + mediationNetwork + " " + revenue
                + " " + currency + " " + additionalParameters);
    }

    public static class Builder {
        private final Application application;

        public Builder(Application application) {
            this.application = application;
        }

        public AppsFlyerAdRevenue build() {
            return new AppsFlyerAdRevenue(application);
        }
    }
}
