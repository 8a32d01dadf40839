// Stand-in for AppLovin MAX's MaxAd: the ad a stand-in load delivers (unit, network, revenue, creative ids, latency).
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final double revenue;
    private final long requestLatencyMillis;
    private final String creativeId;

    public MaxAd(String adUnitId, MaxAdFormat format, double revenue, long requestLatencyMillis, String creativeId) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.revenue = revenue;
        this.requestLatencyMillis = requestLatencyMillis;
        this.creativeId = creativeId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    /**
     * Always "AppLovin" in this stub, unlike MAX, where it names the network that filled the ad.
     */
    public String getNetworkName() {
        return "AppLovin";
    }

    /**
     * Returns the ad unit id here, where MAX gives the placement id of the network that filled the
     * ad.
     */
    public String getNetworkPlacement() {
        return adUnitId;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getAdReviewCreativeId() {
        return creativeId;
    }

    public long getRequestLatencyMillis() {
        return requestLatencyMillis;
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return new MaxAdWaterfallInfo(requestLatencyMillis);
    }
}
