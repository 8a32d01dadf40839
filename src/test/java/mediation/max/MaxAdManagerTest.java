/*
 * Robolectric tests drive MaxAdManager across its four interstitial slots, two reward slots and
 * banner, with MaxStandIn controlling each unit's revenue, load error and load delay. Rec records
 * every listener callback as a string in order, and each test asserts the exact sequence. setUp
 * renews the slot singletons, resets sdkReady and MaxStandIn, builds an activity and starts the
 * manager, which must report only "init true" before the list is cleared. Tests then trigger loads
 * and shows and idle the main looper, since results are posted there. They cover choosing the best
 * eCPM, redirecting shows under bxplan10, failure codes, time-outs, blocking after no-fills,
 * banner attach and refresh, revenue reporting and price corridors.
 */
package mediation.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Singletons.renew;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.ads.MaxStandIn;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.zaldetec.juggle.datareport.core.api.IntDataAFInterface;
import com.zaldetec.juggle.datareport.core.mediation.ADataSDKContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ad.banner.BannerAdManager;
import ad.banner.BannerCallback;
import ad.banner.MaxBannerManager;
import ad.interstitial.AdListener2;
import ad.interstitial.InterstitialAdManager;
import ad.interstitial.InterstitialLoadListener;
import ad.interstitial.MaxInterstitialHelper;
import ad.interstitial.MaxInterstitialManager;
import ad.interstitial.MaxInterstitialManager2;
import adinfo.AdInfo;
import afreport.RewardLoadCallback;
import app.core.AppContextHolder;
import app.core.PrefsStore;
import app.reward.MaxRewardAdManager;
import app.reward.MaxRewardManager;
import app.reward.RewardAdListener;
import app.reward.RewardLoadListener;
import callback.AdEventCallback;

