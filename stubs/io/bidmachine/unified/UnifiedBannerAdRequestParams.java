// Stand-in for BidMachine's UnifiedBannerAdRequestParams: carries the request's AdRequestParameters.
package io.bidmachine.unified;

import io.bidmachine.AdRequestParameters;

/**
 * Holds the request's parameters, passed at construction, for reading.
 */
public class UnifiedBannerAdRequestParams {
    private final AdRequestParameters adRequestParameters;

    public UnifiedBannerAdRequestParams(AdRequestParameters adRequestParameters) {
        this.adRequestParameters = adRequestParameters;
    }

    public AdRequestParameters getAdRequestParameters() {
        return adRequestParameters;
    }
}
