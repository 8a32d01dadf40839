// Stand-in for Amazon APS's DTBAdResponse: the bid, handed on to MAX as a local extra parameter.
package com.amazon.device.ads;

public class DTBAdResponse {
    private final DTBAdSize[] sizes;

    DTBAdResponse(DTBAdSize[] sizes) {
        this.sizes = sizes;
    }
}
