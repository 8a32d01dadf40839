/*
 * Starts the game's ad and analytics stack end to end under Robolectric. StartHarness launches the
 * app, SDKBridge calls play the game's side, and results come back as UnityPlayer messages or as
 * events recorded by the analytics and attribution libraries. The tests cover the interstitial,
 * rewarded and banner flows, shows asked for too early, a game event, day-one milestones, the eCPM
 * and revenue sums, and whether AppsFlyer starts under the EEA consent answer. tearDown stops the
 * harness and resets MaxStandIn, so each test launches anew.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.applovin.mediation.ads.MaxStandIn;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import adinfo.AdInfo;
import app.core.PrefsStore;
import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;
import mediation.core.MaxAdManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartDeviceShadow.class)
public class StartAdsTest {

    @After
    public void tearDown() {
        StartHarness.stop();
        MaxStandIn.reset();
    }

    /** Starts the ads as the game does and waits for the first interstitial to be ready. */
    private static void startAdsAndLoadInterstitial() throws Exception {
        SDKBridge.AdInit();
        // Asked before the ad SDK has started: the call is kept and made once it has.
        SDKBridge.LoadInterAd();
        // Waits up to 30 seconds; null means the loaded message never came.
        assertNotNull(StartHarness.awaitMessage("OnInterAdLoaded", 30000));
    }

    @Test
    public void adInitTakesTheServerConfigStartsTheAdSdkAndAnInterstitialLoadsShowsAndClosesForItsScene() throws Exception {
        StartHarness.launch();
        startAdsAndLoadInterstitial();
        // The interstitial unit ids from the server config are held as one comma-joined string.
        assertEquals("YOUR_MAX_INTER_UNIT_ID_1,YOUR_MAX_INTER_UNIT_ID_2", SDKManager.maxInterstitialId);
        assertTrue(mediation.max.MaxAdManager.sdkReady);
        SDKBridge.callNativeAd("inter", "level_3");
        // The scene passed as "level_3" comes back in the close payload as s_ad_sceneid.
        UnityPlayer.Message close = StartHarness.awaitMessage("OnInterAdClose", 10000);
        assertTrue(close.payload.contains("\"s_ad_sceneid\":\"level_3\""));
    }

    /** Before the ad SDK has started the game is not kept waiting: the show is answered with a close at once. */
    @Test
    public void showsAskedBeforeTheAdSdkStartedCloseAtOnce() throws Exception {
        StartHarness.launch();
        SDKBridge.AdInit();
        // There is no wait after AdInit, so the ad SDK has not started when these shows are asked
        // for.
        SDKBridge.callNativeAd("inter", "level_2");
        SDKBridge.callNativeAd("reward_coins", "coins");
        assertTrue(UnityPlayer.sentMessages().get(0).toString().contains("OnInterAdClose({\"custom\":\"level_2\""));
        // The early rewarded show is answered with result false, so no reward is given.
        assertTrue(UnityPlayer.sentMessages().get(1).payload.contains("\"result\":\"false\""));
    }

    @Test
    public void rewardedShowEndsInACloseWithTheReward() throws Exception {
        StartHarness.launch();
        startAdsAndLoadInterstitial();
        SDKBridge.LoadRewardAd();
        assertNotNull(StartHarness.awaitMessage("OnRewardAdLoaded", 10000));
        SDKBridge.callNativeAd("reward_double", "double");
        UnityPlayer.Message close = StartHarness.awaitMessage("OnRewardAdClose", 10000);
        // Unlike the early close, a finished rewarded show reports result true.
        assertTrue(close.payload.contains("\"result\":\"true\""));
        assertTrue(close.payload.contains("\"s_ad_sceneid\":\"double\""));
    }

    @Test
    public void bannerShowsAndHides() throws Exception {
        StartHarness.launch();
        startAdsAndLoadInterstitial();
        SDKBridge.ShowBanner();
        // Polls the banner view's visibility for up to 10 seconds, since the show takes effect
        // asynchronously.
        assertTrue(StartHarness.await(() -> MaxAdManager.banner.getVisibility() == View.VISIBLE, 10000));
        SDKBridge.HideBanner();
        assertTrue(StartHarness.await(() -> MaxAdManager.banner.getVisibility() == View.GONE, 5000));
    }

    @Test
    public void gameEventReachesThinkingData() throws Exception {
        StartHarness.launch();
        SDKBridge.callNativeDataUpload("game_level_start", "{\"level\":7}");
        // Looks up the ThinkingData instance by the app id the app is configured with, and reads
        // its recorded events.
        ThinkingAnalyticsSDK thinking = ThinkingAnalyticsSDK.sharedInstance(
                TDConfig.getInstance(RuntimeEnvironment.getApplication(), "YOUR_THINKING_APP_ID", ""));
        ThinkingAnalyticsSDK.Event last = thinking.events.get(thinking.events.size() - 1);
        assertEquals("game_level_start", last.name);
        assertEquals(7, last.properties.getInt("level"));
    }

    /** Day 1 after install: the day-1 activity and retention events go out once however often the start runs. */
    @Test
    public void dayOneMilestonesFireOnce() throws Exception {
        StartHarness.launch();
        PrefsStore prefs = PrefsStore.getInstance();
        long installTime = prefs.getFirstOpenTime();
        // Moves the install time to 24 hours and one minute ago, so this start counts as day 1;
        // the finally block puts it back so later tests see the real install time.
        prefs.firstOpenTime = System.currentTimeMillis() - 24 * 3600_000L - 60_000L;
        try {
            SDKKeybehaviors.event.UserActive();
            // Called twice; each milestone event below must still appear only once.
            SDKKeybehaviors.event.UserActive();
        } finally {
            prefs.firstOpenTime = installTime;
        }
        assertEquals(1, count("s_day1"));
        assertEquals(1, count("ret1d"));
    }

    /** The eCPM of every MAX interstitial and rewarded show adds up, amounts under 1 included. */
    @Test
    public void ecpmSumKeepsAmountsUnderOne() throws Exception {
        MaxStandIn.setRevenue("YOUR_MAX_INTER_UNIT_ID_1", 0.0008);
        MaxStandIn.setRevenue("YOUR_MAX_INTER_UNIT_ID_2", 0.0008);
        // The same revenue is set for each unit id and for the comma-joined id, so the show is
        // priced at 0.0008 whichever id it is reported under.
        MaxStandIn.setRevenue("YOUR_MAX_INTER_UNIT_ID_1,YOUR_MAX_INTER_UNIT_ID_2", 0.0008);
        StartHarness.launch();
        // The sum may already hold amounts from earlier tests, so only the increase is checked;
        // "0" is the value when nothing is stored yet.
        double before = Double.parseDouble(PrefsStore.getInstance().getString2("s_ipu_ecpm_all_sum", "0"));
        startAdsAndLoadInterstitial();
        SDKBridge.callNativeAd("inter", "level_4");
        assertNotNull(StartHarness.awaitMessage("OnInterAdClose", 10000));
        assertTrue(StartHarness.await(() -> Double.parseDouble(PrefsStore.getInstance().getString2("s_ipu_ecpm_all_sum", "0")) > before, 5000));
        // The eCPM is revenue × 1000: 0.0008 × 1000 = 0.8 added, compared to within 1e-9 so the
        // fraction below 1 is not lost.
        assertEquals(before + 0.8, Double.parseDouble(PrefsStore.getInstance().getString2("s_ipu_ecpm_all_sum", "0")), 1e-9);
    }

    /** Impressions under one cent add up; the revenue event that their sum sets off carries the whole sum. */
    @Test
    public void theOneCentRevenueEventCarriesTheCachedSum() throws Exception {
        StartHarness.launch();
        AdInfo impression = new AdInfo();
        impression.adType = AdInfo.AdType.interstitialAd;
        // 0.006 is under one cent on its own; two impressions make 0.012, which crosses it.
        impression.revenue = 0.006;
        // earlier tests' ads may have left a sum below one cent
        PrefsStore.getInstance().putString2("J_Revenue_Cache", "0.0");
        SDKKeybehaviors.revenue.TAICHI001(impression);
        SDKKeybehaviors.revenue.TAICHI001(impression);
        FirebaseAnalytics.Event sent = null;
        for (FirebaseAnalytics.Event e : FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events) {
            sent = e.name.equals("Total_Ads_Revenue_001") ? e : sent;
        }
        // Keeps the last Total_Ads_Revenue_001 event; its value is the whole cached sum, 0.006 +
        // 0.006 = 0.012, not the last impression alone.
        assertEquals(0.012, sent.params.getDouble("value"), 1e-9);
    }

    /** In the EEA AppsFlyer starts only when the user allows it on the consent form. */
    @Test
    public void appsFlyerStartFollowsTheConsentAnswer() throws Exception {
        String info = new String(Files.readAllBytes(new File("stubs/configserver/data/info.json").toPath()), "UTF-8");
        // A copy of the harness's config data with is_eea set to "1", so the consent form is
        // shown.
        File eea = StartHarness.dataWith("info.json", info.replace("\"is_eea\":\"0\"", "\"is_eea\":\"1\""));
        ConsentInformation consent = UserMessagingPlatform.getConsentInformation(RuntimeEnvironment.getApplication());

        assertEquals(0, startsAfterConsentForm(eea, consent, false));
        assertEquals(1, startsAfterConsentForm(eea, consent, true));
    }

    private static int startsAfterConsentForm(File data, ConsentInformation consent, boolean allows) throws Exception {
        // Reset so the consent form is asked again on each launch.
        consent.reset();
        UserMessagingPlatform.setUserChoice(allows);
        StartHarness.launch(data);
        int before = AppsFlyerLib.getInstance().startCount;
        startAdsAndLoadInterstitial();
        assertTrue(StartHarness.await(() -> consent.getConsentStatus() == ConsentInformation.STATUS_OBTAINED, 10000));
        // A condition that is never true, so this only waits 300 ms to give a late AppsFlyer start
        // time to happen.
        StartHarness.await(() -> false, 300);
        // The difference counts only the starts from this launch, since the instance keeps its
        // count across launches.
        return AppsFlyerLib.getInstance().startCount - before;
    }

    private static int count(String event) {
        int n = 0;
        for (AppsFlyerLib.Event e : AppsFlyerLib.getInstance().events) {
            n += e.name.equals(event) ? 1 : 0;
        }
        return n;
    }
}
