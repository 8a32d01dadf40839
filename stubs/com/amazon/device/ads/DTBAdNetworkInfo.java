// Stand-in for Amazon APS's DTBAdNetworkInfo: the mediation a bid request is made for.
package com.amazon.device.ads;

public class DTBAdNetworkInfo {
    private final DTBAdNetwork network;

    public DTBAdNetworkInfo(DTBAdNetwork network) {
        this.network = network;
    }
}
