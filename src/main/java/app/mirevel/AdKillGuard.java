/*
 * Tracks the interstitial or rewarded ad that is currently showing and tells listeners to close it
 * when it has been open too long and clicked too often. onAdShowStart marks an ad as showing and
 * records it. Each click while showing raises the count, saves the count and elapsed time in the
 * AdErrorInfo record, and runs the kill check. Closing, a failed show or an auto close resets the
 * state. Every lifecycle call is forwarded as an AdEventType through one ListenerDispatcher, and
 * the kill count and first-revenue flag persist in MMKV.
 */
package app.mirevel;

import android.os.SystemClock;

import app.core.PrefsStore;
import app.core.StringUtils;

import adrecord.AdErrorInfo;

import adinfo.AdInfo;

import java.util.Locale;

public class AdKillGuard {
    private int clickCount = 0;
    private boolean showing = false;
    private long showStartTime = 0L;
    private boolean killEnabled = true;
    private boolean bannerEnabled = false;
    private final AdErrorInfo adInfoRecord = new AdErrorInfo();
    /**
     * Time limits in milliseconds: an ad must stay open longer than 60000 (interstitial) or 80000
     * (rewarded) before clicks can trigger a kill.
     */
    private static long DURATION_ALLOWED_MS_INTERSTITIAL_DT = 60000L;
    private static long DURATION_ALLOWED_MS_REWARD = 80000L;
    private final ListenerDispatcher dispatcher = new ListenerDispatcher();
    /**
     * Binding limits apply to the first network list in isAdNeedToKill. The plain limits apply to
     * the second list, compared with >, and to any other named network, compared with >=.
     */
    private static int interstitial_dt_limit = 2;
    private static int interstitial_binding_dt_limit = 4;
    private static int reward_limit = 2;
    private static int reward_binding_limit = 4;
    /**
     * Read from MMKV once when the singleton is built. incrementKillTimes updates memory and
     * storage together.
     */
    private int killProcessTimes = PrefsStore.getInstance().getMmkv().getInt("kill_process_times", 0);
    private volatile boolean firstAdRevenue =  PrefsStore.getInstance().getMmkv().getBoolean("is_first_ad_revenue", true);

    public static AdKillGuard getInstance() { return InstanceHolder.INSTANCE; }

    /** 根据广告源、展示时长和点击次数判断是否需要自动关闭广告 */
    private boolean isAdNeedToKill(AdInfo ad) {
        if (!killEnabled) return false;
        new StringBuilder().append("========isAdNeedTOKill   networkName = ").append(ad.networkName).append(" duration = ").append(adInfoRecord.getDuration()).append(" clickTimes = ").append(adInfoRecord.getClickTimes());
        if (ad.adType == AdInfo.AdType.rewardAd) {
            // An ad with no network name, or of any type other than rewarded or interstitial, is
            // never killed.
            if (StringUtils.isNotEmpty(ad.networkName)) {
                String networkName =  ad.networkName.toUpperCase(Locale.ROOT);
                // Matching is by substring of the upper-cased name, tested in order, so a name
                // that matches both lists uses the first one.
                if (networkName.contains("APPLOVIN") || networkName.contains("LIFTOFF") || networkName.contains("BIDMACHINE") || networkName.contains("MOLOCO") || networkName.contains("MINTEGRAL")) {
                    return adInfoRecord.getDuration() > DURATION_ALLOWED_MS_REWARD && adInfoRecord.getClickTimes() > reward_binding_limit;
                }else if (networkName.contains("DT") || networkName.contains("IRONSOURCE") || networkName.contains("CHARTBOOST")) {
                    return adInfoRecord.getDuration() > DURATION_ALLOWED_MS_REWARD && adInfoRecord.getClickTimes() > reward_limit;
                }
                // Example for an unlisted network: 90000 ms open with 2 clicks gives 90000 > 80000
                // and 2 >= 2, so the ad is killed. A second-list network would need 3 clicks.
                return adInfoRecord.getDuration() > DURATION_ALLOWED_MS_REWARD && adInfoRecord.getClickTimes() >= reward_limit;
            }
        }else if (ad.adType == AdInfo.AdType.interstitialAd) {
            if (StringUtils.isNotEmpty(ad.networkName)) {
                String networkName =  ad.networkName.toUpperCase(Locale.ROOT);
                if (networkName.contains("APPLOVIN") || networkName.contains("LIFTOFF") || networkName.contains("MOLOCO") || networkName.contains("MINTEGRAL")){
                    return adInfoRecord.getDuration() > DURATION_ALLOWED_MS_INTERSTITIAL_DT && adInfoRecord.getClickTimes() > interstitial_binding_dt_limit;
                }else if (networkName.contains("DT") || networkName.contains("IRONSOURCE") || networkName.contains("BIDMACHINE")) {
                    return adInfoRecord.getDuration() > DURATION_ALLOWED_MS_INTERSTITIAL_DT && adInfoRecord.getClickTimes() > interstitial_dt_limit;
                }
                return adInfoRecord.getDuration() > DURATION_ALLOWED_MS_INTERSTITIAL_DT && adInfoRecord.getClickTimes() >= interstitial_dt_limit;
            }
        }
        return false;
    }

    public void dispatchEvent(AdEventType type, AdInfo adInfo) {
        dispatcher.dispatch(type, adInfo);
    }

