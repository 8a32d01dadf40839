/*
 * Static bridge that returns the AdRequestParameters held by BidMachine's unified fullscreen
 * request params.
 */
package ads.bidmachine.params;

import io.bidmachine.AdRequestParameters;
import io.bidmachine.unified.UnifiedFullscreenAdRequestParams;

public abstract class FullscreenRequestParamsHelper {

    public static AdRequestParameters getAdRequestParameters(UnifiedFullscreenAdRequestParams params) {
        return params.getAdRequestParameters();
    }
}
