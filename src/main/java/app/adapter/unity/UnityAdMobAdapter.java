/*
 * Builds rewarded, banner and interstitial ad loaders from one shared request config and starts
 * each load inside a Runnable handed to l.a. The constructor creates the config and then a
 * SignalCollector from it, so both use the same VersionExtras. Rewarded and interstitial loaders
 * are put into b under their placement id, but only from their load listener's success callback.
 * Banner loads pass no listener, so banners are never put into b.
 */
package app.adapter.unity;

import android.content.Context;
import android.widget.RelativeLayout;

import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.f_2;
import com.unity3d.scar.adapter.common.g_2;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.k_2;
import com.unity3d.scar.adapter.common.l;

import scarbase.AdLoadListener;
import scarbase.AdMetadata;

import scarads.BannerAdLoader;
import scarads.InterstitialAdLoader;
import scarads.RewardedAdLoader;

import scarconfig.AdRequestConfig;

import scarextras.VersionExtras;

import scarsignals.SignalCollector;

public class UnityAdMobAdapter extends k_2 implements f_2 {

    private AdRequestConfig config;

    public UnityAdMobAdapter(d_2 handle, String amazonAdId) {
        super(handle);
        // The config is built once here and reused by every loader this adapter creates and by the
        // signal collector assigned to a on the next line.
        config = new AdRequestConfig(new VersionExtras(amazonAdId));
        this.a = new SignalCollector(config);
    }

    @Override
    public void e(final Context context, final AdMetadata placement,
                                 i_2 rewardedListener) {
        final RewardedAdLoader ad = new RewardedAdLoader(context, config, placement,
                this.d, rewardedListener);

        l.a(new Runnable() {
            @Override
            public void run() {
                ad.load(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        // Runs only when the load succeeds, so a failed rewarded load puts nothing
                        // into b.
                        UnityAdMobAdapter.this.b.put(placement.getPlacementId(), ad);
                    }
                });
            }
        });
    }

    @Override
    public void f(Context context, RelativeLayout layout,
                                final AdMetadata placement, int width, int height,
                                g_2 bannerListener) {
        final BannerAdLoader ad = new BannerAdLoader(context, layout, config,
                placement, width, height, this.d, bannerListener);

        l.a(new Runnable() {
            @Override
            public void run() {
                // Passing null gives the banner loader no success hook, so unlike the other two
                // loads nothing is stored in b.
                ad.load(null);
            }
        });
    }

    @Override
    public void g(Context context, AdMetadata placement, h_2 interstitialListener) {
        final InterstitialAdLoader ad = new InterstitialAdLoader(context, config,
                placement, this.d, interstitialListener);
        l.a(new Runnable() {
            @Override
            public void run() {
                ad.load(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        // As with rewarded ads, the loader is put into b under its placement id
                        // only after a successful load.
                        UnityAdMobAdapter.this.b.put(placement.getPlacementId(), ad);
                    }
                });
            }
        });
    }

}
