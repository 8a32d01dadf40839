/*
 * Drives AdTypeRouter, InterstitialAdapter and ValdeRia under Robolectric on top of the MAX
 * manager stack, with interstitial units i0 to i3 and reward units r0 and r1. Each test starts
 * from renewed manager singletons, a reset MaxStandIn, a new activity and a MAX init. Every
 * listener callback lands as a string in calls, so the asserts check both order and count. After
 * each load or show the main looper is idled, because the managers post their work there. The
 * tests cover config dispatch by ad platform, the load and show choice of an AB plan, revenue
 * routing, and the session eCPM counter that becomes a segment keyword.
 */
package ad.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Singletons.renew;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.applovin.mediation.ads.MaxStandIn;
import com.applovin.sdk.AppLovinSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ad.banner.BannerAdManager;
import ad.banner.MaxBannerManager;
import ad.interstitial.AdListener2;
import ad.interstitial.InterstitialAdManager;
import ad.interstitial.InterstitialLoadListener;
import ad.interstitial.MaxInterstitialHelper;
import ad.interstitial.MaxInterstitialManager;
import ad.interstitial.MaxInterstitialManager2;
import adinfo.AdInfo;
import ads.adapter.InterstitialAdapter;
import app.core.AppContextHolder;
import app.core.PrefsStore;
import app.reward.MaxRewardAdManager;
import app.reward.MaxRewardManager;
import app.reward.RewardAdListener;
import app.reward.RewardLoadListener;
import callback.AdEventCallback;
import mediation.max.MaxAdManager;
import pelvevia.AdLogicListener;
import valderia.ValdeRia;

