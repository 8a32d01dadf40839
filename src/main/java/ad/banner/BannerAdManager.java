/*
 * Single shared controller for one MAX banner view: it builds the view, places it at the top or
 * bottom of an activity, loads it and wires its event, review and revenue listeners. showBanner
 * either re-shows an existing hidden view or creates a new one. The first view the singleton
 * builds waits for an Amazon bid, or a 7 second timeout, before its first load, while later views
 * load at once. MaxAdManager.sdkReady decides whether the view is attached at creation or on its
 * first load, and the bannerShown flag is shared with BannerAdViewListener so that it is attached
 * only once. destroyBanner tears the view down so the next showBanner builds a fresh one, and
 * revenue events go to the AdEventCallback and the data-report trackers.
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

import app.core.PrefsStore;
import app.core.StringUtils;
import app.core.TaskExecutor;
import callback.AdEventCallback;
import mediation.max.MaxAdManager;
import adinfo.AdInfo;

/**
 * Implements MaxAdReviewListener only to keep the latest review creative id in creativeId.
 */
public class BannerAdManager implements MaxAdReviewListener {

    /**
     * Private so that the Holder instance is the only one; callers use getInstance().
     */
    private BannerAdManager() {
    }

    /**
     * The one live banner view: null before the first showBanner and after destroyBanner, and the
     * control methods do nothing while it is null.
     */
    private MaxAdView adView;
    /**
     * Revenue sink, replaced on every showBanner call, including one that returns early.
     */
    private AdEventCallback listener;
    /**
     * Activity from the latest showBanner, used by the revenue listener to reach the SDK
     * configuration; destroyBanner clears it.
     */
    private Activity activity = null;
    private String creativeId = "";

    public static BannerAdManager getInstance() {
        return Holder.get();
    }

    /**
     * Config from the latest showBanner; loadAmazonBid reads its Amazon slot id.
     */
    private AdInfo adInfo;


    /**
     * Turns the configured space into a margin of at least 2dp (gap) and takes gap off larger
     * values; e.g. at density 2.0 gap is 4px, so a space of 3 gives 4, 5 gives max(1, 4) = 4, and
     * 10 gives 6.
     */
    private int calcMargin(Activity activity, int margin) {
        int gap = AppLovinSdkUtils.dpToPx(activity, 2);
        if (margin <= gap) {
            return gap;
        } else {
            return Math.max(margin - gap, gap);
        }
    }

    /**
     * Requests one Amazon bid for a banner-size slot, then starts the MAX load with the bid result
     * attached as a local extra parameter.
     */
    private void loadAmazonBid(final Activity activity) {
        String amazonAdUnitId = "";
        // An empty configured slot id falls back to a fixed slot string.
        if (StringUtils.isEmpty(adInfo.bannerConfig.amazonSlotId)) {
            amazonAdUnitId = "YOUR_AMAZON_SLOT_ID";
        } else {
            amazonAdUnitId = adInfo.bannerConfig.amazonSlotId;
        }
        // The bid size matches MAX's standard banner size, so the bid fits the slot the view
        // loads.
        AppLovinSdkUtils.Size bannerSize = MaxAdFormat.BANNER.getSize();

        DTBAdSize amazonAdSize = new DTBAdSize(bannerSize.getWidth(), bannerSize.getHeight(), amazonAdUnitId);  //For Fixed size
        // The bid is requested for the MAX network so its result can feed the MAX load.
        DTBAdNetworkInfo networkInfo = new DTBAdNetworkInfo(DTBAdNetwork.MAX);
        DTBAdRequest adLoader = new DTBAdRequest(networkInfo);
        adLoader.setSizes(amazonAdSize);

        // Set by the first of the bid callbacks and the timeout; only that one loads, and a
        // callback only while adView exists.
        AtomicBoolean loaded = new AtomicBoolean(false);
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                // If adView is null, the flag is left unset here, so the timeout can still claim
                // it.
                if (adView != null && loaded.compareAndSet(false, true)) {
                    // The error here, or the response on success, is handed to the view under a
                    // fixed key before loadAd so the load can use it.
                    adView.setLocalExtraParameter("amazon_ad_error", adError);
                    adView.loadAd();
                    adView.startAutoRefresh();
                }
            }

