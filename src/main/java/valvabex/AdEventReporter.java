/*
 * Listens for ad events and turns them into analytics events, super properties and calls to the
 * Unity side. For auto-closed reward and interstitial ads and for loaded banners, it assigns a
 * persisted bucket number, and only one bucket per event kind triggers abandon reporting. For
 * revenue events it records the eCPM and, for the max platform, a low price parsed from the ad
 * manager's spread string. All bucket handlers read and write the same stored key, so whichever
 * event stores a bucket first fixes it for later events of every kind.
 */
package valvabex;

import android.os.SystemClock;

import com.zaldetec.juggle.datareport.core.api.GlDataManager;
import com.unity3d.player.SDKBridge;
import com.unity3d.player.SDKManager;
import com.unity3d.player.UnityPlayerActivity;

import app.mirevel.AdEventListener;
import app.mirevel.AdEventType;
import app.mirevel.AdKillGuard;
import adrecord.AdErrorInfo;
import adinfo.AdInfo;
import app.core.EventParams;
import app.core.PrefsStore;
import app.core.StringUtils;
import mediation.max.MaxAdManager;

import java.util.HashMap;

public class AdEventReporter implements AdEventListener {

    /**
     * Logs a catch event with code 4190 using AdKillGuard's recorded ad info and sets the abandon
     * super property. It then logs the abandon event and passes "forceClose" to
     * UnityPlayerActivity.sendAdNoClose.
     */
    private void reportInterstitialAbandon() {
        AdErrorInfo adInfoRecord = AdKillGuard.getInstance().getAdInfoRecord();
        GlDataManager.thinking.eventTracking("s_app_listener_catch",
                new EventParams().put("s_stage", "InterstitialAd").put("s_catch_code", "4190").put("s_catch_msg", adInfoRecord.getNetworkName()).put("s_msg", adInfoRecord.getCreativeId()).build());
        HashMap<String, Object> superProperty = new HashMap<>();
        superProperty.put("s_aq_abandon", true);
        GlDataManager.setSuperProperties(superProperty);
        reportAbandon("InterstitialAd");
        UnityPlayerActivity.sendAdNoClose("forceClose");
    }

    /**
     * Follows the same steps as the interstitial variant, tagged RewardAd.
     */
    private void reportRewardAbandon() {
        AdErrorInfo adInfoRecord = AdKillGuard.getInstance().getAdInfoRecord();
        GlDataManager.thinking.eventTracking("s_app_listener_catch",
                new EventParams().put("s_stage", "RewardAd").put("s_catch_code", "4190").put("s_catch_msg", adInfoRecord.getNetworkName()).put("s_msg", adInfoRecord.getCreativeId()).build());
        HashMap<String, Object> superProperty = new HashMap<>();
        superProperty.put("s_aq_abandon", true);
        GlDataManager.setSuperProperties(superProperty);
        reportAbandon("RewardAd");
        UnityPlayerActivity.sendAdNoClose("forceClose");
    }

    /**
     * Passing null makes reportAdAbandon fall back to AdKillGuard's record.
     */
    private void reportAbandon(String adType) {
        reportAdAbandon(null, adType);
    }

    private void reportAdAbandon(AdInfo adInfo, String adType) {
        AdErrorInfo adInfoRecord = AdKillGuard.getInstance().getAdInfoRecord();
        // Network name and creative id come from adInfo when it is given, and otherwise from
        // AdKillGuard's record.
        GlDataManager.thinking.eventTracking("s_aq_abandon_event", adInfo == null ? new EventParams().put("s_adType", adType).put("s_networkName", adInfoRecord.getNetworkName()).put("s_adCreateId", adInfoRecord.getCreativeId()).build() : new EventParams().put("s_adType", adType).put("s_networkName", adInfo.networkName).put("s_adCreateId", adInfo.creativeId).build());
    }

