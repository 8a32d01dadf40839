/*
 * Robolectric tests check that the analytics hub ADataSDKContext, once started with ThinkingData,
 * AppsFlyer and Firebase all switched on, passes events, super properties, ad revenue, user calls,
 * consent and conversion data on to each platform's SDK object. The tests read each call back from
 * the lists and fields those objects record. setUp rebuilds the hub, starts it, fetches the SDK
 * instances for the same app id and clears their records. Each test then drives GlDataManager or
 * the hub and asserts on exactly its own calls. PrefsStore supplies stored values that the revenue
 * events read, and some paths reset them.
 */
package com.zaldetec.juggle.datareport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zaldetec.juggle.datareport.core.HSTracker;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;
import com.zaldetec.juggle.datareport.core.api.IntDataAFInterface;
import com.zaldetec.juggle.datareport.core.api.LizDataInitConfig;
import com.zaldetec.juggle.datareport.core.mediation.ADataSDKContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.AppContextHolder;
import app.core.PrefsStore;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsHubTest {
    /**
     * Used both in the init config and when fetching the ThinkingData instance, so the assertions
     * read the instance that was configured.
     */
    private static final String TD_APP_ID = "td-test-app";

    private Application app;
    /**
     * Filled by the distinct-id callback given to initPlatform and compared with ThinkingData's
     * own id in the last test.
     */
    private String distinctId;
    /**
     * Filled only by onConversionDataSuccess, so it stays null until the hub delivers conversion
     * data.
     */
    private Map<String, Object> conversion;
    private ThinkingAnalyticsSDK td;
    private AppsFlyerLib af;
    private FirebaseAnalytics fb;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fresh hub: an earlier App start in this JVM may have switched platforms off for good.
        java.lang.reflect.Field hub = ADataSDKContext.class.getDeclaredField("instance");
        hub.setAccessible(true);
        hub.set(null, null);
        AppContextHolder.setContext(app);
        // As the Application starts the platforms.
        LizDataInitConfig config = new LizDataInitConfig();
        config.thinkingAppId = TD_APP_ID;
        config.appsflyerAppId = "af-dev-key";
        config.isInitFirebase = true;
        config.isInitAppsFlyer = true;
        // The two callbacks write into fields, because the hub hands back the distinct id and
        // conversion data only through them.
        ADataSDKContext.getInstance().initPlatform(app, config, id -> distinctId = id, new IntDataAFInterface() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> data) {
                conversion = data;
            }

            @Override
            public void onConversionDataFail(String error) {
            }
        });
        td = ThinkingAnalyticsSDK.sharedInstance(TDConfig.getInstance(app, TD_APP_ID, null));
        af = AppsFlyerLib.getInstance();
        fb = FirebaseAnalytics.getInstance(app);
        // Start-up may already have recorded calls, and the revenue list is static, so clearing
        // here lets positional assertions such as td.events.get(0) count only this test's calls.
        td.events.clear();
        af.events.clear();
        fb.events.clear();
        AppsFlyerAdRevenue.revenues.clear();
    }

    /**
     * Throws on an empty list, so an event that never arrived fails the test instead of passing
     * silently.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    @Test
    public void eventReachesEveryPlatformWithItsProperties() throws Exception {
        // Each platform takes its own property type: a JSONObject for ThinkingData, a Map for
        // AppsFlyer and a Bundle for Firebase. The values 3, 4 and 5 tell the three results apart.
        GlDataManager.thinking.eventTracking("s_level_start", new JSONObject().put("level", 3));
        Map<String, Object> values = new HashMap<>();
        values.put("level", 4);
        GlDataManager.appsflyer.eventTracking("af_level", values);
        Bundle bundle = new Bundle();
        bundle.putInt("level", 5);
        GlDataManager.firebase.eventTracking("fb_level", bundle);

        assertEquals("s_level_start", last(td.events).name);
        assertEquals(3, last(td.events).properties.getInt("level"));
        assertEquals("af_level", last(af.events).name);
        assertEquals(4, last(af.events).values.get("level"));
        assertEquals("fb_level", last(fb.events).name);
        assertEquals(5, last(fb.events).params.getInt("level"));
    }

    @Test
    public void thinkingTakesMapAndNullProperties() throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("s_ad_unit", "u1");
        GlDataManager.thinking.eventTracking("s_from_map", map);
        // Null properties come out as an empty JSONObject for ThinkingData and an empty Bundle for
        // Firebase, never as a missing object.
        GlDataManager.thinking.eventTracking("websdk_click", null);
        GlDataManager.firebase.eventTracking("fb_empty", null);

        assertEquals("u1", td.events.get(0).properties.getString("s_ad_unit"));
        // Index 1 is the null-properties event, since setUp left the list empty before this test.
        assertEquals(0, td.events.get(1).properties.length());
        assertTrue(last(fb.events).params.isEmpty());
    }

    @Test
    public void superPropertiesReachEveryAdapterAndAreCleared() throws Exception {
        // A single call sets both ThinkingData super properties and Firebase default event
        // parameters.
        GlDataManager.setSuperProperties(new JSONObject().put("s_aq_abandon", true).put("s_way", "w1"));
        assertTrue(td.superProperties.getBoolean("s_aq_abandon"));
        assertTrue(fb.defaultEventParameters.getBoolean("s_aq_abandon"));

        ADataSDKContext.getInstance().unsetSuperProperty("s_aq_abandon");
        assertFalse(td.superProperties.has("s_aq_abandon"));
        assertFalse(fb.defaultEventParameters.containsKey("s_aq_abandon"));
        // Unsetting removes only the named key, so s_way survives in the Firebase defaults.
        assertEquals("w1", fb.defaultEventParameters.getString("s_way"));

        ADataSDKContext.getInstance().clearSuperProperties();
        assertEquals(0, td.superProperties.length());
        // After a full clear Firebase holds null defaults, not an empty Bundle.
        assertNull(fb.defaultEventParameters);
    }

    @Test
    public void adRevenueBuildsTheRevenueEventFromPrefsStore() throws Exception {
        PrefsStore prefs = PrefsStore.getInstance();
        prefs.setInterPreEcpm("0.8");
        prefs.setBackupTag("bk");
        // This nine-argument form has no scene argument, so sceneID comes out as an empty string,
        // while the null review id is written as the text "null".
        GlDataManager.thinking.adRevenue("appLovin_sdk_ad_revenue", 0.0025, "US", "AppLovin", "unit1", "INTER",
                "pl", "cr1", null);

        ThinkingAnalyticsSDK.Event event = last(td.events);
        assertEquals("appLovin_sdk_ad_revenue", event.name);
        assertEquals(0.0025, event.properties.getDouble("revenue"), 1e-12);
        assertEquals("cr1", event.properties.getString("s_ad_create_id"));
        assertEquals("null", event.properties.getString("s_ad_review_id"));
        assertEquals("", event.properties.getString("sceneID"));
        JSONObject list = event.properties.getJSONObject("s_event_list");
        assertEquals("max", list.getString("a3"));
        // a10 is revenue times 1000: 0.0025 gives 2.5. a3 is "max" for this AppLovin event name.
        assertEquals(2.5, list.getDouble("a10"), 1e-9);
        assertEquals("0.8", list.getString("ar19"));
        assertEquals("bk", list.getString("ar20"));
        // read then reset: the next INTER revenue carries none of them
        assertEquals("", prefs.getInterPreEcpm());
        GlDataManager.thinking.adRevenue("appLovin_sdk_ad_revenue", 0.001, "US", "AppLovin", "unit1", "INTER",
                "pl", "cr2", "rv2", "scene7");
        JSONObject next = last(td.events).properties;
        assertEquals("scene7", next.getString("sceneID"));
        // Both stored values were reset by the first INTER revenue, so the second event carries
        // empty strings.
        assertEquals("", next.getJSONObject("s_event_list").getString("ar19"));
        assertEquals("", next.getJSONObject("s_event_list").getString("ar20"));
    }

    @Test
    public void admobRevenueListKeepsThePreEcpm() throws Exception {
        PrefsStore.getInstance().setInterPreEcpm("0.6");
        GlDataManager.thinking.adRevenue("admob_sdk_ad_revenue", 0.004, "US", "AdMob", "unit2", "INTER", "", "", "",
                "default");

        // The AdMob event name takes a separate property, s_admob_list, in place of s_event_list.
        JSONObject list = last(td.events).properties.getJSONObject("s_admob_list");
        assertEquals("admob", list.getString("a3"));
        // Again revenue times 1000: 0.004 gives 4.0.
        assertEquals(4.0, list.getDouble("a10"), 1e-9);
        assertEquals("0.6", list.getString("bx1"));
        assertFalse(last(td.events).properties.has("s_event_list"));
        // Unlike the MAX path, the AdMob path leaves the stored pre-eCPM in place after reading
        // it.
        assertEquals("0.6", PrefsStore.getInstance().getInterPreEcpm());
    }

    @Test
    public void hsTrackerCountsTheMainThreadFrames() {
        // A 20 ms frame delay means 50 frames per second, which the tracker should measure within
        // 0.5.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(20));
        assertTrue(HSTracker.isInitSdk());
        // Four seconds of main-looper time gives the tracker frames to count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(50.0, HSTracker.getFps(), 0.5);
    }

    @Test
    public void appsFlyerRevenueGoesThroughAdRevenueTracker() {
        PrefsStore.getInstance().setAppKey("key-1");
        Map<String, String> data = new HashMap<>();
        data.put("country", "US");
        // The network name "AppLovin" is mapped to MediationNetwork.applovinmax. The data map
        // becomes the additional parameters, and the revenue tracker is bound to this Application.
        GlDataManager.appsflyer.adRevenue(data, "AppLovin", 0.01);

        AppsFlyerAdRevenue.Revenue revenue = last(AppsFlyerAdRevenue.revenues);
        assertEquals("AppLovin", revenue.monetizationNetwork);
        assertEquals(MediationNetwork.applovinmax, revenue.mediationNetwork);
        assertEquals(0.01, revenue.revenue, 1e-12);
        assertEquals("US", revenue.additionalParameters.get("country"));
        assertSame(app, AppsFlyerAdRevenue.instance.application);
    }

    @Test
    public void idsConsentAndConversionReachTheirPlatforms() throws Exception {
        assertEquals(td.getDistinctId(), distinctId);
        // The same ThinkingData distinct id also becomes the AppsFlyer customer user id.
        assertEquals(td.getDistinctId(), af.customerUserId);
        GlDataManager.thinking.user_uniqAppend(new JSONObject().put("adwaynum", "3"));
        GlDataManager.thinking.user_set(new JSONObject().put("fontsize", 2));
        // size - 2 because user_set is recorded after user_uniqAppend, so call order is kept.
        assertEquals("user_uniqAppend", td.userCalls.get(td.userCalls.size() - 2).name);
        assertEquals(2, last(td.userCalls).properties.getInt("fontsize"));

        // Passing false sets AD_STORAGE consent to DENIED.
        ADataSDKContext.getInstance().fbSetConsentTypes(false);
        assertEquals(FirebaseAnalytics.ConsentStatus.DENIED, fb.consent.get(FirebaseAnalytics.ConsentType.AD_STORAGE));

        Map<String, Object> data = new HashMap<>();
        data.put("media_source", "organic");
        // Conversion data is set before start so the hub finds it when it starts.
        af.setConversionData(data);
        ADataSDKContext.getInstance().start(app);
        // Delivery to the callback happens on the main looper, so the assertion only holds after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(data, conversion);
        // AppsFlyerLib is a process-wide singleton, so the data is removed to keep it from
        // reaching later tests.
        af.setConversionData(null);
    }
}