/** The plain Application: the app's own starts every SDK and the frame counter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PolicyRouterTest {
    /**
     * Rebuilt in every setUp; all loads and shows in a test use it.
     */
    private Activity activity;
    /**
     * Each recorded callback appends one entry; tests clear it between phases so each assert sees
     * only the calls of one step.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * One object serves as every listener kind the router and the managers take.
     */
    private final Rec rec = new Rec();

    /**
     * Implements all six listener interfaces; callbacks whose effect no test checks record
     * nothing, so they never show up in calls.
     */
    class Rec implements InterstitialLoadListener, AdListener2, RewardLoadListener, RewardAdListener, AdLogicListener, AdEventCallback {
        public void onInterstitialLoadSuccess(AdInfo info) { calls.add("loaded " + info.adUnitId); }
        public void onInterstitialLoadFail(String adUnitId, String msg) { calls.add("loadFail " + adUnitId); }
        public void onInterstitialAdShowSuccess(AdInfo info) { calls.add("shown " + info.adUnitId); }
        public void onInterstitialAdShowError(AdInfo info, String msg) { calls.add("showError"); }
        public void onInterstitialAdClosed(AdInfo info) { calls.add("closed " + info.adUnitId); }
        public void onInterstitialAdClicked(AdInfo info) { }
        public void onRewardLoadSuccess(AdInfo info) { calls.add("loaded " + info.adUnitId); }
        public void onRewardLoadFail(String adUnitId, String msg) { calls.add("loadFail " + adUnitId); }
        public void onRewardAdShowSuccess(AdInfo info) { calls.add("shown " + info.adUnitId); }
        public void onRewardAdShowError(AdInfo info, String msg) { calls.add("showError"); }
        public void onRewardAdClicked(AdInfo info) { }
        /**
         * The rewarded flag is part of the entry, so "closed r0 true" means the close came with
         * the reward granted.
         */
        public void onRewardAdClosed(AdInfo info, Boolean rewarded) { calls.add("closed " + info.adUnitId + " " + rewarded); }
        public void onSelfBannerLogic() { calls.add("self"); }
        public void onAdmobLogic() { calls.add("admob"); }
        /**
         * Records the four values dispatchConfig hands over: interstitial unit, reward unit,
         * banner unit and banner events, e.g. "max i9 r9 b9 ev".
         */
        public void onMaxLogic(String inter, String reward, String banner, String events) { calls.add("max " + inter + " " + reward + " " + banner + " " + events); }
        public void adSDKInitResult(Boolean ok, String country) { }
        public void adReadyNotify(AdInfo info) { }
        public void adRevenue(AdInfo info) { }
    }

    /**
     * The context is set first, since PrefsStore and the managers read it; then the singletons and
     * MaxStandIn state are renewed, and only then are the activity built and MAX started.
     */
    @Before
    public void setUp() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        // Every manager on the MAX path that keeps ad state in a static instance goes through
        // renew, so loaded ads and listeners of one test don't reach the next.
        for (Class<?> type : new Class<?>[]{MaxAdManager.class, MaxInterstitialManager.class, InterstitialAdManager.class,
                MaxInterstitialHelper.class, MaxInterstitialManager2.class, MaxRewardManager.class, MaxRewardAdManager.class,
                MaxBannerManager.class, BannerAdManager.class}) {
            renew(type);
        }
        MaxStandIn.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        initMax();
    }

    private void initMax() {
        AdInfo config = new AdInfo();
        config.platform = "max";
        config.bannerConfig.adUnitId = "b0";
        // Split on commas into the slots One, Two, Three and Orn in that order, so i0 is the first
        // interstitial and i3 the fallback; r0 and r1 fill the two reward slots.
        config.interstitialConfig.options.adUnitId = "i0,i1,i2,i3";
        config.rewardConfig.options.adUnitId = "r0,r1";
        MaxAdManager.getInstance().initSdk(activity, config, rec);
        // The init finishes through posted tasks; idling lets it complete before the test body
        // runs.
        idle();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so posted load, show and close work is done
        // before the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AdInfo revenue(AdInfo.AdType type, double revenue) {
        // Only type and revenue are set; the other AdInfo fields keep their defaults.
        AdInfo info = new AdInfo();
        info.adType = type;
        info.revenue = revenue;
        return info;
    }

    @Test
    public void routerHandsEachCallToItsAdapter() throws Exception {
        // ad_platform "1" selects the MAX path; banner, insert and reward each carry an ab_each
        // plan and an adunit, and those adunits come back in onMaxLogic.
        JSONObject adInfo = new JSONObject("{\"ad_platform\":\"1\",\"is_first\":1,"
                + "\"banner\":{\"ab_each\":\"ba3302\",\"adunit\":\"b9\",\"banner_events\":\"ev\"},"
                + "\"insert\":{\"ab_each\":\"fs4502\",\"adunit\":\"i9\"},\"reward\":{\"ab_each\":\"rv3302\",\"adunit\":\"r9\"}}");
        AdTypeRouter router = AdTypeRouter.getInstance();
        router.dispatchConfig(activity, adInfo, rec);
        assertEquals(List.of("max i9 r9 b9 ev"), calls);
        Map<String, String> extras = AppLovinSdk.getInstance(activity).getSettings().getExtraParameters();
        // The interstitial and reward units from the config are joined with a comma into
        // AppLovin's extra parameter disable_b2b_ad_unit_ids.
        assertEquals("i9,r9", extras.get("disable_b2b_ad_unit_ids"));
        calls.clear();

        // fs4502 loads the first and the fallback slot, and shows the better of them
        MaxStandIn.setRevenue("i0", 0.004);
        MaxStandIn.setRevenue("i3", 0.001);
        // The plan loads two slots, so two load callbacks are expected; only their count is
        // checked.
        router.loadInterstitial(rec);
        idle();
        assertEquals(2, calls.size());
        calls.clear();
        // With i0 at 0.004 and i3 at 0.001, the higher revenue wins, so i0 is shown and closed.
        router.showInterstitial("level_end", rec);
        idle();
        assertEquals(List.of("shown i0", "closed i0"), calls);
        calls.clear();

        // rv3302 loads reward one first and shows the best ready reward
        router.loadReward(rec);
        idle();
        assertEquals(List.of("loaded r0"), calls);
        calls.clear();
        router.showReward("revive", "c", rec);
        idle();
        assertEquals(List.of("shown r0", "closed r0 true"), calls);

        // revenue goes to the adapter of its type: fs4502 marks the day as shown
        PrefsStore.getInstance().putBoolean("is_insert_current_day_showed_ad", false);
        router.reportRevenue(activity, revenue(AdInfo.AdType.interstitialAd, 0.004));
        assertTrue(PrefsStore.getInstance().getBoolean("is_insert_current_day_showed_ad", false));
    }

    @Test
    public void admobPlatformKeepsTheRouterSilent() throws Exception {
        AdTypeRouter router = AdTypeRouter.getInstance();
        // ad_platform "2" takes the AdMob path: only onAdmobLogic fires, and the router's load
        // calls afterwards add no callback.
        router.dispatchConfig(activity, new JSONObject("{\"ad_platform\":\"2\",\"insert\":{\"ab_each\":\"fs4502\"}}"), rec);
        router.loadInterstitial(rec);
        router.loadReward(rec);
        idle();
        assertEquals(List.of("admob"), calls);
    }

    @Test
    public void sessionEcpmBecomesASegmentKeywordNextSession() throws Exception {
        // The counter reads "revenue sum:impression count" and starts at zero here.
        ValdeRia.saveDaySessionCount("0:0", "insert");
        JSONObject first = new JSONObject("{\"is_first\":1,\"insert\":{\"adunit1\":\"u1\"}}");
        InterstitialAdapter today = new InterstitialAdapter(activity);
        // is_first 1 marks a first session, so counting starts from the "0:0" saved above.
        today.selectInsertAdUnit("fs4702", first);
        today.handleAdRevenue(revenue(AdInfo.AdType.interstitialAd, 0.010));
        today.handleAdRevenue(revenue(AdInfo.AdType.interstitialAd, 0.014));
        // 0.010 + 0.014 = 0.024 over 2 impressions gives "0.024:2.0".
        assertEquals("0.024:2.0", ValdeRia.getDaySessionCount("insert"));

        // next session: average eCPM 12 is level 3 of segment 1010, and the session's unit is used
        InterstitialAdapter next = new InterstitialAdapter(activity);
        // is_first 0 keeps the saved counter: 0.024 / 2 = 0.012 per impression, which is 12 per
        // thousand.
        assertEquals("u1", next.selectInsertAdUnit("fs4702", new JSONObject("{\"is_first\":0,\"insert\":{\"adunit1\":\"u1\"}}")));
        // The segment keywords are checked after a new MAX init, which is where the level from the
        // saved counter is expected to appear.
        initMax();
        assertTrue(PrefsStore.getInstance().getSegments().contains("1010:3"));
    }

    @Test
    public void ecpmCounterAndLevelsKeepTheirEdges() throws Exception {
        // a malformed counter is kept as it is; the top level has no upper bound
        assertEquals("5", ValdeRia.accumulateEcpm("5", 1));
        // A sum with nothing after the colon is kept unchanged as well.
        assertEquals("5:", ValdeRia.accumulateEcpm("5:", 1));
        // 0.5 over one impression is 500 per thousand, beyond every lower level, so level 7 is
        // expected.
        ValdeRia.saveDaySessionCount("0.5:1.0", "insert");
        ValdeRia.handleFirstFlag(new JSONObject("{\"is_first\":0}"));
        initMax();
        assertTrue(PrefsStore.getInstance().getSegments().contains("1010:7"));
        // a first session clears the counter
        ValdeRia.handleFirstFlag(new JSONObject("{\"is_first\":1}"));
        // After a first session the counter reads "0:0" again.
        assertEquals("0:0", ValdeRia.getDaySessionCount("insert"));
    }
}
