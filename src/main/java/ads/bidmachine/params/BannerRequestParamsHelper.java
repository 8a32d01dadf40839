/*
 * Static bridge that returns the AdRequestParameters held by BidMachine's unified banner request
 * params.
 */
package ads.bidmachine.params;

import io.bidmachine.AdRequestParameters;
import io.bidmachine.unified.UnifiedBannerAdRequestParams;

public abstract class BannerRequestParamsHelper {

    public static AdRequestParameters getAdRequestParameters(UnifiedBannerAdRequestParams params) {
        return params.getAdRequestParameters();
    }
}
