// Stand-in for Amazon APS's DTBAdRequest: a bid request; it answers on the main looper, failing when APS was never registered.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public DTBAdRequest(DTBAdNetworkInfo networkInfo) {
    }

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void loadAd(final DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!AdRegistration.isInitialized()) {
                    callback.onFailure(new AdError("APS is not registered"));
                } else if (sizes.length == 0) {
                    callback.onFailure(new AdError("No ad size"));
                } else {
                    callback.onSuccess(new DTBAdResponse(sizes));
                }
            }
        });
    }
}
