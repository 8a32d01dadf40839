// Stand-in for the SCAR adapter's rewarded loader: loads a Google Mobile Ads RewardedAd for the placement's ad unit
// and tells the load listener and the rewarded listener.
package scarads;

import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.i_2;

import scarbase.AdLoadListener;
import scarbase.AdMetadata;
import scarconfig.AdRequestConfig;

/**
 * Loads a Google rewarded ad for the placement's ad unit; success notifies any given load
 * listener, then the listener field, which alone hears failures, as their message.
 */
public class RewardedAdLoader {
    private final Context context;
    private final AdRequestConfig config;
    private final AdMetadata placement;
    private final i_2 listener;

    public RewardedAdLoader(Context context, AdRequestConfig config, AdMetadata placement, d_2 handle, i_2 listener) {
        this.context = context;
        this.config = config;
        this.placement = placement;
        this.listener = listener;
    }

    public void load(final AdLoadListener loadListener) {
        RewardedAd.load(context, placement.getAdUnitId(), config.buildAdRequest(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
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
