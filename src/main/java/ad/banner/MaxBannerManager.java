/*
 * Singleton that builds and controls one MAX banner view at a time. loadBanner either shows an
 * existing hidden view again, or builds a new view from adInfo.bannerConfig with its size,
 * gravity, margin, refresh interval and listeners. The first load ever made waits for an Amazon
 * bid, with a 7-second fallback, and later loads go straight to MAX. BannerAdListener relays view
 * events and attaches the view, and a revenue listener forwards paid revenue to the callback and
 * to analytics. destroyBanner clears adView, and the next loadBanner then builds a fresh view.
 */
package ad.banner;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import callback.AdEventCallback;
import adinfo.AdInfo;
import app.core.PrefsStore;
import app.core.StringUtils;
import app.core.TaskExecutor;
import mediation.max.MaxAdManager;

public class MaxBannerManager implements MaxAdReviewListener {
    /**
     * A null adView means no banner exists, and each public control method then does nothing.
     */
    private MaxAdView adView;
    public String adUnitId;
    private Activity activity = null;
    private AdEventCallback callback;
    private AdInfo adInfo;
    private String creativeId = "";

    /**
     * Package access so BannerViewAttacher can fetch the current view at the moment it runs.
     */
    static MaxAdView getAdView(MaxBannerManager manager) {
        return manager.adView;
    }

    public static MaxBannerManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * The holder class is initialised on the first getInstance call, which creates the single
     * instance once.
     */
    private abstract static class SingletonHolder {
        private static MaxBannerManager instance = new MaxBannerManager();

        static MaxBannerManager getInstance() {
            return instance;
        }
    }

    private MaxBannerManager() {
    }

    /**
     * The result is never below the 2 dp floor held in twoDp. marginSpace is compared with that
     * pixel value without any dp conversion. Example at density 3 (twoDp = 6 px): 4 gives 6, 10
     * gives max(4, 6) = 6, and 20 gives 14.
     */
    private int calculateMargin(Activity activity, int marginSpace) {
        int twoDp = AppLovinSdkUtils.dpToPx(activity, 2);
        if (marginSpace <= twoDp) {
            return twoDp;
        } else {
            return Math.max(marginSpace - twoDp, twoDp);
        }
    }

