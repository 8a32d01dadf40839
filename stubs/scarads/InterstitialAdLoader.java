// Stand-in for the SCAR adapter's interstitial loader: loads a Google Mobile Ads InterstitialAd for the placement's ad unit
// and tells the load listener and the interstitial listener.
package scarads;

import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.h_2;

import scarbase.AdLoadListener;
import scarbase.AdMetadata;
import scarconfig.AdRequestConfig;

/**
 * Loads a Google interstitial for the placement's ad unit; on success it notifies any given load
 * listener and then the listener field, which alone hears failures, as their message.
 */
public class InterstitialAdLoader {
    private final Context context;
    private final AdRequestConfig config;
    private final AdMetadata placement;
    private final h_2 listener;

    public InterstitialAdLoader(Context context, AdRequestConfig config, AdMetadata placement, d_2 handle, h_2 listener) {
        this.context = context;
        this.config = config;
        this.placement = placement;
        this.listener = listener;
    }

    public void load(final AdLoadListener loadListener) {
        InterstitialAd.load(context, placement.getAdUnitId(), config.buildAdRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                if (loadListener != null) {
                    loadListener.onAdLoaded();
                }
                listener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                listener.onAdFailedToLoad(loadAdError.getMessage());
            }
        });
    }
}
