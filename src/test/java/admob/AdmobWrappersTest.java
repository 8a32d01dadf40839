/*
 * Exercises the AdMob wrappers under Robolectric: each test takes a fresh wrapper, drives load,
 * show and close with one shared AdInfo, and idles the main looper so the asynchronous callbacks
 * arrive before the asserts compare what Rec wrote down. MobileAds.setLoadError and
 * setRevenueMicros steer the outcome of the next load and the revenue it pays. Both are static, so
 * setUp and tearDown reset them, together with the AB value. Further tests check a banner refresh,
 * refused and throwing loads, a load made while an ad is still on screen, the loading time sent to
 * ThinkingData, and the one-cent revenue cache reported to Firebase.
 */
package admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Singletons.fresh;
import static testsupport.Singletons.startThinking;

import android.app.Activity;
import android.os.Looper;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zaldetec.juggle.datareport.core.api.LizDataInitConfig;
import com.zaldetec.juggle.datareport.core.mediation.ADataSDKContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ad.banner.BannerCallback;
import ad.interstitial.AdListener2;
import ad.interstitial.InterstitialLoadListener;
import adinfo.AdInfo;
import ads.rewarded.RewardAdManager;
import ads.rewarded.RewardedAdManager;
import app.analytics.FirebaseMediation;
import app.banner.BannerAdManager;
import app.core.AppContextHolder;
import app.core.PrefsStore;
import app.reward.RewardAdListener;
import app.reward.RewardLoadListener;
import callback.AdEventCallback;