    @Override
    public void onEvent(AdEventType eventType, AdInfo adInfo) {

        switch (eventType) {
            case ON_AUTO_CLOSE_REWARD_AD:
                // Reads the stored bucket; 0 means no bucket has been chosen yet.
                SDKManager.aqwaynum = PrefsStore.getInstance().getInt("aqwaynum_1011", 0);
                if (SDKManager.aqwaynum == 0) {
                    // elapsedRealtime() % 2 is 0 or 1, so the bucket is 1001 or 1002, and it is
                    // persisted so later events reuse it.
                    SDKManager.aqwaynum = (int) ((SystemClock.elapsedRealtime() % 2) + 1001);
                    PrefsStore.getInstance().putInt("aqwaynum_1011", SDKManager.aqwaynum);
                }
                // Only bucket 1002 reports the reward abandon.
                if (SDKManager.aqwaynum == 1002) {
                    reportRewardAbandon();
                }
                break;
            case ON_AUTO_CLOSE_INTERSTITIAL_AD:
                SDKManager.aqwaynum = PrefsStore.getInstance().getInt("aqwaynum_1011", 0);
                if (SDKManager.aqwaynum == 0) {
                    // When no bucket is stored, this picks 1003 or 1004.
                    SDKManager.aqwaynum = (int) ((SystemClock.elapsedRealtime() % 2) + 1003);
                    PrefsStore.getInstance().putInt("aqwaynum_1011", SDKManager.aqwaynum);
                }
                if (SDKManager.aqwaynum == 1004) {
                    reportInterstitialAbandon();
                }
                break;
            case ON_BANNER_LOADED:
                // Without ad info, nothing is logged and no bucket is chosen.
                if (adInfo != null) {
                    GlDataManager.thinking.eventTracking("s_app_listener_catch", new EventParams().put("s_stage", "onBannerLoaded")
                            .put("s_catch_code", "4400")
                            .put("s_msg", adInfo.creativeId)
                            .put("s_catch_msg", adInfo.networkName)
                            .build());
                    SDKManager.aqwaynum = PrefsStore.getInstance().getInt("aqwaynum_1011", 0);
                    if (SDKManager.aqwaynum == 0) {
                        SDKManager.aqwaynum = (int) ((SystemClock.elapsedRealtime() % 2) + 1005);
                        PrefsStore.getInstance().putInt("aqwaynum_1011", SDKManager.aqwaynum);
                    }
                    // In bucket 1006 the banner is reported as abandoned using its own ad info,
                    // then hidden through SDKBridge.
                    if (SDKManager.aqwaynum == 1006) {
                        HashMap<String, Object> superProperty = new HashMap<>();
                        superProperty.put("s_aq_abandon", true);
                        GlDataManager.setSuperProperties(superProperty);
                        reportAdAbandon(adInfo, "BannerAd");
                        SDKBridge.InVisibleBanner();
                    }
                }
                break;
            case ON_AD_REVENUE:
                if (adInfo != null) {
                    double lowPrice = 0.0d;
                    if (StringUtils.contentEquals("max", adInfo.platform)) {
                        // For a spread such as "1.5>0.8", the part after the first '>' gives
                        // lowPrice 0.8. A non-numeric part throws NumberFormatException out of
                        // onEvent.
                        String ecpmSpread = MaxAdManager.getInstance().getEcpmSpread();
                        if (StringUtils.isNotEmpty(ecpmSpread) && ecpmSpread.contains(">")) {
                            String[] split = ecpmSpread.split(">");
                            if (split.length > 1) {
                                lowPrice = Double.parseDouble(split[1]);
                            }
                        }
                    }
                    // Revenue is scaled by 1000 for s_ad_ecpm, so 0.002 becomes 2.0. putIf
                    // receives lowPrice > 0 as its condition for s_ad_lowprice.
                    GlDataManager.thinking.eventTracking("s_app_listener_catch", new EventParams().put("s_stage", "onAdRevenue")
                            .put("s_catch_code", "4440")
                            .put("s_msg", adInfo.creativeId)
                            .put("s_method", adInfo.adType.name())
                            .putNumber("s_ad_ecpm", adInfo.revenue * 1000.0d)
                            .putIf(lowPrice > 0.0d, "s_ad_lowprice", lowPrice)
                            .put("s_catch_msg", adInfo.networkName)
                            .build());
                }
                break;
            default:
                break;
        }
    }
}
