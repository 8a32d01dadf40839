/*
 * Drives UnityAdMobAdapter through a rewarded, an interstitial and a banner load and checks what
 * each listener hears once the main looper runs. Each listener is a Heard that records either
 * "loaded" or "failed: " plus the message. The success case expects one loaded entry each, two
 * entries in adapter.b under rewardedVideo and video, and one view added to the layout. The
 * failure case sets a MobileAds load error first and expects the failure message for all three,
 * adapter.b empty and no view added.
 */
package app.adapter.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.g_2;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.i_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import scarads.InterstitialAdLoader;
import scarads.RewardedAdLoader;
import scarbase.AdMetadata;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnityAdMobAdapterTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance per method, so each case starts with its own adapter and
     * empty lists.
     */
    private final UnityAdMobAdapter adapter = new UnityAdMobAdapter(new d_2() {}, "amazon-id");
    private final Heard rewarded = new Heard();
    private final Heard interstitial = new Heard();
    private final Heard banner = new Heard();
    /**
     * The banner load is handed this layout; its child count shows whether a banner view was
     * added.
     */
    private final RelativeLayout layout = new RelativeLayout(app);

    private static final class Heard implements g_2, h_2, i_2 {
        final List<String> events = new ArrayList<>();

        @Override
        public void onAdLoaded() {
            events.add("loaded");
        }

        @Override
        public void onAdFailedToLoad(String message) {
            events.add("failed: " + message);
        }
    }

    @After
    public void fillAgain() {
        // Clears the error set by the failure case so loads in a later case succeed.
        MobileAds.setLoadError(null);
    }

    private void loadAll() {
        adapter.e(app, new AdMetadata("rewardedVideo", "unit-rewarded"), rewarded);
        adapter.g(app, new AdMetadata("video", "unit-interstitial"), interstitial);
        // 320 by 50 is the banner size passed with the banner metadata.
        adapter.f(app, layout, new AdMetadata("banner", "unit-banner"), 320, 50, banner);
        // Nothing is heard before the looper runs, so listeners are told through posted work
        // rather than during the calls themselves.
        assertTrue(rewarded.events.isEmpty() && interstitial.events.isEmpty() && banner.events.isEmpty());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsRewardedInterstitialAndBannerAndTellsTheirListeners() {
        loadAll();

        assertEquals(Arrays.asList("loaded"), rewarded.events);
        assertEquals(Arrays.asList("loaded"), interstitial.events);
        assertEquals(Arrays.asList("loaded"), banner.events);
        assertTrue(adapter.b.get("rewardedVideo") instanceof RewardedAdLoader);
        assertTrue(adapter.b.get("video") instanceof InterstitialAdLoader);
        assertEquals(2, adapter.b.size());
        assertEquals(1, layout.getChildCount());
    }

    @Test
    public void failedLoadsTellTheListenersAndLeaveNoLoadedAd() {
        // Each listener should record this error's message, "No fill.", after its failed: prefix.
        MobileAds.setLoadError(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));

        loadAll();

        assertEquals(Arrays.asList("failed: No fill."), rewarded.events);
        assertEquals(Arrays.asList("failed: No fill."), interstitial.events);
        assertEquals(Arrays.asList("failed: No fill."), banner.events);
        assertTrue(adapter.b.isEmpty());
        assertEquals(0, layout.getChildCount());
    }
}