/** The AdMob wrappers (interstitial slots one/two, reward slots one/two, banner) over the GMA stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdmobWrappersTest {
    /**
     * The ThinkingData app id passed to startThinking.
     */
    private static final String TD_APP_ID = "td-admob-test";

    private Activity activity;
    /**
     * Built in setUp with one unit id per ad type; load entries show these ids unless an AB plan
     * picks another unit.
     */
    private AdInfo config;
    private final Rec rec = new Rec();

    /** Every listener the wrappers call, written down in order. */
    static class Rec implements InterstitialLoadListener, AdListener2, RewardLoadListener, RewardAdListener,
            BannerCallback, AdEventCallback {
        /**
         * Asserts compare this whole list, so both the order of callbacks and their number matter.
         */
        final List<String> calls = new ArrayList<>();

        public void onInterstitialLoadSuccess(AdInfo info) { calls.add("loaded " + info.adUnitId); }
        /**
         * The failure message is recorded, not the unit, so tests can match the exact text.
         */
        public void onInterstitialLoadFail(String adUnitId, String msg) { calls.add("loadFail " + msg); }
        public void onInterstitialAdShowSuccess(AdInfo info) { calls.add("shown"); }
        public void onInterstitialAdShowError(AdInfo info, String msg) { calls.add("showError " + msg); }
        public void onInterstitialAdClosed(AdInfo info) { calls.add("closed"); }
        public void onInterstitialAdClicked(AdInfo info) { calls.add("clicked"); }
        public void onRewardLoadSuccess(AdInfo info) { calls.add("loaded " + info.adUnitId); }
        public void onRewardLoadFail(String adUnitId, String msg) { calls.add("loadFail " + msg); }
        public void onRewardAdShowSuccess(AdInfo info) { calls.add("shown"); }
        public void onRewardAdShowError(AdInfo info, String msg) { calls.add("showError " + msg); }
        public void onRewardAdClicked(AdInfo info) { calls.add("clicked"); }
        public void onRewardAdClosed(AdInfo info, Boolean rewarded) { calls.add("closed rewarded=" + rewarded); }
        public void onAdClicked(AdInfo data) { calls.add("clicked"); }
        public void onAdCollapsed(AdInfo data) { calls.add("collapsed"); }
        public void onAdDisplayFailed(AdInfo data, String s) { calls.add("displayFailed"); }
        public void onAdExpanded(AdInfo data) { calls.add("expanded"); }
        public void onAdLoadFailed(String adUnitId, String s) { calls.add("loadFail " + s); }
        /**
         * The network name is part of the entry, so banner tests see "AdMob" as the serving
         * network.
         */
        public void onAdLoaded(AdInfo data) { calls.add("loaded " + data.adUnitId + " " + data.networkName); }
        public void adSDKInitResult(Boolean initSucc, String countryCode) { calls.add("init"); }
        /**
         * In the expected lists "ready" follows each successful load, after the load listener's
         * entry.
         */
        public void adReadyNotify(AdInfo info) { calls.add("ready"); }
        /**
         * Recorded in currency units: the 12500 micros from setUp shows as "revenue 0.0125".
         */
        public void adRevenue(AdInfo info) { calls.add("revenue " + info.revenue); }
    }

    @Before
    public void setUp() {
        // Set before any wrapper is used, since PrefsStore and the wrappers read the app context.
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        config = new AdInfo();
        config.interstitialConfig.adUnitId = "ca-inter";
        config.rewardConfig.adUnitId = "ca-reward";
        // These ids come back in load entries such as "loaded ca-inter".
        config.bannerConfig.adUnitId = "ca-banner";
        // No error, so every load succeeds until a test sets one.
        MobileAds.setLoadError(null);
        // 12,500 micros is 0.0125, the revenue each full-flow test expects.
        MobileAds.setRevenueMicros(12500);
    }

    @After
    public void tearDown() {
        // Clears the static error so a failing-load test doesn't carry over to the next one.
        MobileAds.setLoadError(null);
        // Puts the AB value back to "n" after abPlanPicksTheInterstitialUnitOfSlotTwo changes it.
        PrefsStore.getInstance().setAbTestValue("n");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Routes Firebase events to the stand-in, as startThinking does for ThinkingData. */
    private FirebaseAnalytics startFirebase() throws Exception {
        // FirebaseMediation is started with an empty config; the reflection below points
        // ADataSDKContext's private Firebase class name and instance at it, so its Firebase events
        // reach the FirebaseAnalytics instance read here.
        FirebaseMediation.getInstance().initSDK(activity.getApplication(), new LizDataInitConfig());
        Field className = ADataSDKContext.class.getDeclaredField("firebaseClassName");
        className.setAccessible(true);
        className.set(ADataSDKContext.getInstance(), FirebaseMediation.class.getName());
        Field firebase = ADataSDKContext.class.getDeclaredField("firebaseObjet");
        firebase.setAccessible(true);
        firebase.set(ADataSDKContext.getInstance(), FirebaseMediation.getInstance());
        FirebaseAnalytics fb = FirebaseAnalytics.getInstance(activity);
        // Dropped so only events caused by the test are counted.
        fb.events.clear();
        return fb;
    }

    private static JSONObject lastEvent(ThinkingAnalyticsSDK td, String name) {
        // Keeps the properties of the last event with that name; stays null when none was sent, so
        // a caller's getLong would then throw.
        JSONObject found = null;
        for (ThinkingAnalyticsSDK.Event event : td.events) {
            if (name.equals(event.name)) {
                found = event.properties;
            }
        }
        return found;
    }

    @Test
    public void interstitialOneLoadsShowsAndReportsItsClose() throws Exception {
        AdmobInterstitial slot = fresh(AdmobInterstitial.class);
        slot.load(activity, config, rec, rec);
        // The load completes only when the main looper runs, so the slot isn't ready yet.
        assertFalse(slot.isReady());
        idle();
        assertTrue(slot.isReady());
        slot.show("level_end", activity, config, rec, rec);
        idle();
        // Expected order: load listener, ready notice, show, the paid revenue, then close.
        assertEquals(List.of("loaded ca-inter", "ready", "shown", "revenue 0.0125", "closed"), rec.calls);
        // A shown ad is used up; the slot needs a new load before the next show.
        assertFalse(slot.isReady());
    }

    @Test
    public void interstitialTwoLoadsShowsAndReportsItsClose() throws Exception {
        AdmobInterstitial2 slot = fresh(AdmobInterstitial2.class);
        slot.load(activity, config, rec, rec);
        idle();
        assertTrue(slot.isReady());
        slot.show("level_end", activity, config, rec, rec);
        idle();
        assertEquals(List.of("loaded ca-inter", "ready", "shown", "revenue 0.0125", "closed"), rec.calls);
        assertFalse(slot.isReady());
    }

    @Test
    public void rewardOneLoadsShowsAndReportsTheReward() throws Exception {
        RewardedAdManager slot = fresh(RewardedAdManager.class);
        slot.load(activity, config, rec, rec);
        idle();
        assertTrue(slot.isReady());
        slot.showAd("revive", activity, config, rec, rec);
        idle();
        // The reward close carries rewarded=true for an ad that granted its reward.
        assertEquals(List.of("loaded ca-reward", "ready", "shown", "revenue 0.0125", "closed rewarded=true"), rec.calls);
        assertFalse(slot.isReady());
    }

    @Test
    public void rewardTwoLoadsShowsAndReportsTheReward() throws Exception {
        // This reward slot names its calls loadAd and isAdReady rather than load and isReady.
        RewardAdManager slot = fresh(RewardAdManager.class);
        slot.loadAd(activity, config, rec, rec);
        idle();
        assertTrue(slot.isAdReady());
        slot.showAd("revive", activity, config, rec, rec);
        idle();
        assertEquals(List.of("loaded ca-reward", "ready", "shown", "revenue 0.0125", "closed rewarded=true"), rec.calls);
        assertFalse(slot.isAdReady());
    }

    @Test
    public void bannerLoadsReportsRevenueAndRefreshes() throws Exception {
        BannerAdManager banner = fresh(BannerAdManager.class);
        // One second keeps the wait for a refresh short.
        banner.setRefreshSeconds(1);
        banner.showBanner(activity, config, rec, rec);
        idle();
        // The first load gives two entries: the banner load with its network, then its paid
        // revenue.
        assertEquals(List.of("loaded ca-banner AdMob", "revenue 0.0125"), rec.calls);
        try {
            // The refresh tick runs on the task executor after 1 s and posts the reload to the UI thread.
            long end = System.currentTimeMillis() + 5000;
            // Polls for up to five seconds of wall time, idling each turn so the reload posted to
            // the UI thread runs, until the refresh has added its two entries.
            while (rec.calls.size() < 4 && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                idle();
            }
        } finally {
            // In finally, so the refresh task stops even when the wait fails and doesn't post into
            // later tests.
            banner.stopAutoRefresh(activity);
        }
        // Exactly one refresh is expected: a second pair of the same two entries.
        assertEquals(List.of("loaded ca-banner AdMob", "revenue 0.0125", "loaded ca-banner AdMob", "revenue 0.0125"),
                rec.calls);
    }

    @Test
    public void loadFailureIsReportedAndTheNextLoadGoesOut() throws Exception {
        AdmobInterstitial slot = fresh(AdmobInterstitial.class);
        // Error code 3 with the message "No fill." makes the next load fail with that text.
        MobileAds.setLoadError(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
        slot.load(activity, config, rec, rec);
        idle();
        assertFalse(slot.isReady());
        // The slot isn't ready, so show reports the not-ready message and nothing is shown.
        slot.show("level_end", activity, config, rec, rec);
        MobileAds.setLoadError(null);
        // With the error cleared the next load goes out and succeeds, so a failed load leaves no
        // loading state behind.
        slot.load(activity, config, rec, rec);
        idle();
        assertEquals(List.of("loadFail No fill.", "showError max interstitial ad not ready!", "loaded ca-inter", "ready"),
                rec.calls);
    }

    @Test
    public void secondLoadWhileOneIsInFlightIsRefused() throws Exception {
        RewardAdManager slot = fresh(RewardAdManager.class);
        slot.loadAd(activity, config, rec, rec);
        // Issued before the looper runs, while the first load is still in flight.
        slot.loadAd(activity, config, rec, rec);
        idle();
        // The refusal is reported at once, ahead of the first load's success, with the jsdk=20031
        // message.
        assertEquals(List.of("loadFail jsdk=20031 max reward ad is loading, this call to load is invalid",
                "loaded ca-reward", "ready"), rec.calls);
    }

    @Test
    public void aLoadThatThrowsDoesNotBlockLaterLoads() throws Exception {
        AdmobInterstitial one = fresh(AdmobInterstitial.class);
        AdmobInterstitial2 two = fresh(AdmobInterstitial2.class);
        RewardedAdManager rewardOne = fresh(RewardedAdManager.class);
        RewardAdManager rewardTwo = fresh(RewardAdManager.class);
        // The SDK throws on a null context; the wrappers catch it.
        one.load(null, config, rec, rec);
        two.load(null, config, rec, rec);
        rewardOne.load(null, config, rec, rec);
        rewardTwo.loadAd(null, config, rec, rec);
        // After each slot's throwing load a normal load must still go out; all four slots are
        // expected to end up ready.
        one.load(activity, config, rec, rec);
        two.load(activity, config, rec, rec);
        rewardOne.load(activity, config, rec, rec);
        rewardTwo.loadAd(activity, config, rec, rec);
        idle();
        assertTrue(one.isReady());
        assertTrue(two.isReady());
        assertTrue(rewardOne.isReady());
        assertTrue(rewardTwo.isAdReady());
    }

    @Test
    public void aLoadThatThrowsTellsTheLoadListener() throws Exception {
        // No idle: the failure is expected synchronously, carrying the exception's message, once
        // per interstitial slot.
        fresh(AdmobInterstitial.class).load(null, config, rec, rec);
        fresh(AdmobInterstitial2.class).load(null, config, rec, rec);
        assertEquals(List.of("loadFail context, ad request and callback must not be null",
                "loadFail context, ad request and callback must not be null"), rec.calls);
    }

    @Test
    public void anAdLoadedWhileTheLastIsOnScreenOutlivesItsClose() throws Exception {
        AdmobInterstitial one = fresh(AdmobInterstitial.class);
        AdmobInterstitial2 two = fresh(AdmobInterstitial2.class);
        one.load(activity, config, rec, rec);
        two.load(activity, config, rec, rec);
        idle();
        // Shown from the game's thread, the show is posted; the next load lands before the close.
        Thread game = new Thread(() -> {
            one.show("s", activity, config, rec, rec);
            two.show("s", activity, config, rec, rec);
        });
        game.start();
        // join ensures both shows have been posted before the loads below are issued.
        game.join();
        one.load(activity, config, rec, rec);
        two.load(activity, config, rec, rec);
        // Idling runs the posted shows, their closes and the new loads; two closes and two ready
        // slots show that a close doesn't drop the ad loaded after it.
        idle();
        assertEquals(2, rec.calls.stream().filter("closed"::equals).count());
        assertTrue(one.isReady());
        assertTrue(two.isReady());
    }

    @Test
    public void readyShowReportsTheTimeSinceTheRequestNotTheEpoch() throws Exception {
        // Returns the SDK instance whose recorded events lastEvent reads back.
        ThinkingAnalyticsSDK td = startThinking(activity, TD_APP_ID);
        AdmobInterstitial one = fresh(AdmobInterstitial.class);
        AdmobInterstitial2 two = fresh(AdmobInterstitial2.class);
        RewardedAdManager rewardOne = fresh(RewardedAdManager.class);
        RewardAdManager rewardTwo = fresh(RewardAdManager.class);
        one.load(activity, config, rec, rec);
        two.load(activity, config, rec, rec);
        rewardOne.load(activity, config, rec, rec);
        rewardTwo.loadAd(activity, config, rec, rec);
        idle();
        one.show("s", activity, config, rec, rec);
        // s_ad_loadingtime is expected in milliseconds since the load request; a value counted
        // from the epoch would far exceed 60000.
        assertTrue(lastEvent(td, "s_ad_show_action").getLong("s_ad_loadingtime") < 60000);
        two.show("s", activity, config, rec, rec);
        assertTrue(lastEvent(td, "s_ad_show_action").getLong("s_ad_loadingtime") < 60000);
        rewardOne.showAd("s", activity, config, rec, rec);
        assertTrue(lastEvent(td, "s_ad_show_action").getLong("s_ad_loadingtime") < 60000);
        rewardTwo.showAd("s", activity, config, rec, rec);
        assertTrue(lastEvent(td, "s_ad_show_action").getLong("s_ad_loadingtime") < 60000);
        // Runs the posted show work so nothing stays queued for the next test.
        idle();
    }

    @Test
    public void smallRevenuesAddUpInTheCacheUntilTheyReachOneCent() throws Exception {
        PrefsStore prefs = PrefsStore.getInstance();
        prefs.putLong("s_is_first_open_time", System.currentTimeMillis());
        // J_Revenue_Cache holds, as a string, the summed revenue not yet reported; it starts empty
        // here.
        prefs.putString2("J_Revenue_Cache", "0.0");
        // 4000 micros is 0.004 per impression.
        MobileAds.setRevenueMicros(4000);
        AdmobInterstitial2 two = fresh(AdmobInterstitial2.class);
        RewardedAdManager rewardOne = fresh(RewardedAdManager.class);
        two.load(activity, config, rec, rec);
        rewardOne.load(activity, config, rec, rec);
        idle();
        two.show("s", activity, config, rec, rec);
        idle();
        // One show: 0.0 + 0.004 = 0.004, below one cent, so the sum stays in the cache.
        assertEquals(0.004, Double.parseDouble(prefs.getString2("J_Revenue_Cache", "")), 1e-9);
        rewardOne.showAd("s", activity, config, rec, rec);
        idle();
        // The reward show adds to the same cache: 0.008, still below one cent.
        assertEquals(0.008, Double.parseDouble(prefs.getString2("J_Revenue_Cache", "")), 1e-9);
        // 0.008 + 0.003 = 0.011 reaches one cent, so after this show the cache is expected back at
        // "0.0".
        MobileAds.setRevenueMicros(3000);
        two.load(activity, config, rec, rec);
        idle();
        two.show("s", activity, config, rec, rec);
        idle();
        assertEquals("0.0", prefs.getString2("J_Revenue_Cache", ""));
    }

    @Test
    public void theOneCentEventCarriesTheCachedSum() throws Exception {
        FirebaseAnalytics fb = startFirebase();
        PrefsStore prefs = PrefsStore.getInstance();
        prefs.putLong("s_is_first_open_time", System.currentTimeMillis());
        // From 0.004, a 7000-micros show (0.007) brings the sum to 0.011.
        prefs.putString2("J_Revenue_Cache", "0.004");
        MobileAds.setRevenueMicros(7000);
        AdmobInterstitial one = fresh(AdmobInterstitial.class);
        AdmobInterstitial2 two = fresh(AdmobInterstitial2.class);
        one.load(activity, config, rec, rec);
        two.load(activity, config, rec, rec);
        idle();
        one.show("s", activity, config, rec, rec);
        idle();
        // Refilled so the second slot's show also sums 0.004 + 0.007 = 0.011.
        prefs.putString2("J_Revenue_Cache", "0.004");
        two.show("s", activity, config, rec, rec);
        idle();
        List<Double> sent = new ArrayList<>();
        for (FirebaseAnalytics.Event event : fb.events) {
            if ("Total_Ads_Revenue_001".equals(event.name)) {
                sent.add(event.params.getDouble("value"));
            }
        }
        // One Total_Ads_Revenue_001 event per show, each carrying the whole cached sum rather than
        // that show's revenue alone.
        assertEquals(2, sent.size());
        assertEquals(0.011, sent.get(0), 1e-9);
        assertEquals(0.011, sent.get(1), 1e-9);
    }

    @Test
    public void abPlanPicksTheInterstitialUnitOfSlotTwo() throws Exception {
        AdmobInterstitial2 two = fresh(AdmobInterstitial2.class);
        PrefsStore.getInstance().setAbTestValue("bx4603");
        // This first load is still expected to use the config's unit ca-inter.
        two.load(activity, config, rec, rec);
        idle();
        two.show("s", activity, config, rec, rec);
        idle();
        // The load after the show is expected to use the bx4603 unit.
        two.load(activity, config, rec, rec);
        idle();
        // Under bx3202 the load after the next show is expected to use the first unit id.
        PrefsStore.getInstance().setAbTestValue("bx3202");
        two.show("s", activity, config, rec, rec);
        idle();
        two.load(activity, config, rec, rec);
        idle();
        // Only load entries are compared, since ready, shown, revenue and closed entries lie
        // between them.
        assertEquals(List.of("loaded ca-inter", "loaded YOUR_ADMOB_INTER_UNIT_ID_2", "loaded YOUR_ADMOB_INTER_UNIT_ID_1"),
                rec.calls.stream().filter(c -> c.startsWith("loaded")).collect(java.util.stream.Collectors.toList()));
    }
}