    private void loadAmazonBid(Activity activity) {
        final String adSlot = StringUtils.isEmpty(adInfo.bannerConfig.amazonSlotId) ? "YOUR_AMAZON_SLOT_ID" : adInfo.bannerConfig.amazonSlotId;
        // Customizing your Ad sizes.
        AppLovinSdkUtils.Size maxSize = MaxAdFormat.BANNER.getSize();
        // The bid size is taken from MAX's standard banner format, so the Amazon request matches
        // the MAX view.
        DTBAdSize size = new DTBAdSize(maxSize.getWidth(), maxSize.getHeight(), adSlot);
        DTBAdNetworkInfo networkInfo = new DTBAdNetworkInfo(DTBAdNetwork.MAX);
        DTBAdRequest adLoader = new DTBAdRequest(networkInfo);
        adLoader.setSizes(size);
        // loaded is shared by both bid callbacks and the timer. Whichever reaches it first starts
        // the view's load and auto refresh.
        final AtomicBoolean loaded = new AtomicBoolean(false);
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                // If the banner was destroyed while the bid was pending, adView is null and the
                // answer is dropped, as it is once the timer has loaded.
                if (adView != null && loaded.compareAndSet(false, true)) {
                    // The bid error or response is passed to MAX as a local extra parameter before
                    // loadAd, so MAX can take it into account for this request.
                    adView.setLocalExtraParameter("amazon_ad_error", adError);
                    adView.loadAd();
                    adView.startAutoRefresh();
                }
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                if (adView != null && loaded.compareAndSet(false, true)) {
                    adView.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                    adView.loadAd();
                    adView.startAutoRefresh();
                }
            }
        });
        // fall back to a plain MAX load if the Amazon bid has not answered in time
        TaskExecutor.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    // compareAndSet makes the first of the timer and the callbacks load, and the
                    // others do nothing.
                    if (loaded.compareAndSet(false, true)) {
                        if(adView!=null){
                            adView.loadAd();
                            adView.startAutoRefresh();
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the timer task is printed and swallowed.
                    e.printStackTrace();
                }
            }
        }, 7L, TimeUnit.SECONDS);
    }

    /**
     * The returned AdInfo is always typed bannerAd. A revenue of -1 is not copied, so
     * AdInfo.revenue keeps whatever value AdInfo gives it.
     */
    public AdInfo convertAd(MaxAd maxAd) {
        AdInfo adInfo = new AdInfo();
        adInfo.adType = AdInfo.AdType.bannerAd;
        adInfo.adUnitId = maxAd.getAdUnitId();
        adInfo.networkName = maxAd.getNetworkName();
        adInfo.networkPlacement = maxAd.getNetworkPlacement();
        adInfo.creativeId = maxAd.getCreativeId();
        adInfo.reviewCreativeId = maxAd.getAdReviewCreativeId();
        if (maxAd.getRevenue() != -1) {
            adInfo.revenue = maxAd.getRevenue();
        }
        return adInfo;
    }

    /**
     * Reports GONE when no view exists, so callers see an absent banner the same as a hidden one.
     */
    public int getVisibility() {
        if (adView != null) {
            return adView.getVisibility();
        }
        return View.GONE;
    }

    /**
     * Clearing adView lets the next loadBanner build a fresh view and turns pending bid callbacks
     * and timers into no-ops. viewAttached is reset so that view is attached on its first load;
     * firstLoadDone is not reset.
     */
    public void destroyBanner(Activity activity) {
        if (adView != null) {
            adView.stopAutoRefresh();
            adView.setVisibility(View.GONE);
            adView.destroy();
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adView = null;
            viewAttached = false;
            this.activity = null;
        }
    }

    /**
     * Only positive values are applied; zero or a negative value leaves any earlier extra
     * unchanged. This has an effect only after loadBanner has created the view.
     */
    public void setEcpmParams(double uecpm, double max) {
        if (adView != null) {
            if (uecpm > 0) {
                adView.setExtraParameter("mCv4b", String.valueOf(uecpm));
            }
            if (max > 0) {
                adView.setExtraParameter("jC7Fp", String.valueOf(max));
            }
        }
    }

    /**
     * loadBanner calls this only after the view is created, and only when the configured interval
     * is non-zero.
     */
    public void setRefreshSeconds(int seconds) {
        if (adView != null) {
            adView.setExtraParameter("ad_refresh_seconds", String.valueOf(seconds));
        }
    }

    public void setVisibility(int visibility) {
        if (adView != null) {
            adView.setVisibility(visibility);
        }
    }

    /**
     * firstLoadDone is set once and never reset, even by destroyBanner. Because the manager is a
     * singleton, only the first banner load goes through the Amazon bid.
     */
    private boolean firstLoadDone = false;

    public void loadBanner(Activity activity, AdInfo adInfo, BannerCallback bannerCallback, AdEventCallback adCallback, AdLoadCallback loadCallback) {
        // These fields are updated before the reuse checks, so even a call that returns early
        // replaces the callback, the config and the activity.
        this.callback = adCallback;
        this.adInfo = adInfo;
        this.activity = activity;

        // With a view present, no new load starts. A visible view returns at once, and a hidden
        // view is shown and its refresh restarted. Both cases report onAdFailed, meaning nothing
        // new was loaded.
        if (adView != null) {
            int visibility = adView.getVisibility();
            if (visibility == View.VISIBLE) {
                if (loadCallback != null) {
                    loadCallback.onAdFailed();
                }
                return;
            } else if (visibility == View.INVISIBLE || visibility == View.GONE) {
                // When the SDK is ready, the change is posted to the UI thread; otherwise it runs
                // on the calling thread.
                if (MaxAdManager.sdkReady) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adView.setVisibility(View.VISIBLE);
                            adView.startAutoRefresh();
                        }
                    });
                } else {
                    adView.setVisibility(View.VISIBLE);
                    adView.startAutoRefresh();
                }
                if (loadCallback != null) {
                    loadCallback.onAdFailed();
                }
                return;
            }
        }
        // The unit id is taken from the configured string by splitPart, with separator "," and
        // index 0.
        adUnitId = MaxAdManager.splitPart(adInfo.bannerConfig.adUnitId, ",", 0);
        adView = new MaxAdView(adUnitId, activity);
        int width, height;
        // The fixed mode defaults to true and gives a 320 x 50 dp banner. The adaptive mode fills
        // the parent's width and uses MAX's adaptive height in dp. Example at density 2: fixed
        // mode gives 640 x 100 px.
        boolean isBannerFixedHeight = PrefsStore.getInstance().getBoolean("call_set_is_banner_fixed_height", true);
        if (isBannerFixedHeight) {
            adView.setLocalExtraParameter("adaptive_banner_width", 320);
            width = AppLovinSdkUtils.dpToPx(activity, 320);
            height = 50;
        } else {
            width = FrameLayout.LayoutParams.MATCH_PARENT;
            height = MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight();
        }
        // Height is converted from dp to px in both branches. Width is already in px, or it is
        // MATCH_PARENT.
        height = AppLovinSdkUtils.dpToPx(activity, height);
        adView.setExtraParameter("adaptive_banner", "true");
        int refreshSeconds = adInfo.bannerConfig.refreshSeconds;
        if (refreshSeconds != 0) {
            setRefreshSeconds(refreshSeconds);
        }
        FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(width, height);
        if (adInfo.bannerConfig.position == AdInfo.AdConfig.BannerPosition.Bottom) {
            adLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            // The margin comes from calculateMargin, so a space of 20 at density 3 gives a 14 px
            // bottom margin.
            adLayoutParams.bottomMargin = calculateMargin(activity, adInfo.bannerConfig.space);
        } else {
            adLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            adLayoutParams.topMargin = calculateMargin(activity, adInfo.bannerConfig.space);
        }
        new StringBuilder().append("adConfig.banner.space：").append(adInfo.bannerConfig.space);
        // Before the SDK is ready, the view is added here. Afterwards BannerAdListener adds it
        // through BannerViewAttacher on the first load.
        if (!MaxAdManager.sdkReady) {
            activity.addContentView(adView, adLayoutParams);
        }
        // Both listeners are set before any load starts, so the first onAdLoaded is not missed.
        adView.setAdReviewListener(this);
        adView.setListener(new BannerAdListener(this, bannerCallback, loadCallback, activity, adLayoutParams));
        AppLovinSdkUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adView.setRevenueListener(new MaxAdRevenueListener() {
                    @Override
                    public void onAdRevenuePaid(MaxAd ad) {
                        AdInfo adInfo = convertAd(ad);
                        // The callback is used without a null check and before the -1 test, so it
                        // receives every revenue event.
                        callback.adRevenue(adInfo);
                        try {
                            // country ecpm_payload ad_plan
                            String country = "EN";
                            if (MaxBannerManager.this.activity != null) {
                                country = AppLovinSdk.getInstance(MaxBannerManager.this.activity).getConfiguration().getCountryCode();
                            }
                            // A revenue of -1 skips both analytics reports.
                            if (ad.getRevenue() == -1) {
                                return;
                            }
                            Map<String, String> params = new HashMap<>();
                            params.put("country", country);
                            // The value is sent as an eCPM, revenue x 1000; for example 0.0025
                            // becomes "2.5".
                            params.put("ecpm_payload", String.valueOf(ad.getRevenue() * 1000));
                            params.put("ad_plan", "max");
                            GlDataManager.appsflyer.adRevenue(params, ad.getNetworkName(), ad.getRevenue());
                            GlDataManager.PrisaVan.hsAdBannerRevenue("hs_ad_banner_revenue", ad.getRevenue(), country, ad.getNetworkName(), ad.getAdUnitId(), ad.getFormat().getLabel(),
                                    ad.getNetworkPlacement(), "max");
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        });
        // Every later view starts its load and auto refresh here, right away.
        if (firstLoadDone) {
            adView.loadAd();
            adView.startAutoRefresh();
        } else {
            loadAmazonBid(activity);
            firstLoadDone = true;
        }
    }

    /**
     * BannerAdListener sets viewAttached after it posts the attach, and destroyBanner clears it.
     */
    boolean viewAttached = false;

    /**
     * Restarts auto refresh; this is a no-op when no view exists.
     */
    public void resumeRefresh(Activity activity) {
        if (adView != null) {
            adView.startAutoRefresh();
        }
    }

    /**
     * Stops auto refresh without hiding or destroying the view.
     */
    public void pauseRefresh(Activity activity) {
        if (adView != null) {
            adView.stopAutoRefresh();
        }
    }

    @Override
    public void onCreativeIdGenerated(String creativeId, MaxAd ad) {
        // The creative id from the ad review listener replaces the last one stored.
        this.creativeId = creativeId;
    }
}
