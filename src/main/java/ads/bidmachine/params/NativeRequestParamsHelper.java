/*
 * Static bridge that returns the AdRequestParameters held by BidMachine's unified native request
 * params.
 */
package ads.bidmachine.params;

import io.bidmachine.AdRequestParameters;
import io.bidmachine.unified.UnifiedNativeAdRequestParams;

public abstract class NativeRequestParamsHelper {

    public static AdRequestParameters getAdRequestParameters(UnifiedNativeAdRequestParams params) {
        return params.getAdRequestParameters();
    }
}
