// Stand-in for BidMachine's UnifiedNativeAdRequestParams: carries the request's AdRequestParameters.
package io.bidmachine.unified;

import io.bidmachine.AdRequestParameters;

/**
 * Holds the request's parameters, passed at construction, for reading.
 */
public class UnifiedNativeAdRequestParams {
    private final AdRequestParameters adRequestParameters;

    public UnifiedNativeAdRequestParams(AdRequestParameters adRequestParameters) {
        this.adRequestParameters = adRequestParameters;
    }

    public AdRequestParameters getAdRequestParameters() {
        return adRequestParameters;
    }
}
