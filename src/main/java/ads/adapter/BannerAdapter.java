/*
 * Picks a banner ad unit from a block key and remote JSON, and sets a daily shown flag on revenue
 * for the "ba4702" block. selectAdUnit must run before handleAdRevenue, because it stores the key
 * that handleAdRevenue switches on. Revenue reports go to MaxAdManager's banner price range,
 * scaled by ecpmBase and countBase.
 */
package ads.adapter;

import android.app.Activity;

import org.json.JSONObject;

import valderia.SegmentReporter;
import app.core.PrefsStore;
import adinfo.AdInfo;
import mediation.max.MaxAdManager;

public class BannerAdapter extends AdapterBase {
    public BannerAdapter(Activity activity){
        super(activity);
    }
    private String adUnitKey;

    public String selectAdUnit(String blockKey, JSONObject jsonObject) {
        // Stored so that handleAdRevenue knows which block is active.
        adUnitKey = blockKey;

        switch (blockKey){
            case "ba3302":
            case "ba4002":
            case "ba4503":
            case "ba4502": PrefsStore.getInstance().putBoolean("is_banner_fixed_height", true);return null;
            case "ba4702":
                String bannerAdUnit;
                // For ba4702 the dual-banner path is taken, returning null, when the first flag is
                // 1 or when no revenue has set the daily flag since it was cleared. Otherwise the
                // result is MaxAdManager.splitPart with index 1 on the "adunit" value split by
                // commas.
                if (jsonObject.optInt("is_first") == 1) {
                    PrefsStore.getInstance().putBoolean("is_banner_current_day_showed_ad", false);
                    MaxAdManager.getInstance().setDualBannerActive(true);
                    SegmentReporter.reportSegmentLevel();
                    bannerAdUnit = null;
                } else {
                    if (!PrefsStore.getInstance().getBoolean("is_banner_current_day_showed_ad", false)) {
                        MaxAdManager.getInstance().setDualBannerActive(true);
                        SegmentReporter.reportSegmentLevel();
                        bannerAdUnit = null;
                    } else {
                        bannerAdUnit = getAdUnitId("adunit",jsonObject);
                        bannerAdUnit = MaxAdManager.splitPart(bannerAdUnit, ",", 1);
                    }
                }
                PrefsStore.getInstance().putBoolean("is_banner_fixed_height", true);
                return bannerAdUnit;
            default: return null;
        }
    }

    @Override
    protected String getAdType() {
        return "banner";
    }

    @Override
    public void reportRevenue(String pbCode, double ecpm) {
        MaxAdManager.getInstance().setBannerPriceRange(pbCode, ecpmBase * ecpm, countBase * ecpm);
    }

    @Override
    public void handleAdRevenue(AdInfo info) {
        super.handleAdRevenue(info);
        switch (adUnitKey){
            case "ba4702":
                // Set after revenue so that later selectAdUnit calls for ba4702 return the
                // configured unit instead of taking the dual-banner path.
                PrefsStore.getInstance().putBoolean("is_banner_current_day_showed_ad", true);break;

        }
    }
}
