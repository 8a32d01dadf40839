/*
 * Drives the AdMob custom-event banner and interstitial adapters the way the Mobile Ads SDK does.
 * A configuration carries the ad unit in the custom-event server parameter, and a Load callback
 * records success or failure, then returns an Sdk that records each event the adapter relays.
 * Every record goes into one ordered list, and the main looper is idled so that posted load
 * results arrive before the assertions. The cases cover a banner with its impression, an
 * interstitial shown twice, and loads with no server parameter.
 */
package com.google.ads.mediation.afg.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The AdMob custom events as the Mobile Ads SDK drives them: load, then the relayed ad events. */
@RunWith(RobolectricTestRunner.class)
public class AdmobCustomEventTest {
    private Activity activity;
    private final List<String> calls = new ArrayList<>();
    /**
     * Whatever onSuccess received; the banner case checks that it is the adapter itself.
     */
    private Object loadedAd;

    /** The SDK's side: the load result and the events the adapter relays for its ad. */
    class Sdk implements MediationBannerAdCallback, MediationInterstitialAdCallback {
        public void reportAdImpression() { calls.add("impression"); }
        public void reportAdClicked() { calls.add("clicked"); }
        public void onAdOpened() { calls.add("opened"); }
        public void onAdClosed() { calls.add("closed"); }
        public void onAdFailedToShow(AdError adError) { calls.add("failedToShow " + adError.getMessage()); }
    }

    class Load<A> implements MediationAdLoadCallback<A, Sdk> {
        public Sdk onSuccess(A ad) {
            calls.add("success");
            loadedAd = ad;
            // The adapter reports its later events to the object returned here.
            return new Sdk();
        }

        public void onFailure(AdError adError) {
            calls.add("failure " + adError.getMessage());
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears any load error set on MobileAds, so each load succeeds unless a test sets one.
        MobileAds.setLoadError(null);
    }

    private static Bundle unit(String adUnit) {
        Bundle parameters = new Bundle();
        // The adapters read the ad unit from this server parameter key.
        parameters.putString(MediationConfiguration.CUSTOM_EVENT_SERVER_PARAMETER_FIELD, adUnit);
        return parameters;
    }

    @SuppressWarnings("unchecked")
    private static <A, C> MediationAdLoadCallback<A, C> cast(Load<?> load) {
        // Load<?> cannot be assigned straight to MediationAdLoadCallback<A, C>, so the cast goes
        // through the wildcard type; it is unchecked, and it works because generic types are
        // erased at runtime.
        return (MediationAdLoadCallback<A, C>) (MediationAdLoadCallback<?, ?>) load;
    }

    @Test
    public void bannerLoadsTheUnitFromTheServerParameterAndRelaysItsImpression() {
        AdmobCustomEventBanner adapter = new AdmobCustomEventBanner();
        adapter.loadBannerAd(new MediationBannerAdConfiguration(activity, unit("ca-banner"), new AdSize(320, 50)),
                cast(new Load<MediationBannerAd>()));
        shadowOf(Looper.getMainLooper()).idle();
        // The impression is relayed straight after the load succeeds, with no show.
        assertEquals(List.of("success", "impression"), calls);
        assertSame(adapter, loadedAd);
        // The view the adapter returns is an AdView set to the unit from the server parameter.
        assertEquals("ca-banner", ((AdView) adapter.getView()).getAdUnitId());
    }

    @Test
    public void interstitialLoadsShowsOnceAndRelaysItsEvents() {
        AdmobCustomEventInterstitial adapter = new AdmobCustomEventInterstitial();
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, unit("ca-inter")),
                cast(new Load<MediationInterstitialAd>()));
        shadowOf(Looper.getMainLooper()).idle();
        // After the first show and an idle, the ad opens, records an impression and closes.
        adapter.showAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // A second show of the same ad fails with the message "IllegalState"; it is recorded
        // without an idle.
        adapter.showAd(activity);
        assertEquals(List.of("success", "opened", "impression", "closed", "failedToShow IllegalState"), calls);
    }

    @Test
    public void aMissingServerParameterFailsTheLoad() {
        new AdmobCustomEventBanner().loadBannerAd(new MediationBannerAdConfiguration(activity, new Bundle(),
                new AdSize(320, 50)), cast(new Load<MediationBannerAd>()));
        new AdmobCustomEventInterstitial().loadInterstitialAd(new MediationInterstitialAdConfiguration(activity,
                new Bundle()), cast(new Load<MediationInterstitialAd>()));
        shadowOf(Looper.getMainLooper()).idle();
        // Both adapters report a failure with the same message; the test fixes only the "failure "
        // prefix, not the exact text.
        assertEquals(2, calls.size());
        assertEquals(calls.get(0), calls.get(1));
        assertEquals(true, calls.get(0).startsWith("failure "));
    }
}