/** MaxAdManager as SDKManager drives it, over the AppLovin MAX stand-in (a plain Application: no app start-up). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MaxAdManagerTest {
    private Activity activity;
    private MaxAdManager max;
    /**
     * One recorder is passed as every listener type, so callbacks from loads, shows, banners and
     * init land in a single ordered list.
     */
    private final Rec rec = new Rec();

    /** Every listener call, written down in order. */
    static class Rec implements InterstitialLoadListener, AdListener2, RewardLoadListener, RewardAdListener,
            BannerCallback, AdEventCallback {
        final List<String> calls = new ArrayList<>();

        public void onInterstitialLoadSuccess(AdInfo info) { calls.add("loaded"); }
        public void onInterstitialLoadFail(String adUnitId, String msg) { calls.add("loadFail " + adUnitId + " " + code(msg)); }
        public void onInterstitialAdShowSuccess(AdInfo info) { calls.add("shown " + info.adUnitId); }
        public void onInterstitialAdShowError(AdInfo info, String msg) { calls.add("showError"); }
        public void onInterstitialAdClosed(AdInfo info) { calls.add("closed " + info.adUnitId); }
        public void onInterstitialAdClicked(AdInfo info) { calls.add("clicked"); }
        public void onRewardLoadSuccess(AdInfo info) { calls.add("loaded"); }
        public void onRewardLoadFail(String adUnitId, String msg) { calls.add("loadFail " + adUnitId + " " + code(msg)); }
        public void onRewardAdShowSuccess(AdInfo info) { calls.add("shown " + info.adUnitId); }
        public void onRewardAdShowError(AdInfo info, String msg) { calls.add("showError"); }
        public void onRewardAdClicked(AdInfo info) { calls.add("clicked"); }
        public void onRewardAdClosed(AdInfo info, Boolean rewarded) { calls.add("closed " + info.adUnitId + " rewarded=" + rewarded); }
        public void onAdClicked(AdInfo data) { calls.add("clicked"); }
        public void onAdCollapsed(AdInfo data) { calls.add("collapsed"); }
        public void onAdDisplayFailed(AdInfo data, String s) { calls.add("displayFailed"); }
        public void onAdExpanded(AdInfo data) { calls.add("expanded"); }
        public void onAdLoadFailed(String adUnitId, String s) { calls.add("loadFail " + adUnitId); }
        public void onAdLoaded(AdInfo data) { calls.add("loaded " + data.adUnitId); }
        public void adSDKInitResult(Boolean initSucc, String countryCode) { calls.add("init " + initSucc); }
        /**
         * These two callbacks record nothing, so the asserted sequences never include them.
         */
        public void adReadyNotify(AdInfo info) { }
        public void adRevenue(AdInfo info) { }

        /**
         * Messages starting with jsdk= are cut to their first 10 characters, so "jsdk=10031" plus
         * any trailing text becomes "jsdk=10031". Other messages, such as "No Fill", are kept
         * whole.
         */
        private static String code(String msg) {
            return msg.startsWith("jsdk=") ? msg.substring(0, 10) : msg;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        // Default A/B value for every test; the bxplan10 test overrides it.
        PrefsStore.getInstance().setAbTestValue("n");
        // The slots are singletons that live as long as the process: each test starts with new ones.
        for (Class<?> type : new Class<?>[]{MaxAdManager.class, MaxInterstitialManager.class, InterstitialAdManager.class,
                MaxInterstitialHelper.class, MaxInterstitialManager2.class, MaxRewardManager.class, MaxRewardAdManager.class,
                MaxBannerManager.class, BannerAdManager.class}) {
            renew(type);
        }
        // The static readiness flag is reset together with the singletons, and the init assertion
        // below expects a new "init true" in every test.
        MaxAdManager.sdkReady = false;
        MaxStandIn.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdInfo config = new AdInfo();
        config.platform = "max";
        config.bannerConfig.adUnitId = "b0";
        // Comma-separated units: i0 to i3 are loaded by loadInterstitialOrn, One, Two and Three,
        // and r0 and r1 by loadRewardOne and loadRewardTwo, as the assertions below show.
        config.interstitialConfig.options.adUnitId = "i0,i1,i2,i3";
        config.rewardConfig.options.adUnitId = "r0,r1";
        max = MaxAdManager.getInstance();
        max.initSdk(activity, config, rec);
        idle();
        assertEquals(List.of("init true"), rec.calls);
        rec.calls.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theReadySlotWithTheBestEcpmIsShown() {
        // i2 has the highest revenue of the four, so the best-eCPM show should pick it.
        MaxStandIn.setRevenue("i0", 0.001);
        MaxStandIn.setRevenue("i1", 0.002);
        MaxStandIn.setRevenue("i2", 0.005);
        MaxStandIn.setRevenue("i3", 0.003);
        max.loadInterstitialOrn(activity, rec);
        max.loadInterstitialOne(activity, rec);
        max.loadInterstitialTwo(activity, rec);
        max.loadInterstitialThree(activity, rec);
        idle();
        assertEquals(List.of("loaded", "loaded", "loaded", "loaded"), rec.calls);
        rec.calls.clear();

        max.showInterstitialBest("level_end", activity, rec);
        idle();
        assertEquals(List.of("shown i2", "closed i2"), rec.calls);
        assertFalse(MaxInterstitialHelper.getInstance().isReady());
        assertTrue(MaxInterstitialManager2.getInstance().isReady());
        // The spread pairs 5.0 and 1.0, the highest and lowest of the four revenues times 1000.
        assertEquals("5.0>1.0", max.getEcpmSpread());
    }

    @Test
    public void underBxplan10TheChosenSlotHandsItsShowToOrn() {
        PrefsStore.getInstance().setAbTestValue("bxplan10");
        MaxStandIn.setRevenue("i0", 0.001);
        // i3 pays more than i0, yet under bxplan10 the show is expected on i0.
        MaxStandIn.setRevenue("i3", 0.004);
        max.loadInterstitialOrn(activity, rec);
        max.loadInterstitialThree(activity, rec);
        idle();
        rec.calls.clear();

        max.showInterstitialBest("level_end", activity, rec);
        idle();
        assertEquals(List.of("shown i0", "closed i0"), rec.calls);
    }

    @Test
    public void aFailedLoadReachesTheLoadListener() {
        // Error -5001 gives the message "Load failed". It has no jsdk= prefix, so it is recorded
        // whole.
        MaxStandIn.setLoadError("r1", -5001);
        max.loadRewardTwo(activity, rec);
        idle();
        assertEquals(List.of("loadFail r1 Load failed"), rec.calls);
    }

    @Test
    public void aRewardedShowEndsInACloseWithItsReward() {
        max.loadRewardOne(activity, rec);
        idle();
        assertTrue(MaxRewardManager.getInstance().isReady());
        max.showRewardBest("revive", activity, rec);
        idle();
        // The show ends with the reward granted, so the close reports rewarded=true.
        assertEquals(List.of("loaded", "shown r0", "closed r0 rewarded=true"), rec.calls);
    }

    @Test
    public void aLoadedBannerIsAttachedToTheActivityAndRefreshesOnlyWhileResumed() {
        max.loadBanner(activity, rec);
        MaxAdView banner = findBanner(activity.findViewById(android.R.id.content));
        // The banner is attached only once the posted load result runs, so nothing is in the view
        // tree before idling.
        assertNull(banner);
        idle();
        assertEquals(List.of("loaded b0"), rec.calls);
        banner = findBanner(activity.findViewById(android.R.id.content));
        assertNotNull(banner);
        assertEquals("b0", banner.getAdUnitId());

        max.onPauseAds(activity);
        // Pausing stops auto-refresh, and resuming restarts it.
        assertFalse(banner.isAutoRefreshing());
        max.onResumeAds(activity);
        assertTrue(banner.isAutoRefreshing());
    }

    @Test
    public void aBannerShownAgainAfterItsHideIsAttachedAgain() {
        max.loadBanner(activity, rec);
        idle();
        max.hideAds(activity);
        idle();
        // Loading after a hide must attach the banner again and make it visible.
        max.loadBanner(activity, rec);
        idle();
        MaxAdView banner = findBanner(activity.findViewById(android.R.id.content));
        assertNotNull(banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void aBannerRevenueOfMinusOneIsNotReportedToAppsFlyer() throws Exception {
        // AppsFlyer wired into a fresh analytics hub, without starting the other platforms.
        Field hub = ADataSDKContext.class.getDeclaredField("instance");
        hub.setAccessible(true);
        hub.set(null, null);
        RewardLoadCallback.getInstance().init(activity, "af-dev-key", null, new IntDataAFInterface() {
            public void onConversionDataSuccess(Map<String, Object> data) { }
            public void onConversionDataFail(String error) { }
        });
        Field appsFlyer = ADataSDKContext.class.getDeclaredField("appsFlyerObjet");
        appsFlyer.setAccessible(true);
        // Points the hub's private AppsFlyer field at the callback object initialized above, so
        // revenue reporting goes to it.
        appsFlyer.set(ADataSDKContext.getInstance(), RewardLoadCallback.getInstance());
        AppsFlyerAdRevenue.revenues.clear();

        // A revenue of -1 still lets the banner load succeed, but no AppsFlyer revenue is
        // recorded.
        MaxStandIn.setRevenue("b0", -1);
        max.loadBanner(activity, rec);
        idle();
        assertEquals(List.of("loaded b0"), rec.calls);
        assertTrue(AppsFlyerAdRevenue.revenues.isEmpty());
    }

    /**
     * Depth-first search from the content root; returns the first MaxAdView found, or null.
     */
    private static MaxAdView findBanner(View view) {
        if (view instanceof MaxAdView) {
            return (MaxAdView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MaxAdView found = findBanner(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void priceCorridorsReachTheAdAsExtraParameters() {
        max.loadRewardOne(activity, rec);
        idle();
        // Corridor values are written as strings into the extra parameters of the rewarded ad for
        // unit r0.
        max.setRewardCorridors("r0", 6.0, 0.6);
        MaxRewardedAd ad = MaxRewardedAd.getInstance("r0", activity);
        assertEquals("6.0", ad.getExtraParameters().get("mCv4b"));
        assertEquals("0.6", ad.getExtraParameters().get("jC7Fp"));
        // Another unit's corridor leaves this ad alone.
        max.setRewardCorridors("r1", 9.0, 0.9);
        assertEquals("6.0", ad.getExtraParameters().get("mCv4b"));
    }

    @Test
    public void oneLoadRunsAtATimeAndTimesOutAfter65Seconds() {
        // A 70 s delay is longer than the 65 s time-out, so the first load cannot finish before
        // timing out.
        MaxStandIn.setLoadDelayMillis(Duration.ofSeconds(70).toMillis());
        max.loadInterstitialOrn(activity, rec);
        // The second load fails at once with jsdk=10031, before any idling, while the first is
        // still pending.
        max.loadInterstitialOrn(activity, rec);
        assertEquals(List.of("loadFail i0 jsdk=10031"), rec.calls);
        // After 65 s the pending load fails with jsdk=10041.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        assertEquals(List.of("loadFail i0 jsdk=10031", "loadFail i0 jsdk=10041"), rec.calls);
        // The time-out frees the slot for the next load.
        MaxStandIn.setLoadDelayMillis(0);
        max.loadInterstitialOrn(activity, rec);
        idle();
        // Index 2 follows the two earlier failures.
        assertEquals("loaded", rec.calls.get(2));
    }

    @Test
    public void threeNoFillsInARowBlockLoadsForHalfAnHour() {
        // Error 204 yields "No Fill". After three of these in a row, the fourth load is refused
        // with jsdk=10021 even though the error has been cleared.
        MaxStandIn.setLoadError("i1", 204);
        for (int i = 0; i < 3; i++) {
            max.loadInterstitialOne(activity, rec);
            idle();
        }
        MaxStandIn.setLoadError("i1", 0);
        max.loadInterstitialOne(activity, rec);
        idle();
        assertEquals(List.of("loadFail i1 No Fill", "loadFail i1 No Fill", "loadFail i1 No Fill",
                "loadFail i1 jsdk=10021"), rec.calls);
    }
}
