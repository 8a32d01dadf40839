/*
 * Runs the two MAX rewarded managers side by side over MaxStandIn and checks the exact order of
 * every listener call they make. Both managers read the same comma-separated unit list from the
 * config. Tests move the main looper forward so that posted callbacks and timers fire. The cases
 * check that unknown revenue (-1) sends no revenue event, that a show asked for during a slow load
 * fails while the load still times out, and that a failed load is tried again two seconds later.
 */
package app.reward;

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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import adinfo.AdInfo;
import app.core.AppContextHolder;
import app.core.PrefsStore;
import callback.AdEventCallback;

/**
 * The two MAX rewarded slots over the MAX stand-in: MaxRewardManager loads the first unit id of the config, MaxRewardAdManager
 * the second. Each case has units of its own, since the stand-in keeps one ad per unit for the life of the process.
 */
@RunWith(RobolectricTestRunner.class)
// the plain Application: these library calls need no app start
@Config(application = Application.class)
public class MaxRewardTest {
    /**
     * The ThinkingData app id used by this class's analytics instance.
     */
    private static final String TD_APP_ID = "td-max-reward-test";

    private Activity activity;
    private AdInfo config;
    private MaxRewardManager rewardOne;
    private MaxRewardAdManager rewardTwo;
    /**
     * One recorder fills all three listener roles and is passed as both listeners to each load and
     * show, so every callback lands in one list.
     */
    private final Rec rec = new Rec();

    /** Every listener call, written down in order. */
    static class Rec implements RewardLoadListener, RewardAdListener, AdEventCallback {
        final List<String> calls = new ArrayList<>();

        public void onRewardLoadSuccess(AdInfo info) { calls.add("loaded"); }
        public void onRewardLoadFail(String adUnitId, String msg) { calls.add("loadFail " + adUnitId + " " + code(msg)); }
        public void onRewardAdShowSuccess(AdInfo info) { calls.add("shown " + info.adUnitId); }
        public void onRewardAdShowError(AdInfo info, String msg) { calls.add("showError"); }
        public void onRewardAdClicked(AdInfo info) { calls.add("clicked"); }
        public void onRewardAdClosed(AdInfo info, Boolean rewarded) { calls.add("closed " + info.adUnitId); }
        public void adSDKInitResult(Boolean initSucc, String countryCode) { }
        public void adReadyNotify(AdInfo info) { }
        public void adRevenue(AdInfo info) { }

        private static String code(String msg) {
            // A message that starts with "jsdk=" is cut to its first 10 characters, "jsdk=" plus a
            // five-character code, so "jsdk=20041 …" is compared as "jsdk=20041" and any trailing
            // detail is ignored.
            return msg.startsWith("jsdk=") ? msg.substring(0, 10) : msg;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        PrefsStore.getInstance().autoLoad = true;
        // The slots are singletons that live as long as the process: each test starts with new ones.
        rewardOne = renew(MaxRewardManager.class);
        rewardTwo = renew(MaxRewardAdManager.class);
        MaxStandIn.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        config = new AdInfo();
    }

    private static void idleFor(long seconds) {
        // With 0 seconds only the tasks already due run; a larger value moves the clock forward
        // and fires any timers that fall within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void anImpressionOfUnknownRevenueIsNotReported() throws Exception {
        ThinkingAnalyticsSDK td = startThinking(activity, TD_APP_ID);
        config.rewardConfig.options.adUnitId = "u0,u1";
        // A revenue of -1 marks the impression's revenue as unknown.
        MaxStandIn.setRevenue("u0", -1);
        MaxStandIn.setRevenue("u1", -1);
        rewardOne.loadAd(activity, config, rec, rec);
        rewardTwo.load(activity, config, rec, rec);
        // Lets both loads finish before the shows.
        idleFor(0);
        rewardOne.showAd("s", activity, config, rec, rec);
        rewardTwo.show("s", activity, config, rec, rec);
        idleFor(0);
        // Each show is followed by its close within the same idle, so the two slots' show/close
        // pairs do not interleave.
        assertEquals(List.of("loaded", "loaded", "shown u0", "closed u0", "shown u1", "closed u1"), rec.calls);
        for (ThinkingAnalyticsSDK.Event event : td.events) {
            assertFalse(event.name, "appLovin_sdk_ad_revenue".equals(event.name));
        }
    }

    @Test
    public void aShowWhileALoadIsInFlightKeepsTheLoadTimeout() {
        config.rewardConfig.options.adUnitId = "t0,t1";
        // 70 seconds is longer than the 65 seconds idled below, so these loads never finish on
        // their own; the failures come from the managers' own load timeout.
        MaxStandIn.setLoadDelayMillis(Duration.ofSeconds(70).toMillis());
        rewardOne.loadAd(activity, config, rec, rec);
        rewardTwo.load(activity, config, rec, rec);
        // Nothing is loaded yet, so both shows fail right away, before any load failure is
        // reported.
        rewardOne.showAd("s", activity, config, rec, rec);
        rewardTwo.show("s", activity, config, rec, rec);
        idleFor(65);
        // The show errors come first because they are reported synchronously; the timeouts then
        // fail t0 and t1, in that order, with code 20041.
        assertEquals(List.of("showError", "showError", "loadFail t0 jsdk=20041", "loadFail t1 jsdk=20041"), rec.calls);
    }

    @Test
    public void aFailedLoadIsRetriedAfterTwoSeconds() {
        config.rewardConfig.options.adUnitId = "f0,f1";
        // Error code -5001 makes the first load of each unit fail with "Load failed".
        MaxStandIn.setLoadError("f0", -5001);
        MaxStandIn.setLoadError("f1", -5001);
        rewardOne.loadAd(activity, config, rec, rec);
        rewardTwo.load(activity, config, rec, rec);
        idleFor(0);
        // Code 0 clears the error so the retry can succeed.
        MaxStandIn.setLoadError("f0", 0);
        MaxStandIn.setLoadError("f1", 0);
        // Two seconds is exactly the retry delay; both reloads succeed within it.
        idleFor(2);
        assertEquals(List.of("loadFail f0 Load failed", "loadFail f1 Load failed", "loaded", "loaded"), rec.calls);
    }
}
