// Stand-in for the SCAR adapter's banner loader: puts a Google Mobile Ads AdView of the given size for the placement's
// ad unit into the layout, loads it and tells the load listener (if any) and the banner listener.
package scarads;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.g_2;

import scarbase.AdLoadListener;
import scarbase.AdMetadata;
import scarconfig.AdRequestConfig;

public class BannerAdLoader {
    private final RelativeLayout layout;
    private final AdRequestConfig config;
    private final g_2 listener;
    private final AdView adView;

    public BannerAdLoader(Context context, RelativeLayout layout, AdRequestConfig config, AdMetadata placement,
                          int width, int height, d_2 handle, g_2 listener) {
        this.layout = layout;
        this.config = config;
        this.listener = listener;
        adView = new AdView(context);
        adView.setAdUnitId(placement.getAdUnitId());
        adView.setAdSize(new AdSize(width, height));
    }

    public void load(final AdLoadListener loadListener) {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                layout.addView(adView);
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
        adView.loadAd(config.buildAdRequest());
    }
}
