/*
 * Forwards one MAX banner view's events to a BannerCallback as AdInfo built by the manager, and
 * attaches the view to the activity on its first successful load when the SDK is ready. It shares
 * the manager's bannerShown flag so the view is attached only once. Clicks and display failures
 * are also reported to the event trackers.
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

import mediation.max.MaxAdManager;
import adinfo.AdInfo;

class BannerAdViewListener implements MaxAdViewAdListener {
    /**
     * Fixed for each view: the owning manager, the caller's callback, which may be null, and the
     * activity and params used for the deferred attach.
     */
    final BannerAdManager manager;
    final BannerCallback callback;
    final Activity activity;
    final FrameLayout.LayoutParams params;

    BannerAdViewListener(BannerAdManager manager, BannerCallback callback, Activity activity, FrameLayout.LayoutParams params) {
        this.manager = manager;
        this.callback = callback;
        this.activity = activity;
        this.params = params;

    }

    //    banner需在AdLoaded回调中手动addview，否则不显示
    @Override
    public void onAdLoaded(final MaxAd ad) {
        // A null ad is ignored entirely: no attach and no callback.
        if (ad == null){
            return;
        }

        if (MaxAdManager.sdkReady) {
            // The flag is set right after posting, before the task runs, so loads triggered by
            // refresh do not post a second attach.
            if (!manager.bannerShown) {
                activity.runOnUiThread(new AddBannerViewTask(this));

                manager.bannerShown = true;
            }
        }

        // callback may be null, and every handler checks it before use.
        if (callback != null) {
            AdInfo adInfo = manager.toAdData(ad);
            callback.onAdLoaded(adInfo);
        }

    }

    @Override
    public void onAdLoadFailed(String adUnitId, final MaxError error) {
        if (callback != null) {
            // Only the error's toString() is passed on, not the MaxError itself.
            callback.onAdLoadFailed(adUnitId, error.toString());
        }
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        if (callback != null) {
            AdInfo adInfo = manager.toAdData(ad);
            callback.onAdClicked(adInfo);
        }

        // The click event is tracked whether or not a callback exists; a JSONException drops the
        // event silently.
        JSONObject map = new JSONObject();
        try {
            map.put("s_moudle_version", "12.3.1.2");
            map.put("s_ad_plan", "s_ad_plan_max");
            map.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Banner);
            map.put(PeDataSDKEvent.S_AD_Key_AdSource, ad.getNetworkName());
            map.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad.getAdUnitId());
            map.put(PeDataSDKEvent.S_AD_Key_CreateId, ad.getCreativeId());
            map.put(PeDataSDKEvent.S_AD_Key_AdReviewId, ad.getAdReviewCreativeId());
            GlDataManager.thinking.eventTracking("s_ad_click", map);
        } catch (JSONException e) {

        }

    }

    /**
     * Display and hide events are not forwarded.
     */
    @Override
    public void onAdDisplayed(MaxAd ad) {

    }

    @Override
    public void onAdHidden(MaxAd ad) {
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
        // Here and in onAdCollapsed, any exception from building AdInfo or from the callback is
        // caught and ignored.
        try {
            if (callback != null) {
                AdInfo adInfo = manager.toAdData(ad);
                callback.onAdExpanded(adInfo);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onAdCollapsed(final MaxAd ad) {
        try {
            if (callback != null) {
                    AdInfo adInfo = manager.toAdData(ad);
                    callback.onAdCollapsed(adInfo);


            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, final MaxError error) {
        if (callback != null) {

                AdInfo adInfo = manager.toAdData(ad);
                callback.onAdDisplayFailed(adInfo, error.toString());
        }
        // Display failures go to EventLogger with the error message and, like clicks, are reported
        // even without a callback.
        JSONObject map = new JSONObject();
        try {
            map.put("s_moudle_version", "12.3.1.2");
            map.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Banner);
            map.put(PeDataSDKEvent.S_AD_Key_AdSource, ad.getNetworkName());
            map.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad.getAdUnitId());
            map.put("s_ad_msg", error.getMessage());
            map.put("s_ad_plan", "s_ad_plan_max");
            EventLogger.Companion.getInstance().reportAdDisplayFailed(map);

        } catch (JSONException e) {

        }
    }
}
