// Stand-in for BidMachine's UnifiedFullscreenAdRequestParams: carries the request's AdRequestParameters.
package io.bidmachine.unified;

import io.bidmachine.AdRequestParameters;

/**
 * Holds the request's parameters, passed at construction, for reading.
 */
public class UnifiedFullscreenAdRequestParams {
    private final AdRequestParameters adRequestParameters;

    public UnifiedFullscreenAdRequestParams(AdRequestParameters adRequestParameters) {
        this.adRequestParameters = adRequestParameters;
    }

    public AdRequestParameters getAdRequestParameters() {
        return adRequestParameters;
    }
}
