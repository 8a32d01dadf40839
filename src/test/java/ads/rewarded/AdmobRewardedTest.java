/*
 * Checks that the AdMob rewarded managers report ad revenue to Firebase Analytics only once a
 * running sum kept in the PrefsStore key J_Revenue_Cache reaches one cent, and that the sum is
 * emptied afterwards. setUp gives AppContextHolder the Robolectric application and builds an
 * activity and an AdInfo with a rewarded unit id. It then clears any MobileAds load error and
 * starts FirebaseMediation before taking the FirebaseAnalytics instance whose recorded events the
 * case reads. Loads and shows complete only once idle drains the main looper, and tearDown resets
 * the cache so the next case starts from zero.
 */
package ads.rewarded;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Singletons.fresh;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import adinfo.AdInfo;
import app.analytics.FirebaseMediation;
import app.core.AppContextHolder;
import app.core.PrefsStore;
import app.reward.RewardAdListener;
import app.reward.RewardLoadListener;
import callback.AdEventCallback;

/** The AdMob rewarded slots (RewardedAdManager, RewardAdManager) over the GMA stand-in. */
@RunWith(RobolectricTestRunner.class)
// the plain Application: these library calls need no app start
@Config(application = Application.class)
public class AdmobRewardedTest {
    private Activity activity;
    private AdInfo config;
    private FirebaseAnalytics firebase;
    /**
     * One Quiet object fills every listener and callback argument for both managers.
     */
    private final Quiet quiet = new Quiet();

    /** The slots' listeners; these cases read the analytics events instead. */
    static class Quiet implements RewardLoadListener, RewardAdListener, AdEventCallback {
        public void onRewardLoadSuccess(AdInfo info) { }
        public void onRewardLoadFail(String adUnitId, String msg) { }
        public void onRewardAdShowSuccess(AdInfo info) { }
        public void onRewardAdShowError(AdInfo info, String msg) { }
        public void onRewardAdClicked(AdInfo info) { }
        public void onRewardAdClosed(AdInfo info, Boolean rewarded) { }
        public void adSDKInitResult(Boolean initSucc, String countryCode) { }
        public void adReadyNotify(AdInfo info) { }
        public void adRevenue(AdInfo info) { }
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        config = new AdInfo();
        config.rewardConfig.adUnitId = "ca-reward";
        // A null load error lets the loads in this case succeed.
        MobileAds.setLoadError(null);
        FirebaseMediation.getInstance().initSDK(app, null);
        firebase = FirebaseAnalytics.getInstance(app);
        // A first-open time of now, so the days since first open count as zero.
        PrefsStore.getInstance().putLong("s_is_first_open_time", System.currentTimeMillis());
        PrefsStore.getInstance().setAbTestValue("n");
    }

    @After
    public void tearDown() {
        PrefsStore.getInstance().putString2("J_Revenue_Cache", "0.0");
    }

    private static void idle() {
        // Robolectric's main looper is paused, so posted load and show callbacks run only here;
        // without this the asserts would read the events from before the show.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps the params of the last ad_impression seen, so an earlier impression never hides the
     * newest one; if none was recorded, found stays null and getDouble throws, failing the case.
     */
    private double lastImpressionValue() {
        Bundle found = null;
        for (FirebaseAnalytics.Event event : firebase.events) {
            if ("ad_impression".equals(event.name)) {
                found = event.params;
            }
        }
        return found.getDouble("value");
    }

    @Test
    public void theImpressionEventCarriesTheCachedSumThatReachedOneCent() throws Exception {
        // Every paid event is worth 4000 micros, that is 0.004 in currency units.
        MobileAds.setRevenueMicros(4000);
        RewardedAdManager rewardOne = fresh(RewardedAdManager.class);
        RewardAdManager rewardTwo = fresh(RewardAdManager.class);
        rewardOne.load(activity, config, quiet, quiet);
        rewardTwo.loadAd(activity, config, quiet, quiet);
        idle();

        // 0.008 cached plus 0.004 from this show gives 0.012, at least one cent, so the whole sum
        // goes out as the event value and the cache is cleared.
        PrefsStore.getInstance().putString2("J_Revenue_Cache", "0.008");
        rewardOne.showAd("s", activity, config, quiet, quiet);
        idle();
        assertEquals(0.012, lastImpressionValue(), 1e-9);

        // The second manager is checked on its own: 0.007 plus 0.004 is 0.011, again sent, and the
        // last assert expects the cache back at 0.0.
        PrefsStore.getInstance().putString2("J_Revenue_Cache", "0.007");
        rewardTwo.showAd("s", activity, config, quiet, quiet);
        idle();
        assertEquals(0.011, lastImpressionValue(), 1e-9);
        assertEquals("0.0", PrefsStore.getInstance().getString2("J_Revenue_Cache", ""));
    }
}