    public void onAdClicked(AdInfo ad) {
        new StringBuilder().append("onAdClicked     adCreateId = ").append(ad.creativeId).append("   adCreateReviewId = ").append(ad.reviewCreativeId);
        dispatchEvent(AdEventType.ON_AD_CLICKED, ad);
        // Clicks outside a show are still dispatched but are not counted.
        if (!showing) return;
        clickCount++;

        // Elapsed time uses elapsedRealtime, so wall-clock changes do not affect it. It is 0 when
        // no start time is set.
        long duration = showStartTime == 0 ? 0 : SystemClock.elapsedRealtime() - showStartTime;
        if (ad.adType == AdInfo.AdType.rewardAd) {
            adInfoRecord.update(clickCount, duration, ad.networkName, ad.creativeId, ad.reviewCreativeId, "RewardAd");
            adInfoRecord.save();
            if (isAdNeedToKill(ad)) {
                dispatchEvent(AdEventType.ON_AUTO_CLOSE_REWARD_AD, ad);
                // setShowing(false) zeroes the count and clears the record, so later clicks on the
                // same ad are ignored until the next show start.
                setShowing(false);
            }
        }else if(ad.adType == AdInfo.AdType.interstitialAd){
            adInfoRecord.update(clickCount, duration, ad.networkName, ad.creativeId, ad.reviewCreativeId, "InterstitialAd");
            adInfoRecord.save();
            if (isAdNeedToKill(ad)) {
                dispatchEvent(AdEventType.ON_AUTO_CLOSE_INTERSTITIAL_AD, ad);
                setShowing(false);
            }
        }

    }

    public void onAdClosed() {
        setShowing(false);
        dispatchEvent(AdEventType.ON_AD_CLOSED, null);
    }

    /**
     * Only counts and persists; this class never calls it itself.
     */
    public void incrementKillTimes() {
        killProcessTimes += 1;
        PrefsStore.getInstance().getMmkv().putInt("kill_process_times", killProcessTimes);
    }

    public void onAdRevenue(AdInfo adInfo) {
        // 只对非横幅广告的首次收益派发一次事件
        if (adInfo.adType == AdInfo.AdType.bannerAd){
            return;
        }
        // Only the first non-banner revenue ever seen is dispatched. The flag is cleared in memory
        // and in storage at the same time.
        if (firstAdRevenue){
            dispatchEvent(AdEventType.ON_AD_REVENUE, adInfo);
            firstAdRevenue = false;
            PrefsStore.getInstance().getMmkv().putBoolean("is_first_ad_revenue", false);
        }
    }

    /**
     * Going false clears the counters and the stored record. Going true only restarts the timer
     * and leaves the click count unchanged.
     */
    private void setShowing(boolean showing) {
        this.showing = showing;
        if (showing) {
            showStartTime = SystemClock.elapsedRealtime();
        } else {
            clickCount = 0;
            showStartTime = 0;
            clearAdInfo();
        }
    }

    public void onAdShowFailed() {
        setShowing(false);
        dispatchEvent(AdEventType.ON_AD_SHOW_FAILED, null);
    }

    public void onAdShowStart(AdInfo adInfo) {
        setShowing(true);
        if (adInfo.adType == AdInfo.AdType.rewardAd) {
            adInfoRecord.update(0, 0, adInfo.networkName, adInfo.creativeId, adInfo.reviewCreativeId, "RewardAd");
        }else if (adInfo.adType == AdInfo.AdType.interstitialAd){
            adInfoRecord.update(0, 0, adInfo.networkName, adInfo.creativeId, adInfo.reviewCreativeId, "InterstitialAd");
        }
        adInfoRecord.save();
        dispatchEvent(AdEventType.ON_AD_SHOW_SUCCEED, adInfo);
    }

    private void reportBannerLoaded(AdInfo adInfo, double fps) {
        // The banner event fires only when bannerEnabled is true and the frame rate sampled 3
        // seconds later is below 20.
        if (fps < 20 && bannerEnabled){
            dispatchEvent(AdEventType.ON_BANNER_LOADED, adInfo);
        }
    }

    public void requestFpsThenReport(AdInfo adInfo) {
        FpsMonitor.getInstance().requestFps(fps -> reportBannerLoaded(adInfo, fps));
    }

    public void addListener(AdEventListener listener) {
        dispatcher.addListener(listener);
    }

    public void onPreInterstitialShow() {
        dispatchEvent(AdEventType.ON_PRE_INTERSTITIAL_SHOW, null);
    }

    public void onPreRewardShow() {
        dispatchEvent(AdEventType.ON_PRE_REWARD_SHOW, null);
    }

    public void clearAdInfo() {
        adInfoRecord.clear();
        PrefsStore.getInstance().getMmkv().removeValueForKey("video_ad_show_info");
    }

    public AdErrorInfo getAdInfoRecord() {
        // A record time of 0 means nothing has been loaded into memory, so the record is read from
        // storage on first use.
        if(adInfoRecord.getRecordTime() == 0){
            adInfoRecord.loadFromStorage();
        }
        return adInfoRecord;
    }


    public int getKillProcessTimes() { return killProcessTimes; }

    private AdKillGuard() {}
    private static abstract class InstanceHolder {
        private static final AdKillGuard INSTANCE = new AdKillGuard();
    }
}
