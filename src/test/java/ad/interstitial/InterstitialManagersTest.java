package ad.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Singletons.renew;
import static testsupport.Singletons.startThinking;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.applovin.mediation.ads.MaxStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adinfo.AdInfo;
import app.core.AppContextHolder;
import app.core.PrefsStore;
import callback.AdEventCallback;

/** The four MAX interstitial slots (units i0 to i3) over the AppLovin MAX stand-in. */
@RunWith(RobolectricTestRunner.class)
// the plain Application: these library calls need no app start
@Config(application = Application.class)
public class InterstitialManagersTest {
    private Activity activity;
    private AdInfo config;
    private MaxInterstitialManager zero;
    private InterstitialAdManager one;
    private MaxInterstitialHelper two;
    private MaxInterstitialManager2 three;
    /**
     * Shared by all four slots, so calls holds their events interleaved in arrival order.
     */
    private final Rec rec = new Rec();

    /** Every listener call, written down in order. */
    static class Rec implements InterstitialLoadListener, AdListener2, AdEventCallback {
        final List<String> calls = new ArrayList<>();

        public void onInterstitialLoadSuccess(AdInfo info) { calls.add("loaded"); }
        /**
         * Keeps only the first ten characters of the message, so the timeout test can match a
         * fixed prefix.
         */
        public void onInterstitialLoadFail(String adUnitId, String msg) { calls.add("loadFail " + msg.substring(0, Math.min(10, msg.length()))); }
        public void onInterstitialAdShowSuccess(AdInfo info) { calls.add("shown " + info.adUnitId); }
        public void onInterstitialAdShowError(AdInfo info, String msg) { calls.add("showError"); }
        public void onInterstitialAdClosed(AdInfo info) { calls.add("closed"); }
        public void onInterstitialAdClicked(AdInfo info) { calls.add("clicked"); }
        /**
         * The event-callback methods record nothing; only load and show listener calls are
         * checked.
         */
        public void adSDKInitResult(Boolean initSucc, String countryCode) { }
        public void adReadyNotify(AdInfo info) { }
        public void adRevenue(AdInfo info) { }
    }

    @Before
    public void setUp() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        // The slots are singletons that live as long as the process: each test starts with new ones.
        for (Class<?> type : new Class<?>[]{MaxInterstitialManager.class, InterstitialAdManager.class,
                MaxInterstitialHelper.class, MaxInterstitialManager2.class}) {
            renew(type);
        }
        zero = MaxInterstitialManager.getInstance();
        one = InterstitialAdManager.getInstance();
        two = MaxInterstitialHelper.getInstance();
        three = MaxInterstitialManager2.getInstance();
        // Cleared after the slots are renewed, so no delay or revenue set by an earlier test
        // carries over.
        MaxStandIn.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        config = new AdInfo();
        // The four unit ids the slots take from this comma-separated list.
        config.interstitialConfig.options.adUnitId = "i0,i1,i2,i3";
    }

    @After
    public void tearDown() {
        MaxStandIn.reset();
        // PrefsStore outlives the test, so the counters the bxplan10a tests write are put back to
        // "n", 0 and 0.
        PrefsStore.getInstance().putString2("s_ad_numway", "n");
        PrefsStore.getInstance().putInt("s_ad_actionnum", 0);
        PrefsStore.getInstance().putInt("s_ad_readynum", 0);
    }

    /**
     * Runs the tasks due on the paused main looper, so posted load and show callbacks happen
     * before the asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void loadAll() {
        zero.load(activity, config, rec, rec);
        one.loadAd(activity, config, rec, rec);
        two.loadAd(activity, config, rec, rec);
        three.loadAd(activity, config, rec, rec);
    }

    private void showAll() {
        zero.show("s", activity, config, rec, rec);
        one.showAd("s", activity, config, rec, rec);
        two.showAd("s", activity, config, rec, rec);
        three.showAd("s", activity, config, rec, rec);
    }

    /**
     * All four ads load, show and close with revenue -1, yet no appLovin_sdk_ad_revenue event may
     * carry any of their unit ids.
     */
    @Test
    public void anUnknownRevenueOfMinusOneIsNotReported() throws Exception {
        ThinkingAnalyticsSDK td = startThinking(activity, "td-interstitial-test");
        for (String unit : new String[]{"i0", "i1", "i2", "i3"}) {
            MaxStandIn.setRevenue(unit, -1);
        }
        loadAll();
        idle();
        showAll();
        idle();
        assertEquals(4, Collections.frequency(rec.calls, "closed"));
        List<String> reported = new ArrayList<>();
        for (ThinkingAnalyticsSDK.Event event : td.events) {
            if ("appLovin_sdk_ad_revenue".equals(event.name)) {
                reported.add(event.properties.optString("adUnitId"));
            }
        }
        assertEquals(List.of(), reported);
    }

    @Test
    public void aNotReadyShowLeavesTheTimeoutOfALoadInFlight() {
        // A one-hour load delay keeps every load in flight, so each show fails at once and only
        // the slots' own timeouts can end the loads.
        MaxStandIn.setLoadDelayMillis(Duration.ofHours(1).toMillis());
        loadAll();
        showAll();
        assertEquals(4, Collections.frequency(rec.calls, "showError"));
        // 65 seconds of main-looper time must fire each slot's timeout, which reports a load
        // failure and clears the loading flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        assertEquals(4, Collections.frequency(rec.calls, "loadFail jsdk=10041"));
        assertFalse(zero.isLoading);
        assertFalse(one.isLoading);
        assertFalse(two.isLoading);
        assertFalse(three.loading);
    }

    @Test
    public void underBxplan10aTheFirstNotReadyShowFromTheFifthOnDecides() {
        // Each slot keeps its plan name in a differently named field.
        zero.planName = "bxplan10a";
        one.planType = "bxplan10a";
        two.planCode = "bxplan10a";
        three.abTestPlan = "bxplan10a";
        PrefsStore prefs = PrefsStore.getInstance();
        Runnable[] shows = {
            () -> zero.show("s", activity, config, rec, rec),
            () -> one.showAd("s", activity, config, rec, rec),
            () -> two.showAd("s", activity, config, rec, rec),
            () -> three.showAd("s", activity, config, rec, rec),
        };
        for (Runnable show : shows) {
            // The fifth action found an ad ready, so this not-ready show is the sixth.
            prefs.putInt("s_ad_actionnum", 5);
            // Set anew before every show, so each slot starts from the same counters.
            prefs.putInt("s_ad_readynum", 1);
            prefs.putString2("s_ad_numway", "n");
            show.run();
            // After the not-ready show, each slot must switch the way to s_ad1005_A and reset the
            // action count to 0.
            assertEquals("s_ad1005_A", prefs.getString2("s_ad_numway", "n"));
            assertEquals(0, prefs.getInt("s_ad_actionnum", -1));
        }
    }

    @Test
    public void theBxplan10aSwitchWeighsTheStoredReadyCount() {
        PrefsStore prefs = PrefsStore.getInstance();
        // Stored before the app restarted: four actions, three of them ready.
        prefs.putInt("s_ad_actionnum", 4);
        prefs.putInt("s_ad_readynum", 3);
        prefs.putString2("s_ad_numway", "n");
        three.abTestPlan = "bxplan10a";
        three.showAd("s", activity, config, rec, rec);
        // With that ready count the way stays "n", while the action count is still reset to 0.
        assertEquals("n", prefs.getString2("s_ad_numway", "x"));
        assertEquals(0, prefs.getInt("s_ad_actionnum", -1));
    }
}
