/*
 * Creates up to three AppLovin adapters while the base class parses the config, then delegates
 * loads, shows and revenue to them. When the base class finds a non-empty ab_each, it calls a
 * create hook, which builds the matching adapter and returns its chosen unit. After the base
 * parse, load-enabled adapters have their formats reported to disableAutoRetryByFormats.
 * Show-enabled adapters have their unit IDs reported to disableSequentialCache. A call for a
 * format whose adapter was never created does nothing.
 */
package pelvevia;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;

import org.json.JSONObject;

import ad.interstitial.AdListener2;
import ad.interstitial.InterstitialLoadListener;
import app.reward.RewardAdListener;
import app.reward.RewardLoadListener;
import ads.adapter.BannerAdapter;
import ads.adapter.InterstitialAdapter;
import ads.adapter.RewardAdapter;
import adinfo.AdInfo;
import mediation.max.MaxAdManager;

public class ApplovinPelveVia extends BasePelveVia {
    /**
     * Volatile, so an adapter written by a create hook is visible to any thread that later loads
     * or shows. Each stays null until its hook runs.
     */
    private volatile InterstitialAdapter interstitialLoader;
    private volatile BannerAdapter bannerLoader;
    private volatile RewardAdapter rewardedLoader;



    /**
     * Joins the MaxAdFormat labels of load-enabled adapters with commas, always in banner,
     * interstitial, rewarded order. It returns null when none are enabled. For example, banner and
     * rewarded enabled gives the banner label, a comma, then the rewarded label.
     */
    private StringBuilder getLoadFormats(){
        StringBuilder loadFormatsBuilder = null;
        if (bannerLoader!=null&& bannerLoader.isLoadEnabled){
            loadFormatsBuilder = new StringBuilder();
            loadFormatsBuilder.append(MaxAdFormat.BANNER.getLabel());
        }
        if (interstitialLoader!=null&& interstitialLoader.isLoadEnabled){
            // A null builder means nothing was added yet, so no leading comma is written.
            if (loadFormatsBuilder == null){
                loadFormatsBuilder = new StringBuilder();
                loadFormatsBuilder.append(MaxAdFormat.INTERSTITIAL.getLabel());
            }else {
                loadFormatsBuilder.append(",");
                loadFormatsBuilder.append(MaxAdFormat.INTERSTITIAL.getLabel());
            }
        }
        if (rewardedLoader!=null&& rewardedLoader.isLoadEnabled){
            if (loadFormatsBuilder == null){
                loadFormatsBuilder = new StringBuilder();
                loadFormatsBuilder.append(MaxAdFormat.REWARDED.getLabel());
            }else {
                loadFormatsBuilder.append(",");
                loadFormatsBuilder.append(MaxAdFormat.REWARDED.getLabel());
            }
        }
        return loadFormatsBuilder;
    }

    /**
     * Same shape as getLoadFormats, but it checks isShowEnabled and appends the unit IDs that the
     * base class resolved, not the format labels.
     */
    private StringBuilder getReadyAdUnits(){
        StringBuilder readyAdUnitsBuilder = null;
        if (bannerLoader!=null&& bannerLoader.isShowEnabled){
            readyAdUnitsBuilder = new StringBuilder();
            readyAdUnitsBuilder.append(getBannerAdUnit());
        }
        if (interstitialLoader!=null&& interstitialLoader.isShowEnabled){
            if (readyAdUnitsBuilder == null){
                readyAdUnitsBuilder = new StringBuilder();
                readyAdUnitsBuilder.append(getInsertAdUnit());
            }else {
                readyAdUnitsBuilder.append(",");
                readyAdUnitsBuilder.append(getInsertAdUnit());
            }
        }
        if (rewardedLoader!=null&& rewardedLoader.isShowEnabled){
            if (readyAdUnitsBuilder == null){
                readyAdUnitsBuilder = new StringBuilder();
                readyAdUnitsBuilder.append(getRewardAdUnit());
            }else {
                readyAdUnitsBuilder.append(",");
                readyAdUnitsBuilder.append(getRewardAdUnit());
            }
        }
        return readyAdUnitsBuilder;
    }

    /**
     * Without an interstitial adapter the request is dropped, and this method never invokes the
     * listener.
     */
    @Override
    public void loadInterstitial( InterstitialLoadListener interstitialLoadListener) {

        if (interstitialLoader!=null){
            interstitialLoader.loadInsert(interstitialLoadListener);
        }
    }

    /**
     * Routes by adInfo.adType, so adInfo and its type must be non-null. The activity is not used,
     * and other types fall through and are ignored.
     */
    @Override
    public void handleAdRevenue( Activity activity, AdInfo adInfo) {
        switch (adInfo.adType) {
            case bannerAd:
                if (bannerLoader!=null){
                    bannerLoader.handleAdRevenue(adInfo);
                }
                break;
            case interstitialAd:
                if (interstitialLoader!=null){
                    interstitialLoader.handleAdRevenue(adInfo);
                }
                break;
            case rewardAd:
                if (rewardedLoader!=null){
                    rewardedLoader.handleAdRevenue(adInfo);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void showReward( String sceneId, String custom, RewardAdListener adViewListener) {
       if (rewardedLoader!=null){
           rewardedLoader.showReward(sceneId,custom,adViewListener);
       }
    }

    @Override
    public void loadReward( RewardLoadListener rewardLoadListener) {
        if (rewardedLoader!=null){
            rewardedLoader.loadReward(rewardLoadListener);
        }
    }

    @Override
    public void showInterstitial( String sceneId, AdListener2 adViewListener) {
        if (interstitialLoader!=null){
            interstitialLoader.showInsert(sceneId,adViewListener);
        }
    }

    /**
     * Each call replaces any earlier banner adapter. The returned unit becomes the base's
     * bannerAdUnit; an empty result makes the base fall back to the section's adunit.
     */
    @Override
    public String createBannerUnit(String ab,Activity activity,JSONObject json) {
        bannerLoader = new BannerAdapter(activity);
        return bannerLoader.selectAdUnit(ab, json);
    }



    @Override
    public void parseAdConfig(Activity activity, JSONObject adValue) {
        // Must run first. The create hooks it triggers set the adapters and unit IDs that the two
        // builders below read.
        super.parseAdConfig(activity, adValue);
        StringBuilder loadFormatsBuilder = getLoadFormats();
        // No formats are load-enabled, so the auto-retry call is skipped.
        if (loadFormatsBuilder!=null){
            MaxAdManager.getInstance().disableAutoRetryByFormats(activity, loadFormatsBuilder.toString());
        }
        StringBuilder readyAdUnitsBuilder = getReadyAdUnits();
        // With nothing show-enabled, sequential caching is left alone.
        if (readyAdUnitsBuilder!=null){
            MaxAdManager.getInstance().disableSequentialCache(activity, readyAdUnitsBuilder.toString());
        }


    }



    @Override
    public String createInsertUnit(String ab,Activity activity,JSONObject json) {
        // Replaces any earlier interstitial adapter. Its selected unit becomes insertAdUnit.
        interstitialLoader = new InterstitialAdapter(activity);
        return interstitialLoader.selectInsertAdUnit(ab,json);
    }

    @Override
    public String createRewardUnit(String ab,Activity activity,JSONObject json) {
        // Replaces any earlier reward adapter. Its selected unit becomes rewardAdUnit.
        rewardedLoader = new RewardAdapter(activity);
        return rewardedLoader.selectRewardAdUnit(ab,json);
    }

}