            @Override
            public void onSuccess(DTBAdResponse adResponse) {
                if (adView != null && loaded.compareAndSet(false, true)) {
                    adView.setLocalExtraParameter("amazon_ad_response", adResponse);
                    adView.loadAd();
                    adView.startAutoRefresh();
                }
            }
        });

        //7秒后自动去load广告
        TaskExecutor.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    // The timeout claims the flag even when adView is null, so a late bid callback
                    // then does nothing; any exception is printed, not rethrown.
                    if (loaded.compareAndSet(false, true)) {
                        if (adView != null) {
                            adView.loadAd();
                            adView.startAutoRefresh();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 7, TimeUnit.SECONDS);
    }

    /**
     * Builds a fresh AdInfo, separate from the adInfo field, that describes a MAX ad as a banner;
     * a revenue of -1 is not copied, which leaves AdInfo's own default.
     */
    public AdInfo toAdData(MaxAd ad) {
        AdInfo adInfo = new AdInfo();
        adInfo.adType = AdInfo.AdType.bannerAd;
        adInfo.adUnitId = ad.getAdUnitId();
        adInfo.networkName = ad.getNetworkName();
        adInfo.networkPlacement = ad.getNetworkPlacement();
        adInfo.creativeId = ad.getCreativeId();
        adInfo.reviewCreativeId = ad.getAdReviewCreativeId();
        if (ad.getRevenue() != -1) {
            adInfo.revenue = ad.getRevenue();
        }
        return adInfo;
    }

    /**
     * An absent view reads as GONE.
     */
    public int getVisibility() {
        if (adView != null) {
            return adView.getVisibility();
        }
        return View.GONE;
    }

    public void destroyBanner(Activity activity) {
        // Stops refresh, hides and destroys the view, then detaches it from its parent when that
        // parent is a ViewGroup.
        if (adView != null) {
            adView.stopAutoRefresh();
            adView.setVisibility(View.GONE);
            adView.destroy();
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            // Clearing the view makes the next showBanner build a new one. preloaded stays true,
            // so that view loads directly without an Amazon bid; bannerShown is reset so that
            // view is attached on its first load.
            adView = null;
            bannerShown = false;
            this.activity = null;
        }

    }

    //设置轮播间隔
    public void setRefreshSeconds(int seconds) {
        // Does nothing before a view exists; the value goes to the view as a string parameter,
        // e.g. 30 becomes "30".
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
     * True once the current view has been added to the activity by BannerAdViewListener;
     * package-private so the listener can set it.
     */
    boolean bannerShown = false;

    /**
     * Stores the call's listener, config and activity, then returns early if a view exists and is
     * VISIBLE, or re-shows a hidden view and restarts its refresh; the callback argument only
     * reaches a BannerAdViewListener when a new view is built.
     */
    public void showBanner(final Activity activity, AdInfo adInfo, final BannerCallback callback, AdEventCallback listener) {
        this.listener = listener;
        this.adInfo = adInfo;
        this.activity = activity;
        if (adView != null) {
            int visibility = adView.getVisibility();
            if (visibility == View.VISIBLE) {
                return;
            }
            if (visibility == View.INVISIBLE || visibility == View.GONE) {
                // With the SDK ready, the change is posted to the UI thread; otherwise it runs on
                // the calling thread.
                if (MaxAdManager.sdkReady)
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adView.setVisibility(View.VISIBLE);
                            adView.startAutoRefresh();
                        }
                    });
                else {
                    adView.setVisibility(View.VISIBLE);
                    adView.startAutoRefresh();
                }
                return;
            }
        }

        // The MAX unit id is taken from the configured string by MaxAdManager.splitPart with
        // separator "," and index 1.
        String adUnitId = MaxAdManager.splitPart(adInfo.bannerConfig.adUnitId, ",", 1);


        adView = new MaxAdView(adUnitId, activity);
        //根据配置是否固定高度，来设置宽高和比例
        boolean isBannerFixedHeight = PrefsStore.getInstance().getBoolean("call_set_is_banner_fixed_height", true);
        // w = -1 is MATCH_PARENT, so an adaptive banner spans the full width; the fixed case
        // replaces it with 320dp in pixels.
        int w = -1;
        int h = 0;
        //判断固定高度还是比例
        if (isBannerFixedHeight) {
            adView.setLocalExtraParameter("adaptive_banner_width", 320);
            w = AppLovinSdkUtils.dpToPx(activity, 320);
            // Both 50 and the adaptive height are treated as dp and converted to pixels just
            // below.
            h = 50;
        } else {
            h = MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight();
        }
        int adHeight = AppLovinSdkUtils.dpToPx(activity, h);
        adView.setExtraParameter("adaptive_banner", "true");
        // Zero leaves the refresh parameter unset.
        if (adInfo.bannerConfig.refreshSeconds != 0) {
            setRefreshSeconds(adInfo.bannerConfig.refreshSeconds);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, adHeight);

        AdInfo.AdConfig adConfig = adInfo.bannerConfig;

        // Any position other than Bottom puts the banner at the top, and the margin goes on that
        // same edge.
        if (adConfig.position == AdInfo.AdConfig.BannerPosition.Bottom) {
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            params.bottomMargin = calcMargin(activity, adConfig.space);
        } else {
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            params.topMargin = calcMargin(activity, adConfig.space);
        }

        // Before the SDK is ready the view is attached at once; otherwise BannerAdViewListener
        // attaches it on the first load.
        if (!MaxAdManager.sdkReady) {
            activity.addContentView(adView, params);
        }
        adView.setAdReviewListener(this);
        // The listener keeps these params so the deferred attach uses the same layout.
        adView.setListener(new BannerAdViewListener(this, callback, activity, params));

        // The revenue listener is set on the UI thread, so it may only be in place after
        // showBanner returns.
        AppLovinSdkUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adView.setRevenueListener(new MaxAdRevenueListener() {
                    @Override
                    public void onAdRevenuePaid(MaxAd ad) {
                        // The AdEventCallback gets every revenue event, including ones with
                        // revenue -1, before the tracker reporting below.
                        BannerAdManager.this.listener.adRevenue(toAdData(ad));

                        // Any failure while reporting is caught and ignored.
                        try {
                            // The country falls back to "EN" when destroyBanner has cleared the
                            // activity.
                            String countryCode = "EN";
                            if (BannerAdManager.this.activity != null) {
                                AppLovinSdk sdk = AppLovinSdk.getInstance(BannerAdManager.this.activity);
                                countryCode = sdk.getConfiguration().getCountryCode();
                            }
                            //无效广告回传
                            if (ad.getRevenue() == -1) {
                                return;
                            }

                            Map<String, String> revenueMap = new HashMap<>();
                            revenueMap.put("country", countryCode);       //必传，广告所属国家代码
                            // The ecpm is revenue times 1000, e.g. a revenue of 0.5 gives "500.0".
                            revenueMap.put("ecpm_payload", String.valueOf(ad.getRevenue() * 1000));    //广告价值美元
                            revenueMap.put("ad_plan", "max");    //广告变现平台
                            GlDataManager.appsflyer.adRevenue(revenueMap, ad.getNetworkName(), ad.getRevenue());
                            GlDataManager.PrisaVan.hsAdBannerRevenue("hs_ad_banner_revenue", ad.getRevenue(),
                                    countryCode, ad.getNetworkName(), ad.getAdUnitId(), ad.getFormat().getLabel(),
                                    ad.getNetworkPlacement(), "max");

                        } catch (Exception e) {

                        }
                    }
                });
            }
        });

        // preloaded is never reset, so only the first view the singleton builds waits for an
        // Amazon bid and every later view loads at once.
        if (!preloaded) {
            loadAmazonBid(activity);
            preloaded = true;
        } else {
            adView.loadAd();
            adView.startAutoRefresh();
        }
    }

    private boolean preloaded = false;

    // 开始轮播
    public void startRefresh(Activity activity){
        if (adView != null){
            adView.startAutoRefresh();
        }
    }
    //停止轮播
    public void stopRefresh(Activity activity){
        if (adView != null){
            adView.stopAutoRefresh();
        }
    }

    /**
     * Package-private so AddBannerViewTask can fetch the view when it runs.
     */
    MaxAdView getAdView() {
        return adView;
    }

    @Override
    public void onCreativeIdGenerated(String creativeId, MaxAd maxAd) {
        // Keeps only the latest creative id reported by the review listener.
        this.creativeId = creativeId;
    }

    // Holds the single shared instance
    private abstract static class Holder {
        /**
         * Built when Holder is first initialised, which happens on the first getInstance call; the
         * JVM runs that initialisation once.
         */
        private static BannerAdManager instance = new BannerAdManager();

        static BannerAdManager get() {
            return instance;
        }
    }
}
