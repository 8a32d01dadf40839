/*
 * Tests AdKillGuard, a process-wide singleton that counts clicks during an ad show. Once a show
 * has run long enough and its clicks reach a limit that depends on the network, the guard tells
 * its listeners to auto-close the ad. Each test ends any show left open from an earlier test, then
 * records the event types the guard sends. Tests move the Robolectric clock forward to make a show
 * long, and also check clicks outside a show, the stored show record, and how AdEventReporter
 * reacts according to a stored group value.
 */
package app.mirevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.Singletons.startThinking;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.unity3d.player.SDKManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import adinfo.AdInfo;
import adrecord.AdErrorInfo;
import app.core.AppContextHolder;
import app.core.PrefsStore;
import valvabex.AdEventReporter;

/** The plain Application: the app's own starts every SDK and the frame counter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PolicyKillGuardTest {
    /**
     * Filled by the listener added in setUp and emptied right after it, so each test sees only its
     * own events.
     */
    private final List<AdEventType> events = new ArrayList<>();
    private AdKillGuard guard;

    @Before
    public void setUp() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        // The same instance serves every test in the process, so the onAdClosed call below ends
        // any show a previous test left running.
        guard = AdKillGuard.getInstance();
        guard.onAdClosed();
        guard.addListener((type, info) -> events.add(type));
        events.clear();
    }

    private static AdInfo ad(AdInfo.AdType type, String network) {
        AdInfo info = new AdInfo();
        info.adType = type;
        info.networkName = network;
        info.creativeId = "cr-1";
        return info;
    }

    private void clicks(AdInfo ad, int n) {
        for (int i = 0; i < n; i++) {
            guard.onAdClicked(ad);
        }
    }

    @Test
    public void longRewardAdWithManyClicksIsClosedOnce() {
        AdInfo ad = ad(AdInfo.AdType.rewardAd, "AppLovin");
        guard.onAdShowStart(ad);
        // 81 seconds makes the rewarded show long enough for its clicks to count toward a close.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(81));
        // Six clicks go past the limit, yet only one close event is sent.
        clicks(ad, 6);
        assertEquals(1, events.stream().filter(t -> t == AdEventType.ON_AUTO_CLOSE_REWARD_AD).count());
        // the close ends the show: its record is gone
        assertFalse(guard.getAdInfoRecord().hasRecord());
    }

    @Test
    public void limitsDependOnNetworkAndDuration() {
        // binding network: 4 clicks are not over the limit, the 5th is
        AdInfo binding = ad(AdInfo.AdType.rewardAd, "Liftoff");
        guard.onAdShowStart(binding);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(81));
        clicks(binding, 4);
        assertFalse(events.contains(AdEventType.ON_AUTO_CLOSE_REWARD_AD));
        // Ends the show so the next one starts with a fresh click count.
        guard.onAdClosed();

        // a short show is never closed, however many clicks
        AdInfo dt = ad(AdInfo.AdType.interstitialAd, "DT Exchange");
        // The clock is not moved, so this show stays short.
        guard.onAdShowStart(dt);
        clicks(dt, 10);
        assertFalse(events.contains(AdEventType.ON_AUTO_CLOSE_INTERSTITIAL_AD));
        guard.onAdClosed();

        // an unlisted network trips at the limit itself (>=)
        AdInfo other = ad(AdInfo.AdType.interstitialAd, "Pangle");
        guard.onAdShowStart(other);
        // For an interstitial, 61 seconds is enough; two clicks after that already trigger the
        // close.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        clicks(other, 2);
        assertTrue(events.contains(AdEventType.ON_AUTO_CLOSE_INTERSTITIAL_AD));
    }

    @Test
    public void clicksOutsideAShowAreNotCountedAndTheShowRecordOutlivesTheProcess() {
        AdInfo ad = ad(AdInfo.AdType.interstitialAd, "Pangle");
        // These five clicks come before any show starts and are not counted; the stored click
        // count below is 1, from the single click after the show starts.
        clicks(ad, 5);
        guard.onAdShowStart(ad);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        guard.onAdClicked(ad);
        assertFalse(events.contains(AdEventType.ON_AUTO_CLOSE_INTERSTITIAL_AD));

        // what the next launch reads after the process died during this ad
        AdErrorInfo stored = new AdErrorInfo();
        // A fresh record read from storage holds what the guard saved for the open show: type 1
        // for this interstitial, one click, and the network name.
        stored.loadFromStorage();
        assertTrue(stored.hasRecord());
        assertEquals(1, stored.getAdType());
        assertEquals(1, stored.getClickTimes());
        assertEquals("Pangle", stored.getNetworkName());
    }

    @Test
    public void reporterAbandonsAClosedRewardAdOnlyInItsGroup() throws Exception {
        // Starts ThinkingData on a real activity so the events that AdEventReporter sends can be
        // read from td.events.
        ThinkingAnalyticsSDK td = startThinking(Robolectric.buildActivity(Activity.class).setup().get(), "td-policy-test");
        guard.addListener(new AdEventReporter());
        // The group value is saved under the key that is later copied into SDKManager.aqwaynum, as
        // the assertion below shows.
        PrefsStore.getInstance().putInt("aqwaynum_1011", 1002);
        AdInfo ad = ad(AdInfo.AdType.rewardAd, "AppLovin");
        guard.onAdShowStart(ad);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(81));
        clicks(ad, 5);
        assertEquals(1002, SDKManager.aqwaynum);
        // Keeps the last abandon event found; the property reads below fail if there is none.
        JSONObject abandon = null;
        for (ThinkingAnalyticsSDK.Event event : td.events) {
            if ("s_aq_abandon_event".equals(event.name)) abandon = event.properties;
        }
        // The abandon event names the ad type as "RewardAd" and carries the network.
        assertEquals("RewardAd", abandon.getString("s_adType"));
        assertEquals("AppLovin", abandon.getString("s_networkName"));

        // the stored group 1001 only watches: nothing is abandoned
        td.events.clear();
        PrefsStore.getInstance().putInt("aqwaynum_1011", 1001);
        // No onAdClosed call is needed first, because the close in the first show already ended
        // that show.
        guard.onAdShowStart(ad);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(81));
        clicks(ad, 5);
        // The guard still closes the ad; only the reporter's abandon event depends on the group.
        assertTrue(events.contains(AdEventType.ON_AUTO_CLOSE_REWARD_AD));
        assertTrue(td.events.stream().noneMatch(e -> "s_aq_abandon_event".equals(e.name)));
    }
}
