/*
 * Relays events from one MAX banner view to an optional BannerCallback and AdLoadCallback. Each
 * MaxAd is turned into an AdInfo by the owning MaxBannerManager before it is handed on. The first
 * successful load attaches the view to the activity when the SDK is ready, and shares the
 * viewAttached flag with the manager. Clicks and display failures also send JSON tracking events
 * to the analytics layer.
 */
package ad.banner;

import android.app.Activity;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;
import com.zaldetec.juggle.datareport.core.api.PeDataSDKEvent;

import org.json.JSONException;
import org.json.JSONObject;

import adinfo.AdInfo;
import mediation.max.MaxAdManager;

class BannerAdListener implements MaxAdViewAdListener {
    final MaxBannerManager manager;
    final BannerCallback bannerCallback;
    final AdLoadCallback loadCallback;
    /**
     * The activity and the layout params are kept so BannerViewAttacher can add the manager's view
     * with the gravity and margins that loadBanner computed.
     */
    final Activity activity;
    final FrameLayout.LayoutParams params;

    /**
     * Either callback may be null, and every handler checks for null before calling it.
     */
    BannerAdListener(MaxBannerManager mgr, BannerCallback cb, AdLoadCallback lcb, Activity act, FrameLayout.LayoutParams lp) {
        this.manager = mgr;
        this.bannerCallback = cb;
        this.loadCallback = lcb;
        this.activity = act;
        this.params = lp;
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
        // The whole body is in a try block, so an exception from convertAd or the callback is
        // swallowed and never reaches the SDK.
        try {
            if (bannerCallback != null) {
                AdInfo adInfo = manager.convertAd(ad);
                bannerCallback.onAdExpanded(adInfo);
                new StringBuilder().append("onAdExpanded====")
                        .append(" placement====")
                        .append(ad.getNetworkPlacement())
                        .append("===unitid==").append(ad.getAdUnitId())
                        .append("====name===").append(ad.getNetworkName())
                        .append("====networkPlacement").append(ad.getNetworkPlacement())
                        .append("====end");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
        // Only the callback call is guarded here, so a throwing callback is ignored.
        if (bannerCallback != null) {
            try {
                AdInfo adInfo = manager.convertAd(ad);
                bannerCallback.onAdCollapsed(adInfo);
            } catch (Exception e) {
            }
        }
        new StringBuilder().append("onAdCollapsed====")
                .append(" placement====")
                .append(ad.getNetworkPlacement())
                .append("===unitid==").append(ad.getAdUnitId())
                .append("====name===").append(ad.getNetworkName())
                .append("====networkPlacement").append(ad.getNetworkPlacement())
                .append("====end");
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // A null ad returns before any callback, so loadCallback is not told about it either.
        if (ad == null) {
            return;
        }
        if (loadCallback != null) {
            loadCallback.onAdLoaded();
        }
        // Auto refresh calls onAdLoaded for every new creative, and the flag keeps the view from
        // being added more than once. It is set on this thread right after posting, before the
        // runnable runs, so a second load cannot post again. When sdkReady is false, loadBanner
        // has already added the view itself.
        if (MaxAdManager.sdkReady && !manager.viewAttached) {
            activity.runOnUiThread(new BannerViewAttacher(this));
            manager.viewAttached = true;
        }
        if (bannerCallback != null) {
            AdInfo adInfo = manager.convertAd(ad);
            bannerCallback.onAdLoaded(adInfo);
        }
    }

    /**
     * Display and hide events are ignored.
     */
    @Override
    public void onAdDisplayed(MaxAd ad) {
    }

    @Override
    public void onAdHidden(MaxAd ad) {
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        if (bannerCallback != null) {
            AdInfo adInfo = manager.convertAd(ad);
            bannerCallback.onAdClicked(adInfo);
        }

        // The click event is built after the callback has run, so a JSONException only loses the
        // analytics event and not the callback.
        JSONObject json = new JSONObject();
        try {
            json.put("s_moudle_version", "12.3.1.2");
            json.put("s_ad_plan", "s_ad_plan_max");
            json.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Banner);
            json.put(PeDataSDKEvent.S_AD_Key_AdSource, ad.getNetworkName());
            json.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad.getAdUnitId());
            json.put(PeDataSDKEvent.S_AD_Key_CreateId, ad.getCreativeId());
            json.put(PeDataSDKEvent.S_AD_Key_AdReviewId, ad.getAdReviewCreativeId());
            // The click is sent as the "s_ad_click" event, carrying the creative id and the review
            // creative id.
            GlDataManager.thinking.eventTracking("s_ad_click", json);
        } catch (JSONException e) {

        }
    }

    /**
     * A load failure goes only to bannerCallback. In the shown code, loadCallback hears onAdFailed
     * only from loadBanner's early returns.
     */
    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        new StringBuilder().append("banner load失败：").append(error.toString());
        if (bannerCallback != null) {
            bannerCallback.onAdLoadFailed(adUnitId, error.toString());
        }
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        if (bannerCallback != null) {
            AdInfo adInfo = manager.convertAd(ad);
            bannerCallback.onAdDisplayFailed(adInfo, error.toString());
        }
        new StringBuilder().append("onAdDisplayFailed====")
                .append(" placement====")
                .append(ad.getNetworkPlacement())
                .append("===unitid==").append(ad.getAdUnitId())
                .append("====name===").append(ad.getNetworkName())
                .append("====networkPlacement").append(ad.getNetworkPlacement())
                .append("====end");

        // Unlike the click event, this payload carries the error message under "s_ad_msg" and no
        // creative ids. It is reported through EventLogger.
        JSONObject json = new JSONObject();
        try {
            json.put("s_moudle_version", "12.3.1.2");
            json.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Banner);
            json.put(PeDataSDKEvent.S_AD_Key_AdSource, ad.getNetworkName());
            json.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad.getAdUnitId());
            json.put("s_ad_msg", error.getMessage());
            json.put("s_ad_plan", "s_ad_plan_max");
            EventLogger.Companion.getInstance().reportAdDisplayFailed(json);
        } catch (JSONException e) {
        }
    }
}
