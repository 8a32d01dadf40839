/*
 * Tests how AdConfig and DeviceHelper turn server A/B replies, ad revenue and device memory into
 * shared static state that the mediation layer reads, under Robolectric. setUp seeds SDKManager's
 * process-wide statics and tearDown restores the ones the tests change, because those statics
 * outlive each test. Revenues go in as AdInfo objects whose revenue is a thousandth of the eCPM
 * under test. Keyword tests read back both SDKManager's per-format keyword and MaxAdManager's
 * keyword list. Ladder tests read the chosen unit from PrefsStore's key-value store.
 */
package ads.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import com.applovin.sdk.AppLovinSdk;
import com.unity3d.player.SDKManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import adinfo.AdInfo;
import app.core.AppContextHolder;
import app.core.PrefsStore;
import callback.AdEventCallback;
import mediation.max.MaxAdManager;

/** The plain Application: the app's own starts every SDK and the frame counter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PolicyAdConfigTest {
    /**
     * Built fresh for each test; it is the context for MaxAdManager's init and the owner of the
     * ActivityManager whose memory the shadow sets.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // Registers the application as the shared context before the activity is built, so code
        // that reads the holder has a context.
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test starts with ads on, the max platform, one country keyword and empty per-format
        // keywords, so any eCPM counts as a new bucket.
        SDKManager.isADShow = true;
        SDKManager.platformType = "max";
        SDKManager.keywordsList = new ArrayList<>(List.of("countryCode:US"));
        SDKManager.bannerKeyword = "";
        SDKManager.interKeyword = "";
    }

    @After
    public void tearDown() {
        // Undoes what the tests set, including the switch tier, which DeviceHelper keeps
        // statically.
        SDKManager.abtest = "";
        SDKManager.isADShow = true;
        SDKManager.isBannerShow = true;
        SDKManager.running_status = "normal";
        SDKManager.s_optimize_userwaynum = "normal";
        DeviceHelper.setConfig(0);
    }

    /**
     * Only type and revenue are set; 0.0015 stands for an eCPM of 1.5, as the stored "12.00000"
     * for 0.012 shows below.
     */
    private static AdInfo revenue(AdInfo.AdType type, double revenue) {
        AdInfo info = new AdInfo();
        info.adType = type;
        info.revenue = revenue;
        return info;
    }

    /**
     * Rewarded and banner units are fixed at r1 and b1; only the interstitial units vary.
     */
    private void initMax(String interUnits) {
        AdInfo config = new AdInfo();
        config.platform = "max";
        config.interstitialConfig.options.adUnitId = interUnits;
        config.rewardConfig.options.adUnitId = "r1";
        config.bannerConfig.adUnitId = "b1";
        MaxAdManager.getInstance().initSdk(activity, config, new AdEventCallback() {
            public void adSDKInitResult(Boolean ok, String country) { }
            public void adReadyNotify(AdInfo info) { }
            public void adRevenue(AdInfo info) { }
        });
        // Runs init work that was posted to the main looper, so the assertions see a finished
        // init.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void abStrategyReachesMaxAdManagerAndEcpmBucketsBecomeKeywords() throws Exception {
        // These ids, in the order interstitial, reward, banner, make up the
        // disable_b2b_ad_unit_ids parameter checked below.
        SDKManager.maxInterstitialId = "i1,i2";
        SDKManager.maxRewardId = "r1";
        SDKManager.maxBannerId = "b1";
        // the server's banner intervals: 0, 1, 2 ... 26
        StringBuilder intervals = new StringBuilder("0");
        // Builds 27 breakpoints, 0 through 26.
        for (int i = 1; i < 27; i++) intervals.append(',').append(i);
        AdConfig.applyAbTestStrategy(null, new JSONObject("{\"abtest\":\"bx2903\",\"banner\":{\"bannerInterval\":[" + intervals + "]}}"));
        initMax("i1,i2");
        assertEquals("bx2903", PrefsStore.getInstance().getAbTestValue());
        assertEquals("i1,i2,r1,b1", AppLovinSdk.getInstance(activity).getSettings().getExtraParameters().get("disable_b2b_ad_unit_ids"));

        // banner eCPM 1.5 falls in the server's second interval; interstitial eCPM 25 in bucket v3
        AdConfig.updateKeywords(null, revenue(AdInfo.AdType.bannerAd, 0.0015));
        AdConfig.updateKeywords(null, revenue(AdInfo.AdType.interstitialAd, 0.025));
        // The list keeps the country keyword and appends the banner keyword, then the interstitial
        // one, in the order they were updated.
        assertEquals(List.of("countryCode:US", "badsm10:v2", "adsm10:v3"), MaxAdManager.getInstance().keywords);
    }

    /** A shorter online list replaces the breakpoints whole: no default is left in the ladder. */
    @Test
    public void shorterBannerIntervalListReplacesTheLadder() throws Exception {
        // Three breakpoints, 0, 10 and 20, with no defaults left in the ladder.
        AdConfig.applyAbTestStrategy(null, new JSONObject("{\"abtest\":\"bx2903\",\"banner\":{\"bannerInterval\":[0,10,20]}}"));
        // banner eCPM 15 lies between the second and third breakpoints
        AdConfig.updateKeywords(null, revenue(AdInfo.AdType.bannerAd, 0.015));
        assertEquals("badsm10:v2", SDKManager.bannerKeyword);
    }

    @Test
    public void keywordsChangeOnlyWithTheBucketAndOnlyForMaxWithAdsOn() {
        // 0.150 is an eCPM of 150, which falls in bucket v11.
        AdConfig.updateKeywords(null, revenue(AdInfo.AdType.interstitialAd, 0.150));
        assertEquals("adsm10:v11", SDKManager.interKeyword);
        // Emptied so that any later push would show up as a non-empty list.
        MaxAdManager.getInstance().keywords = new ArrayList<>();
        // same bucket: nothing is pushed again
        AdConfig.updateKeywords(null, revenue(AdInfo.AdType.interstitialAd, 0.160));
        assertTrue(MaxAdManager.getInstance().keywords.isEmpty());
        // On admob even a new bucket (eCPM 1) leaves the keyword unchanged.
        SDKManager.platformType = "admob";
        AdConfig.updateKeywords(null, revenue(AdInfo.AdType.interstitialAd, 0.001));
        assertEquals("adsm10:v11", SDKManager.interKeyword);
        // a rewarded keyword never replaces the list
        SDKManager.platformType = "max";
        AdConfig.updateKeywords(null, revenue(AdInfo.AdType.rewardAd, 0.001));
        assertTrue(MaxAdManager.getInstance().keywords.isEmpty());
    }

    @Test
    public void admobLadderMovesTheUnitToTheFirstRungAboveTheEcpm() throws Exception {
        initMax("i1");
        // Each ladder is threshold_unit rungs joined by '#'; the reward ladder comes inside a JSON
        // string under adunit.
        AdConfig.applyAbTestCode(null, new JSONObject("{\"abtest\":\"bx0912\",\"is_first\":0,\"insert\":\"5_A#20_B\",\"reward\":\"{\\\"adunit\\\":\\\"3_R1#9_R2\\\"}\"}"));
        // eCPM 12: the first rung above it is 20, so unit B; the eCPM is stored with five
        // decimals.
        AdConfig.onAdRevenue(revenue(AdInfo.AdType.interstitialAd, 0.012));
        assertEquals("B", PrefsStore.getInstance().getMmkv().getString("inter_admob_adunit", ""));
        assertEquals("12.00000", PrefsStore.getInstance().getMmkv().getString("interLastEcpm", ""));
        // eCPM 5 passes rung 3 and stops at rung 9, giving R2.
        AdConfig.onAdRevenue(revenue(AdInfo.AdType.rewardAd, 0.005));
        assertEquals("R2", PrefsStore.getInstance().getMmkv().getString("rewarded_admob_adunit", ""));

        // thresholds are strict and a bad rung gives no unit
        assertEquals("", AdConfig.reSetAdID("5_A#20_B", 20));
        assertEquals("", AdConfig.reSetAdID("x_A", 1));
    }

    @Test
    public void switchAnswersForItsCodesAndTier() {
        SDKManager.abtest = "bx3102";
        // The switches depend on both the A/B code and this tier: tier 2 under bx3102 turns the
        // first interstitial floor on, and tier 3 turns the alternate one on.
        DeviceHelper.setConfig(2);
        assertTrue(DeviceHelper.isInterFloor());
        assertFalse(DeviceHelper.isInterFloorAlt());
        assertTrue(DeviceHelper.isBannerFloor());
        DeviceHelper.setConfig(3);
        assertFalse(DeviceHelper.isInterFloor());
        assertTrue(DeviceHelper.isInterFloorAlt());
        SDKManager.abtest = "bx4402";
        assertTrue(DeviceHelper.isSingleAdmobReward());
        assertFalse(DeviceHelper.isLoadOneInsertOnce());
        assertFalse(DeviceHelper.isBannerFloor());
    }

    /**
     * Values are in GB; removing the cached total makes initDeviceRules read the newly set memory
     * rather than the cached one.
     */
    private void memory(double totalGb, double availGb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = (long) (totalGb * 1024 * 1024 * 1024);
        info.availMem = (long) (availGb * 1024 * 1024 * 1024);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        PrefsStore.getInstance().getMmkv().removeValueForKey("total_mem_G");
    }

    @Test
    public void deviceRulesTierTheDeviceByMemory() {
        memory(4, 2);
        DeviceHelper.initDeviceRules(activity);
        // 4 GB is reported as 4096 MB.
        assertEquals(4096, DeviceHelper.getTotalMemory());
        assertEquals("normal", SDKManager.s_optimize_userwaynum);
        assertEquals(List.of("device:normal"), SDKManager.keywordsList);
        assertTrue(SDKManager.isADShow);

        // 1.2 GB is still "low ram" (inclusive), and little free memory turns ads off as well
        memory(1.2, 0.2);
        DeviceHelper.initDeviceRules(activity);
        assertEquals("lowram", SDKManager.s_optimize_userwaynum);
        // Low free memory sets running_status and turns ads off along with the low-ram tier.
        assertEquals("runram_300", SDKManager.running_status);
        assertFalse(SDKManager.isADShow);

        // the next launch reads 1.2 GB back from the float cache: still "low ram"
        DeviceHelper.initDeviceRules(activity);
        assertEquals("lowram", SDKManager.s_optimize_userwaynum);
    }
}
