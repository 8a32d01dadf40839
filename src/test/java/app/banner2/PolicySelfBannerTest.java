/*
 * Tests the house banner from SelfBannerManager on a Robolectric activity: showing it, rotating
 * its ad on refresh, and hiding and showing it again on pause and resume. The manager is one
 * shared instance, so setUp destroys any banner left by an earlier case, gives it an empty AdInfo
 * and zeroes lastUpdateTime. Ads are told apart by the store link a click opens, read from the
 * next started activity. Moving lastUpdateTime back 6000 ms makes an AutoRefreshTask treat the
 * banner as older than five seconds.
 */
package app.banner2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.SDKManager;
import com.unity3d.player.selfbanner.SelfBannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import adinfo.AdInfo;

/** The plain Application: the app's own starts every SDK and the frame counter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PolicySelfBannerTest {
    private Activity activity;
    private SelfBannerManager manager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = SelfBannerManager.getInstance();
        manager.destroyBanner();
        manager.setConfig(new AdInfo());
        manager.lastUpdateTime = 0;
    }

    /**
     * Clicks the banner and returns the data URI of the activity the click started, which
     * identifies the ad on show.
     */
    private String clickBanner() {
        manager.bannerView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getDataString();
    }

    /**
     * Counts SelfBannerView children of the content frame, so a second banner added by a repeat
     * show would count as 2.
     */
    private int bannersOnScreen() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int n = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof SelfBannerView) n++;
        }
        return n;
    }

    @Test
    public void houseBannerRotatesAndOpensTheStore() {
        manager.showLocalBanner(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, bannersOnScreen());
        String first = clickBanner();

        // The run below therefore rotates to another ad, and the second click's link must differ
        // from the first.
        manager.lastUpdateTime -= 6000;
        new AutoRefreshTask(manager).run();
        String second = clickBanner();
        assertNotNull(first);
        assertEquals(true, first.startsWith("market://details?id="));
        assertEquals(false, first.equals(second));
    }

    @Test
    public void aRefreshPostedBeforeTheBannerIsDestroyedDoesNothing() {
        manager.showLocalBanner(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The task is made while the banner exists but run only after destroyBanner and past the
        // time limit, and it must not put a banner back.
        AutoRefreshTask posted = new AutoRefreshTask(manager);
        manager.destroyBanner();
        manager.lastUpdateTime -= 6000;
        posted.run();
        assertEquals(0, bannersOnScreen());
    }

    @Test
    public void refreshWithinFiveSecondsAndAShowAgainKeepOneBannerAndItsAd() {
        manager.showLocalBanner(activity);
        shadowOf(Looper.getMainLooper()).idle();
        String first = clickBanner();
        // Runs with lastUpdateTime as just set by the show, inside five seconds, so the ad and its
        // link stay the same.
        new AutoRefreshTask(manager).run();
        assertEquals(first, clickBanner());

        manager.showLocalBanner(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, bannersOnScreen());

        // pause hides it only while ads and banners are on, and resume brings it back
        SDKManager.isADShow = true;
        SDKManager.isBannerShow = true;
        manager.hideOnPause(activity);
        assertEquals(View.GONE, manager.bannerView.getVisibility());
        manager.showOnResume(activity);
        assertEquals(View.VISIBLE, manager.bannerView.getVisibility());
    }
}
