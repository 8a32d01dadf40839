/*
 * Checks that destroying the AdMob banner cancels its scheduled auto refresh and that a later
 * showBanner schedules a new one. The case builds its own BannerAdManager through the private
 * constructor and reads the private refreshTask future by reflection after each show. It then
 * stops the refresh in a finally block so the scheduled task does not outlive the case.
 */
package app.banner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.ScheduledFuture;

import adinfo.AdInfo;
import app.core.AppContextHolder;
import callback.AdEventCallback;

/** The AdMob banner over the GMA stand-in. */
@RunWith(RobolectricTestRunner.class)
// the plain Application: these library calls need no app start
@Config(application = Application.class)
public class BannerAdManagerTest {
    /**
     * Revenue callbacks are ignored; only the refresh schedule is checked.
     */
    private final AdEventCallback revenue = new AdEventCallback() {
        public void adSDKInitResult(Boolean initSucc, String countryCode) { }
        public void adReadyNotify(AdInfo info) { }
        public void adRevenue(AdInfo info) { }
    };

    /**
     * Reads refreshTask as it is at the moment of the call, so a future taken before destroy can
     * still be checked afterwards.
     */
    private static ScheduledFuture<?> nextTick(BannerAdManager banner) throws Exception {
        Field field = BannerAdManager.class.getDeclaredField("refreshTask");
        field.setAccessible(true);
        return (ScheduledFuture<?>) field.get(banner);
    }

    @Test
    public void destroyStopsTheAutoRefreshAndTheNextShowStartsIt() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdInfo config = new AdInfo();
        config.bannerConfig.adUnitId = "ca-banner";
        // A new manager: the app's one lives as long as the process.
        Constructor<BannerAdManager> constructor = BannerAdManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        BannerAdManager banner = constructor.newInstance();

        banner.showBanner(activity, config, null, revenue);
        shadowOf(Looper.getMainLooper()).idle();
        // Held so the check after destroy looks at this future, not at whatever refreshTask holds
        // by then.
        ScheduledFuture<?> tick = nextTick(banner);
        banner.destroy(activity);
        assertTrue(tick.isCancelled());

        // No idle before the read: the assert expects refreshTask to hold a live future as soon as
        // showBanner returns.
        banner.showBanner(activity, config, null, revenue);
        try {
            assertFalse(nextTick(banner).isCancelled());
        } finally {
            // Stops the new refresh even when the assert fails.
            banner.stopAutoRefresh(activity);
        }
    }
}
