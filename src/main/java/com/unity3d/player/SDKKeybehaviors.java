/*
 * Turns app milestones and per-impression ad revenue into analytics events sent through the
 * appsflyer, firebase and thinking trackers on GlDataManager. The nested event class handles
 * install-day, retention and launch-count milestones. The nested revenue class adds each
 * impression's revenue, or its eCPM, to running sums kept as strings in PrefsStore. When a sum
 * crosses a threshold it sends an event and then clears or marks the stored value so the event
 * does not repeat. Time windows come from DateTimeUtils hours or days since install, or from
 * PrefsStore days since first open, and calls outside a window do nothing. Most public revenue
 * methods catch and discard every exception, so a failure silently drops that one report.
 */
package com.unity3d.player;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import adinfo.AdInfo;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import app.core.PrefsStore;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关键行为上报
 */
public class SDKKeybehaviors {

    /**
     * Log tag shared by the outer class and both nested classes.
     */
    private static final String TAG = "SDKKeybehaviors";

    /**
     * Copies an event that was already sent to another tracker into thinking as
     * s_app_listener_event. The payload carries the real event name, the platform label passed in
     * and the media source. If a put throws JSONException, it is swallowed and the thinking event
     * is skipped.
     */
    public static void thCustomRevenue(String event_platform, String event_name) {

        try {
            JSONObject eventProperties = new JSONObject();
            eventProperties.put("s_event_name", event_name);
            eventProperties.put("s_event_platform", event_platform);
            String value = "";
            // TextUtils.isEmpty is true for both null and "", so neither value reaches the
            // payload; both are sent as "default".
            if (TextUtils.isEmpty(App.mediaSoure)) {
                value = "default";
            } else {
                value = App.mediaSoure;
            }
            eventProperties.put("mediaSoure", value);
            GlDataManager.thinking.eventTracking("s_app_listener_event", eventProperties);

        } catch (JSONException exception) {

        }


    }

    /**
     * 事件触发，所有平台都上报
     *
     * @param event_name
     */
    public static void uploadDataAllManager(String event_name) {
        Log.d(TAG, "触发关键行为：" + event_name);
        // Sends the bare event name, with no parameters, to appsflyer and then firebase. The
        // thinking copy below runs only if building its JSON succeeds, and a JSONException there
        // does not undo the first two sends.
        GlDataManager.appsflyer.eventTracking(event_name, null);
        GlDataManager.firebase.eventTracking(event_name, null);
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("s_event_name", event_name);
            // The platform label is the fixed "appsflyer_firebase", and unlike thCustomRevenue no
            // mediaSoure property is attached.
            eventProperties.put("s_event_platform", "appsflyer_firebase");
            GlDataManager.thinking.eventTracking("s_app_listener_event", eventProperties);

        } catch (JSONException exception) {

        }
    }

    /**
     * 用户行为事件上报
     */
    public static class event {
        /**
         * 安装后第1、3、7天活跃上报，以及安装后第1、3、7个自然日的留存上报
         */
        public static void UserActive() {
            // The s_dayN name is built from the day number, so day 3 gives "s_day3". Each call
            // made on day 1, 3 or 7 passes that name to SDKBridge.uploadOnceDataManager again.
            int currentDaySinceInstall = DateTimeUtils.getCurrentDaySinceInstall();
            Log.d(TAG, "当前app安装天数：" + currentDaySinceInstall);
            if (currentDaySinceInstall == 1 || currentDaySinceInstall == 3 || currentDaySinceInstall == 7) {
                SDKBridge.uploadOnceDataManager("s_day" + currentDaySinceInstall);

            }
            // This check is independent of the s_day check above, so one call can pass both an
            // s_day and a ret name. The retention tests form an else-if chain, so at most one of
            // ret1d, ret3d and ret7d is passed per call: the first window that contains the
            // timestamp. Each window includes both of its ends.
            long timeStame = DateTimeUtils.getTimeStameLong2();
            if (timeStame >= DateTimeUtils.getInstallTimeNatureDay(1) && timeStame <= DateTimeUtils.getInstallTimeNatureEndDay(1)) {
                SDKBridge.uploadOnceDataManager("ret1d");
            } else if (timeStame >= DateTimeUtils.getInstallTimeNatureDay(3) && timeStame <= DateTimeUtils.getInstallTimeNatureEndDay(3)) {
                SDKBridge.uploadOnceDataManager("ret3d");
            } else if (timeStame >= DateTimeUtils.getInstallTimeNatureDay(7) && timeStame <= DateTimeUtils.getInstallTimeNatureEndDay(7)) {
                SDKBridge.uploadOnceDataManager("ret7d");
            }

        }

        /**
         * 安装7天内第8、10、12、14次启动
         */
        public static void appStartups() {
            int currentDaySinceInstall = DateTimeUtils.getCurrentDaySinceInstall();
            // Launches are counted only while the install day is below 7. From day 7 on, the
            // counter is neither incremented nor checked.
            if (currentDaySinceInstall < 7) {
                // The incremented count is saved before the threshold test, so every counted
                // launch moves the stored value forward even when no event fires. For example, a
                // stored 7 becomes 8, which emits "app_start8".
                int sumStartups = PrefsStore.getInstance().getInt("s_app_startups", 0) + 1;
                PrefsStore.getInstance().putInt("s_app_startups", sumStartups);

                Log.d(TAG, "当前app启动次数：" + sumStartups);
                // Only the exact counts 8, 10, 12 and 14 fire, and each count is reached once.
                // Launches between or after these values just increment the counter.
                if (sumStartups == 8 || sumStartups == 10 || sumStartups == 12 || sumStartups == 14) {
                    String event_name = "app_start" + sumStartups;
                    Log.d(TAG, "当前app启动次数：" + sumStartups + " 当前event_name：" + event_name);
                    // These are the same three sends that uploadDataAllManager makes, written out
                    // here without its log line.
                    GlDataManager.appsflyer.eventTracking(event_name, null);
                    GlDataManager.firebase.eventTracking(event_name, null);
                    JSONObject eventProperties = new JSONObject();
                    try {
                        eventProperties.put("s_event_name", event_name);
                        eventProperties.put("s_event_platform", "appsflyer_firebase");
                        GlDataManager.thinking.eventTracking("s_app_listener_event", eventProperties);
                    } catch (JSONException exception) {

                    }
                }
            }
        }

    }

    /**
     * 广告收益事件上报
     */
    public static class revenue {
        /**
         * 广告ecpm 相加，上报自定义 推广eventName
         */
        public static String keyRevenue24 = "j_hour24_ecpm_sum";
        /**
         * PrefsStore key for the day-one eCPM sum used by uploadLess24. Once s_custom1_revenue is
         * sent, the stored value also carries a 1000000 offset. uploadLess48 reads this key on day
         * two and resets it to "0" after its own send.
         */
        static String keyDay1Revenue = "j_day1_ecpm_sum";
        /**
         * PrefsStore key for the day-two eCPM sum, which uploadLess48 compares against a multiple
         * of the day-one sum.
         */
        static String keyDay2Revenue = "j_day2_ecpm_sum";
        /**
         * In memory only, so it is true again at every process start. uploadLess48 clears it after
         * its double send, which limits that send to once per process.
         */
        private static boolean isNoSend48 = true;
        /**
         * PrefsStore key for the eCPM sum between hours 24 and 72. It holds "-1" once uploadLess72
         * has sent its event.
         */
        static String keyRevenue72 = "j_hour72_ecpm_sum";

        /**
         * In-memory guard against sending s_custom7_revenue again within one process. It starts
         * false on every launch and only uploads_custom7_revenue sets it.
         */
        static boolean isSendedCustom7 = false;

        /**
         * 统计7日内的付费总和，firebase上报自定义事件
         *
         * @param adInfo
         */
        public static void TAICHI(AdInfo adInfo, String event_number) {
            // USD thresholds keyed by the suffix. An unlisted suffix keeps 999.9, so its cache
            // fires only once its 7-day sum reaches that amount.
            double revenueSum = 999.9;
            if (event_number.equals("01")) {
                revenueSum = 0.1;
            } else if (event_number.equals("005")) {
                revenueSum = 0.05;
            } else if (event_number.equals("015")) {
                revenueSum = 0.15;
            } else if (event_number.equals("02")) {
                revenueSum = 0.2;
            } else if (event_number.equals("025")) {
                revenueSum = 0.25;
            } else if (event_number.equals("03")) {
                revenueSum = 0.3;
            }


            try {
                // Each suffix has its own cache key, so calls with different suffixes add up the
                // same impression independently.
                String key = "J_Revenue_Cache_" + event_number;
                int daysSinceFirstOpen = PrefsStore.getInstance().getDaysSinceFirstOpen();
                // From day 7 since first open, nothing is added or sent, and any stored partial
                // sum stays as it is.
                if (daysSinceFirstOpen < 7) {
                    double revenue = adInfo.revenue;
                    // new BigDecimal(double) takes the double's exact binary value, while the
                    // cached string is parsed as a decimal. The sum goes back to a double, so
                    // String.valueOf stores its shortest decimal form. A malformed stored string
                    // throws NumberFormatException, which the outer catch swallows.
                    BigDecimal bigDecimal = new BigDecimal(revenue);
                    String cachedRevenue = PrefsStore.getInstance().getString2(key, "0.0");
                    BigDecimal cachedDecimal = new BigDecimal(cachedRevenue);
                    double add = bigDecimal.add(cachedDecimal).doubleValue();
                    Log.d(TAG, "firebase TAICHI" + event_number + "：当前revenue：" + revenue + "，存储revenue：" + add);
                    // Example with "02": a cached 0.15 plus a 0.06 impression gives 0.21, which is
                    // at least 0.2. Total_Ads_Revenue_02 is sent with value 0.21 and the cache
                    // goes back to 0.0. The 0.01 above the threshold is not carried over.
                    if (add >= revenueSum) {

                        Bundle params = new Bundle();
                        params.putString("ad_platform", "appLovin");
                        params.putString("ad_source", adInfo.networkName);
                        // A null adType makes toString throw before anything is sent. The catch
                        // then also skips the cache update, so this impression is not added.
                        params.putString("ad_format", adInfo.adType.toString());
                        params.putString("ad_unit_name", adInfo.adUnitId);
                        // VALUE is the accumulated sum that crossed the threshold.
                        params.putDouble(FirebaseAnalytics.Param.VALUE, add);
                        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
                        GlDataManager.firebase.eventTracking("Total_Ads_Revenue_" + event_number, params);
                        Log.d(TAG, "关键行为 ：Total_Ads_Revenue_" + event_number + "：" + params);

                        // Only the suffixes 005 and 02 also send an R1 copy with the same params,
                        // and only once more than 24 hours have passed since install.
                        if (event_number.equals("005") || event_number.equals("02")) {
                            if (DateTimeUtils.getCurrentHourSinceInstall() > 24) {
                                GlDataManager.firebase.eventTracking("Total_Ads_Revenue_R1_" + event_number, params);
                                Log.d(TAG, "关键行为 ：Total_Ads_Revenue_R1_" + event_number + "：" + params);

                            }
                        }
                        PrefsStore.getInstance().putString2(key, "0.0");
                    } else {
                        PrefsStore.getInstance().putString2(key, String.valueOf(add));
                    }
                }
            } catch (Exception exception) {

            }


        }

        /**
         * 总和0.01美元，firebase上报老用户付费(总收益0.01)
         *
         * @param adInfo
         */
        public static void TAICHI001(AdInfo adInfo) {
            // Within 90 days since first open this does two independent things. First, a 0.01 USD
            // accumulator in J_Revenue_Cache emits ad_impression_old and Total_Ads_Revenue_001.
            // Second, within the first 7 days, it sends events for each single impression.
            try {
                int daysSinceFirstOpen = PrefsStore.getInstance().getDaysSinceFirstOpen();
                if (daysSinceFirstOpen < 90) {
                    double revenue = adInfo.revenue;
                    BigDecimal bigDecimal = new BigDecimal(revenue);
                    String cachedRevenue = PrefsStore.getInstance().getString2("J_Revenue_Cache", "0.0");
                    BigDecimal cachedDecimal = new BigDecimal(cachedRevenue);
                    double add = bigDecimal.add(cachedDecimal).doubleValue();
                    Log.d(TAG, "firebase TAICHI：当前revenue：" + revenue + "，存储revenue：" + add);
                    // Example: a cached 0.004 plus a 0.007 impression gives 0.011, so both events
                    // carry 0.011 and the cache restarts at 0.0. A 0.005 impression would instead
                    // store 0.009 and send nothing.
                    if (add >= 0.01) {

                        Bundle params = new Bundle();
                        params.putString("ad_platform", "appLovin");
                        params.putString("ad_source", adInfo.networkName);
                        params.putString("ad_format", adInfo.adType.toString());
                        params.putString("ad_unit_name", adInfo.adUnitId);
                        params.putDouble(FirebaseAnalytics.Param.VALUE, add);
                        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
                        GlDataManager.firebase.eventTracking("ad_impression_old", params);
                        GlDataManager.firebase.eventTracking("Total_Ads_Revenue_001", params);
                        Log.d(TAG, "关键行为 ：ad_impression_old" + params);
                        Log.d(TAG, "关键行为 ：Total_Ads_Revenue_001" + params);
                        // Here every threshold crossing after hour 24 also sends the R1 copy,
                        // whereas TAICHI limits the R1 copy to two suffixes.
                        if (DateTimeUtils.getCurrentHourSinceInstall() > 24) {
                            GlDataManager.firebase.eventTracking("Total_Ads_Revenue_R1_001", params);
                            Log.d(TAG, "关键行为 ：Total_Ads_Revenue_R1_001" + params);

                        }
                        PrefsStore.getInstance().putString2("J_Revenue_Cache", "0.0");
                    } else {
                        PrefsStore.getInstance().putString2("J_Revenue_Cache", String.valueOf(add));
                    }
                    // Runs whether or not the accumulator fired. It uses a fresh Bundle whose
                    // VALUE is this impression's revenue alone, not the running sum.
                    if (daysSinceFirstOpen < 7) {
                        Bundle params = new Bundle();
                        params.putString("ad_platform", "appLovin");
                        params.putString("ad_source", adInfo.networkName);
                        params.putString("ad_format", adInfo.adType.toString());
                        params.putString("ad_unit_name", adInfo.adUnitId);
                        params.putDouble(FirebaseAnalytics.Param.VALUE, revenue);
                        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
                        GlDataManager.firebase.eventTracking("ad_impression", params);
                        GlDataManager.firebase.eventTracking("ad_impression_all", params);
                        // Banner impressions still get ad_impression and ad_impression_all here,
                        // but not ad_impression_001. bannerTAICHI001 sends ad_impression_001 from
                        // its own accumulator.
                        if (!(AdInfo.AdType.bannerAd.equals(adInfo.adType))) {
                            GlDataManager.firebase.eventTracking("ad_impression_001", params);
                            Log.d(TAG, "关键行为 ：ad_impression_001" + params);

                        }
                    }
                }
            } catch (Exception exception) {

            }


        }

        /**
         * 0.01美元，firebase上报老用户 banner付费(总收益0.01)
         *
         * @param adInfo
         */
        public static void bannerTAICHI001(AdInfo adInfo) {
            // Uses the same 0.01 USD accumulation as TAICHI001, but in the separate key
            // J_banner_Revenue_Cache, and sends only ad_impression_001 with the summed value. It
            // does not check adType, so every impression passed in is counted.
            try {
                int daysSinceFirstOpen = PrefsStore.getInstance().getDaysSinceFirstOpen();
                if (daysSinceFirstOpen < 90) {
                    double revenue = adInfo.revenue;
                    BigDecimal bigDecimal = new BigDecimal(revenue);
                    String cachedRevenue = PrefsStore.getInstance().getString2("J_banner_Revenue_Cache", "0.0");
                    BigDecimal cachedDecimal = new BigDecimal(cachedRevenue);
                    double add = bigDecimal.add(cachedDecimal).doubleValue();
                    Log.d(TAG, "firebase TAICHI：当前revenue：" + revenue + "，存储revenue：" + add);
                    // Example: three impressions of 0.004 store 0.004, then 0.008. The third gives
                    // about 0.012, which is at least 0.01, so the event fires and the cache
                    // resets.
                    if (add >= 0.01) {

                        Bundle params = new Bundle();
                        params.putString("ad_platform", "appLovin");
                        params.putString("ad_source", adInfo.networkName);
                        params.putString("ad_format", adInfo.adType.toString());
                        params.putString("ad_unit_name", adInfo.adUnitId);
                        params.putDouble(FirebaseAnalytics.Param.VALUE, add);
                        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
                        Log.d(TAG, "firebase TAICHI：" + params);
                        GlDataManager.firebase.eventTracking("ad_impression_001", params);
                        Log.d(TAG, "关键行为：ad_impression_001" + params);
                        PrefsStore.getInstance().putString2("J_banner_Revenue_Cache", "0.0");
                    } else {
                        PrefsStore.getInstance().putString2("J_banner_Revenue_Cache", String.valueOf(add));
                    }
                }
            } catch (Exception exception) {

            }


        }

        /**
         * unity渠道安装192小时内，向af上报双倍当前广告收益
         *
         * @param adInfo
         */
        public static void uploadAdToAFUnity(AdInfo adInfo) {
            try {
                // Calling equals on a null App.mediaSoure throws, and the catch swallows it, so
                // nothing is sent. Only the "unityads_int" source within the first 192 hours
                // passes.
                if (App.mediaSoure.equals("unityads_int") && DateTimeUtils.getCurrentHourSinceInstall() < 192) {
                    double revenue = adInfo.revenue;
                    // The revenue is rounded HALF_UP to 5 decimals before doubling, and only the
                    // doubled value is sent. For example, 0.001234 becomes 0.00123 and then
                    // af_revenue 0.00246. adType is stored as the object itself, not as a string.
                    double roundedUsd = new BigDecimal(revenue).setScale(5, RoundingMode.HALF_UP).doubleValue();
                    double usd = roundedUsd * 2;
                    Log.d(TAG, "关键行为 ：s_custom2_revenue当前收入=" + roundedUsd + "上报双倍收入" + usd);
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    eventValue.put("af_revenue", usd);
                    eventValue.put("adType", adInfo.adType);
                    eventValue.put("af_currency", "USD");
                    GlDataManager.appsflyer.eventTracking("s_custom2_revenue", eventValue);
                }
            } catch (Exception exception) {

            }
        }


        /**
         * Behaviour depends on whole hours since install. Up to and including hour 24, the eCPM is
         * added to keyRevenue24, the day-one total W. Hours 25 to 71 go to uploadLess72, and from
         * hour 72 nothing happens. uploadsCustom1Revenue, by contrast, already treats hour 24 as
         * day two.
         */
        public static void uploadCustom72Revenue(AdInfo adInfo) {
            try {
                int currentHourSinceInstall = DateTimeUtils.getCurrentHourSinceInstall();
                if (currentHourSinceInstall <= 24) {
                    String stored24 = PrefsStore.getInstance().getString2(keyRevenue24, "0");
                    BigDecimal bigDecimal = new BigDecimal(stored24);
                    double doubleValue = bigDecimal.setScale(5, RoundingMode.HALF_UP).doubleValue();
                    // eCPM is revenue times 1000. For example, a stored "120.50000" plus a 0.002
                    // USD impression (2 eCPM) gives 122.5, saved as "122.50000".
                    double sum = doubleValue + adInfo.revenue * 1000;
                    BigDecimal add = new BigDecimal(sum).setScale(5, RoundingMode.HALF_UP);
                    PrefsStore.getInstance().putString2(keyRevenue24, add.toString());
                } else if (currentHourSinceInstall < 72) {
                    uploadLess72(adInfo);
                }

            } catch (Exception exception) {

            }
        }


        /**
         * 安装24小时内累计广告eCPM：累计收益超过y时上报一次s_custom7_revenue；
         * 累计收益超过x时上报s_custom1_revenue，并在累计值上加1000000作为已上报标记
         *
         * @param adInfo
         */
        private static void uploadLess24(AdInfo adInfo, double x, double y) {

            // Installs from the Google source force y to 0. The y > 0 tests in both branches below
            // then never pass, so s_custom7_revenue is never sent from here for that source.
            boolean isGoogleAds = "googleadwords_int".equals(App.mediaSoure);
            y = isGoogleAds ? 0.0 : y;//谷歌渠道 本地兜底为0


            // All sums here are in eCPM units (USD times 1000) and kept to 5 decimals.
            double impressionEcpm = adInfo.revenue * 1000;
            String storedSum = PrefsStore.getInstance().getString2(keyDay1Revenue, "0");
            BigDecimal bigDecimal = new BigDecimal(storedSum);
            double doubleValue = bigDecimal.setScale(5, RoundingMode.HALF_UP).doubleValue();
            double sum = doubleValue + impressionEcpm;

            double sumUsd = sum / 1000;


            // keyDay1Revenue holds the 24-hour sum in eCPM units plus 1000000 once
            // s_custom1_revenue has been sent. Dividing by 1000 gives USD, so sumUsd above 1000
            // means the marker is set and sumUsd − 1000 is the real USD sum. In this branch
            // s_custom1_revenue is never sent again.
            if (sumUsd > 1000) {

                // The marker test assumes the real day-one total stays below 1000 USD. In this
                // branch the 1000 offset is removed before comparing with y. Example for the US: a
                // stored 1000530 gives sumUsd 1000.53, so the real 0.53 is above 0.52 and
                // s_custom7_revenue is sent.
                if (y > 0 && !isSendedCustom7 && (sumUsd - 1000) > y) {
                    uploads_custom7_revenue();
                }
                // The value is saved back with its offset, so it stays above 1000000 for
                // uploadLess48 to find.
                BigDecimal add = new BigDecimal(sum).setScale(5, RoundingMode.HALF_UP);
                PrefsStore.getInstance().putString2(keyDay1Revenue, add.toString());

            } else {

                // This test runs before the x test, so one impression can send both
                // s_custom7_revenue and s_custom1_revenue in the same call. isSendedCustom7
                // prevents a repeat within the process.
                if (y > 0 && !isSendedCustom7 && (sumUsd) > y) {
                    uploads_custom7_revenue();
                }

                // This branch runs only while sumUsd is at most 1000. Regions with x = 10000 can
                // therefore never pass this test and only ever get s_custom7_revenue from this
                // method.
                if (sumUsd > x) {
                    // Worked example, US (x = 0.4): stored "300" plus a 0.15 USD impression gives
                    // sum = 450 and sumUsd = 0.45 > 0.4, so the event fires and 1000450 is stored.
                    // uploadLess48 reads that marker on day 2.
                    sum += 1000000;
                    // The Google source reports to firebase and every other source to appsflyer,
                    // and each send is mirrored to thinking with the matching platform label.
                    if (isGoogleAds) {
                        GlDataManager.firebase.eventTracking("s_custom1_revenue", null);
                        thCustomRevenue("firebase", "s_custom1_revenue");
                    } else {
                        GlDataManager.appsflyer.eventTracking("s_custom1_revenue", null);
                        thCustomRevenue("appsflyer", "s_custom1_revenue");
                    }

                }
                // Saved with the offset if it was just added, or as the plain sum otherwise.
                BigDecimal add = new BigDecimal(sum).setScale(5, RoundingMode.HALF_UP);
                PrefsStore.getInstance().putString2(keyDay1Revenue, add.toString());

            }
        }

        /**
         * 第一天已上报s_custom1_revenue时，累计第二天的eCPM，
         * 超过第一天累计值的x倍后双倍上报一次s_custom1_revenue
         *
         * @param adInfo
         */
        private static void uploadLess48(AdInfo adInfo, double x) {

            // Acts only when the day-one key carries the offset, meaning s_custom1_revenue was
            // sent on day one. Otherwise, day-two revenue is not added up at all.
            String storedDay1 = PrefsStore.getInstance().getString2(keyDay1Revenue, "0");
            BigDecimal bigDecimal = new BigDecimal(storedDay1);
            double doubleValue = bigDecimal.setScale(5, RoundingMode.HALF_UP).doubleValue();
            if (doubleValue > 1000000) {

                double impressionEcpm = adInfo.revenue * 1000;
                String storedDay2 = PrefsStore.getInstance().getString2(keyDay2Revenue, "0");
                BigDecimal bigDecimal2 = new BigDecimal(storedDay2);
                double doubleValue2 = bigDecimal2.setScale(5, RoundingMode.HALF_UP).doubleValue();
                double day2Sum = doubleValue2 + impressionEcpm;

                // Example for the US with x = 0.6: a stored day-one 1000450 gives W = 450 and a
                // threshold of 270. A stored day-two 260 plus a 0.015 USD impression (15 eCPM)
                // gives 275, which is above 270, so the event fires.
                if (day2Sum > (doubleValue - 1000000) * x && isNoSend48) {
                    // Sends s_custom1_revenue twice to the chosen tracker and mirrors it twice to
                    // thinking, so the day-two event counts double.
                    if ("googleadwords_int".equals(App.mediaSoure)) {
                        GlDataManager.firebase.eventTracking("s_custom1_revenue", null);
                        GlDataManager.firebase.eventTracking("s_custom1_revenue", null);
                        thCustomRevenue("firebase", "s_custom1_revenue");
                        thCustomRevenue("firebase", "s_custom1_revenue");
                    } else {
                        GlDataManager.appsflyer.eventTracking("s_custom1_revenue", null);
                        GlDataManager.appsflyer.eventTracking("s_custom1_revenue", null);
                        thCustomRevenue("appsflyer", "s_custom1_revenue");
                        thCustomRevenue("appsflyer", "s_custom1_revenue");
                    }
                    isNoSend48 = false;

                    // Clearing the day-one key removes the offset, so the > 1000000 test fails on
                    // every later call, even after a restart resets isNoSend48. The day-two key is
                    // left unchanged.
                    PrefsStore.getInstance().putString2(keyDay1Revenue, "0");
                } else {
                    // Below the threshold, or when isNoSend48 is already false, the new day-two
                    // sum is saved.
                    BigDecimal add = new BigDecimal(day2Sum).setScale(5, RoundingMode.HALF_UP);
                    PrefsStore.getInstance().putString2(keyDay2Revenue, add.toString());
                }
            }

        }

        /**
         * 前24小时累计的eCPM记为W，24<T<72期间累计eCPM超过2*W时上报一次：
         * W对应收益超过0.3美元上报s_custom4_revenue，否则上报s_custom3_revenue
         *
         * @param adInfo
         */
        private static void uploadLess72(AdInfo adInfo) {

            String stored72 = PrefsStore.getInstance().getString2(keyRevenue72, "0");
            BigDecimal bigDecimal = new BigDecimal(stored72);
            double sum72 = bigDecimal.setScale(5, RoundingMode.HALF_UP).doubleValue();
            // "-1" parses to -1 and fails this test. Any non-negative stored sum continues.
            if (sum72 >= 0) {

                String stored24 = PrefsStore.getInstance().getString2(keyRevenue24, "0");
                BigDecimal bigDecimal24 = new BigDecimal(stored24);
                double sum24 = bigDecimal24.setScale(5, RoundingMode.HALF_UP).doubleValue();
                // Removes a 1000000 offset if one is present, leaving W in eCPM units.
                if (sum24 > 1000000) {
                    sum24 -= 1000000;
                }
                double impressionEcpm = adInfo.revenue * 1000;
                double newSum72 = sum72 + impressionEcpm;
                Log.d(TAG, "uploadLess72 ------------ sum72  = " + newSum72);
                Log.d(TAG, "uploadLess72 ------------ day1Value  = " + sum24);

                // Example: with W = 200 (0.2 USD), the sum for hours 24 to 72 must pass 400, and
                // since 0.2 is not above 0.3 it sends s_custom3_revenue. With W = 350 it must pass
                // 700 and sends s_custom4_revenue. With W = 0, the first impression with positive
                // revenue already passes.
                if (newSum72 > 2 * sum24) {

                    if ((sum24 / 1000) > 0.3) {//W对应收益超过0.3美元
                        if ("googleadwords_int".equals(App.mediaSoure)) {
                            GlDataManager.firebase.eventTracking("s_custom4_revenue", null);
                            thCustomRevenue("firebase", "s_custom4_revenue");
                        } else {
                            GlDataManager.appsflyer.eventTracking("s_custom4_revenue", null);
                            thCustomRevenue("appsflyer", "s_custom4_revenue");
                        }
                    } else {
                        if ("googleadwords_int".equals(App.mediaSoure)) {
                            GlDataManager.firebase.eventTracking("s_custom3_revenue", null);
                            thCustomRevenue("firebase", "s_custom3_revenue");
                        } else {
                            GlDataManager.appsflyer.eventTracking("s_custom3_revenue", null);
                            thCustomRevenue("appsflyer", "s_custom3_revenue");
                        }
                    }
                    // "-1" marks the 72-hour event as sent. The sum72 >= 0 check above then skips
                    // every later call, and the sum stops accumulating.
                    PrefsStore.getInstance().putString2(keyRevenue72, "-1");
                } else {
                    // Below twice W, the sum keeps growing and is saved to 5 decimals.
                    BigDecimal add = new BigDecimal(newSum72).setScale(5, RoundingMode.HALF_UP);
                    PrefsStore.getInstance().putString2(keyRevenue72, add.toString());
                }
            }

        }

        /**
         * 按当前国家取上报阈值，安装48小时内累计广告eCPM并上报自定义收益事件
         *
         * @param adInfo
         */
        public static void uploadsCustom1Revenue(AdInfo adInfo) {
            // This check runs before the try, so from hour 48 on the method returns without
            // reading the country.
            int currentHourSinceInstall = DateTimeUtils.getCurrentHourSinceInstall();
            if (currentHourSinceInstall >= 48) {
                return;
            }
            try {
                double x;//第一天s_custom1_revenue阈值
                double y;//s_custom7_revenue阈值
                double x48;//第二天相对第一天累计值的倍数
                int code = -1;
                // The mapping has two steps: the country code becomes an int code, and the int
                // code selects the thresholds. Unlisted countries keep code -1 and fall to the
                // default zero thresholds. A null countryCode makes the String switch throw
                // NullPointerException, which the catch below swallows, so nothing is sent.
                String countryCode = SDKManager.countryCode;
                switch (countryCode) {
                    case "US"://"美国"
                        code = 0;
                        break;
                    case "BR"://"巴西"
                        code = 1;
                        break;
                    case "KR"://"韩国"
                        code = 2;
                        break;
                    case "IN"://"印度"
                        code = 3;
                        break;
                    case "MX"://"墨西哥"
                        code = 4;
                        break;
                    case "JP"://"日本"
                        code = 5;
                        break;
                    // Both "GB" and "UK" map to 6.
                    case "GB"://"英国"
                    case "UK"://"英国"
                        code = 6;
                        break;
                    case "DE"://"德国"
                        code = 8;
                        break;
                    case "CA"://"加拿大"
                        code = 9;
                        break;
                    case "FR"://"法国"
                        code = 11;
                        break;
                    case "TH"://"泰国"
                        code = 10;
                        break;
                    case "ID"://"印度尼西亚"
                        code = 12;
                        break;
                    case "CL"://"智利"
                        code = 13;
                        break;
                    case "TW"://"中国台湾"
                        code = 14;
                        break;
                    case "AE"://"阿联酋"
                        code = 20;
                        break;
                    case "AR"://"阿根廷"
                        code = 21;
                        break;
                    case "TR"://"土耳其"
                        code = 15;
                        break;
                    case "AU"://"澳大利亚"
                        code = 18;
                        break;
                    case "MY"://"马来西亚"
                        code = 16;
                        break;
                    case "CO"://"哥伦比亚"
                        code = 22;
                        break;
                    case "ZA"://"南非"
                        code = 19;
                        break;
                    case "HK"://"中国香港"
                        code = 23;
                        break;
                    case "SA"://"沙特阿拉伯"
                        code = 17;
                        break;
                    case "IL"://"以色列"
                        code = 24;
                        break;
                    case "NZ"://"新西兰"
                        code = 25;
                        break;
                    case "PE"://"秘鲁"
                        code = 26;
                        break;
                    case "SG"://"新加坡"
                        code = 27;
                        break;
                    case "VN"://"越南"
                        code = 28;
                        break;
                    case "IT"://"意大利"
                        code = 29;
                        break;
                    case "NL"://"荷兰"
                        code = 30;
                        break;
                    case "PH"://"菲律宾"
                        code = 31;
                        break;
                    case "ES"://"西班牙"
                        code = 32;
                        break;
                    case "UA"://"乌克兰"
                        code = 33;
                        break;
                    case "PL"://"波兰"
                        code = 34;
                        break;
                    case "BE"://"比利时"
                        code = 35;
                        break;
                    case "GR"://"希腊"
                        code = 36;
                        break;
                    case "SK"://"斯洛伐克"
                        code = 37;
                        break;
                    case "FI"://"芬兰"
                        code = 38;
                        break;
                    case "AT"://"奥地利"
                        code = 39;
                        break;
                    case "DK"://"丹麦"
                        code = 40;
                        break;
                    case "SI"://"slovenia"
                        code = 41;
                        break;
                    case "RS"://"Serbia"
                        code = 42;
                        break;
                    case "EE"://"Estonia"
                        code = 43;
                        break;
                    case "BG"://"Bulgaria"
                        code = 44;
                        break;
                    case "CH"://"Switzerland"
                        code = 45;
                        break;
                    case "LT"://"Lithuania"
                        code = 46;
                        break;
                    case "PT"://"Portugal"
                        code = 47;
                        break;
                    case "KW"://"Kuwait"
                        code = 48;
                        break;
                    case "HR": // Croatia
                        code = 49;
                        break;
                    case "SE": // Sweden
                        code = 50;
                        break;
                    case "LV": // Latvia
                        code = 51;
                        break;
                    case "IE": // Ireland
                        code = 52;
                        break;
                    case "EG": // Egypt
                        code = 53;
                        break;
                    case "PK": // Pakistan
                        code = 54;
                        break;
                    default:
                        break;
                }
                // x is the day-one USD threshold for s_custom1_revenue, y is the USD threshold for
                // s_custom7_revenue, and x48 is the day-two multiple of the day-one sum. Several
                // codes share one case.
                switch (code) {
                    case 0:
                        x = 0.4;
                        y = 0.52;
                        x48 = 0.6;
                        break;
                    case 1:
                        x = 0.05;
                        y = 0.06;
                        x48 = 0.6;
                        break;
                    case 2:
                        x = 0.41;
                        y = 0.62;
                        x48 = 0.6;
                        break;
                    case 3:
                        x = 0.009;
                        y = 0.01;
                        x48 = 0.5;
                        break;
                    case 4:
                        x = 0.05;
                        y = 0.05;
                        x48 = 0.6;
                        break;
                    case 5:
                        x = 0.33;
                        y = 0.48;
                        x48 = 0.6;
                        break;
                    case 6:
                        x = 0.27;
                        y = 0.38;
                        x48 = 0.5;
                        break;
                    case 8:
                        x = 0.19;
                        y = 0.32;
                        x48 = 0.5;
                        break;
                    case 9:
                        x = 0.28;
                        y = 0.32;
                        x48 = 0.6;
                        break;
                    case 10:
                        x = 0.05;
                        y = 0.08;
                        x48 = 0.6;
                        break;
                    case 11:
                        x = 0.11;
                        y = 0.17;
                        x48 = 0.5;
                        break;
                    case 12:
                    // Codes 12 and 21 (ID and AR) share the same thresholds.
                    case 21:
                        x = 0.02;
                        y = 0.04;
                        x48 = 0.6;
                        break;
                    case 13:
                        x = 0.08;
                        y = 0.05;
                        x48 = 0.6;
                        break;
                    case 14:
                        x = 0.23;
                        y = 0.2;
                        x48 = 0.6;
                        break;
                    case 15:
                        x = 0.03;
                        y = 0.03;
                        x48 = 0.6;
                        break;
                    case 16:
                        x = 0.06;
                        y = 0.11;
                        x48 = 0.6;
                        break;
                    case 17:
                        x = 0.06;
                        y = 0.05;
                        x48 = 0.6;
                        break;
                    case 18:
                        x = 0.4;
                        y = 0.4;
                        x48 = 0.6;
                        break;
                    case 19:
                        x = 0.07;
                        y = 0.09;
                        x48 = 0.6;
                        break;
                    case 20:
                        x = 0.06;
                        y = 0.07;
                        x48 = 0.6;
                        break;
                    case 22:
                        x = 0.02;
                        y = 0.06;
                        x48 = 0.6;
                        break;
                    case 23:
                        x = 0.18;
                        y = 0.21;
                        x48 = 0.6;
                        break;
                    case 24:
                        x = 0.06;
                        y = 0.12;
                        x48 = 0.6;
                        break;
                    case 25:
                        x = 0.29;
                        y = 0.37;
                        x48 = 0.6;
                        break;
                    case 26:
                        x = 0.02;
                        y = 0.08;
                        x48 = 0.6;
                        break;
                    case 27:
                        x = 0.19;
                        y = 0.22;
                        x48 = 0.6;
                        break;
                    case 28:
                        x = 0.02;
                        y = 0.05;
                        x48 = 0.6;
                        break;
                    // 以下地区只上报s_custom7_revenue，x与x48取极大值
                    case 29:
                    case 34:
                    case 51:
                        x = 10000.0;
                        y = 0.12;
                        x48 = 10000.0;
                        break;
                    case 30:
                        x = 10000.0;
                        y = 0.26;
                        x48 = 10000.0;
                        break;
                    case 31:
                        x = 10000.0;
                        y = 0.06;
                        x48 = 10000.0;
                        break;
                    case 32:
                    case 37:
                    case 46:
                        x = 10000.0;
                        y = 0.1;
                        x48 = 10000.0;
                        break;
                    case 33:
                    case 42: //Serbia
                        x = 10000.0;
                        y = 0.05;
                        x48 = 10000.0;
                        break;
                    case 35:
                        x = 10000.0;
                        y = 0.18;
                        x48 = 10000.0;
                        break;
                    case 36:
                        x = 10000.0;
                        y = 0.08;
                        x48 = 10000.0;
                        break;
                    case 38:
                        x = 10000.0;
                        y = 0.3;
                        x48 = 10000.0;
                        break;
                    case 39:
                        x = 10000.0;
                        y = 0.31;
                        x48 = 10000.0;
                        break;
                    case 40:
                        x = 10000.0;
                        y = 0.2;
                        x48 = 10000.0;
                        break;
                    case 41:
                    case 47:
                        x = 10000.0;
                        y = 0.09;
                        x48 = 10000.0;
                        break;
                    case 43:
                        x = 10000.0;
                        y = 0.19;
                        x48 = 10000.0;
                        break;
                    case 44: //Bulgaria
                    case 48:
                        x = 10000.0;
                        y = 0.07;
                        x48 = 10000.0;
                        break;
                    case 45: //CH
                        x = 10000.0;
                        y = 0.39;
                        x48 = 10000.0;
                        break;
                    case 49:
                        x = 10000.0;
                        y = 0.11;
                        x48 = 10000.0;
                        break;
                    case 50:
                        x = 10000.0;
                        y = 0.28;
                        x48 = 10000.0;
                        break;
                    case 52:
                        x = 10000.0;
                        y = 0.24;
                        x48 = 10000.0;
                        break;
                    case 53:
                        x = 10000.0;
                        y = 0.03;
                        x48 = 10000.0;
                        break;
                    case 54:
                        x = 10000.0;
                        y = 0.04;
                        x48 = 10000.0;
                        break;
                    default:
                        // Reached for code -1 and for any code without a case of its own.
                        x = 0.0;
                        y = 0.0;
                        x48 = 0.0;
                        break;
                }

                Log.d(TAG, "info = -------当前countryCode--" + SDKManager.countryCode);
                // The zero thresholds from the default case make the method stop here, so those
                // countries add up nothing in either window.
                if (x == 0.0 || x48 == 0.0) {
                    return;
                }
                // Hours 0 to 23 go to uploadLess24, and hours 24 to 47 go to uploadLess48.
                if (currentHourSinceInstall < 24) {
                    uploadLess24(adInfo, x, y);
                } else {
                    // Regions with x48 = 10000 skip day two, so their day-two revenue is never
                    // added up.
                    if (x48 < 1000) {
                        uploadLess48(adInfo, x48);
                    }
                }
            } catch (Exception exception) {

            }
        }

        /**
         * The Google source gets the firebase event and every other source the appsflyer event,
         * each mirrored to thinking. The method then sets the in-memory guard and writes a saved
         * boolean under the same event name through the mmkv.
         */
        static void uploads_custom7_revenue() {

            if ("googleadwords_int".equals(App.mediaSoure)) {
                GlDataManager.firebase.eventTracking("s_custom7_revenue", null);
                thCustomRevenue("firebase", "s_custom7_revenue");
            } else {
                GlDataManager.appsflyer.eventTracking("s_custom7_revenue", null);
                thCustomRevenue("appsflyer", "s_custom7_revenue");
            }
            isSendedCustom7 = true;
            PrefsStore.getInstance().getMmkv().putBoolean("s_custom7_revenue", true);
        }

        /**
         * 上报双倍收益到af，并按各档位累计上报s_customXX_revenue
         *
         * @param adInfo
         */
        public static void upload_revenue(AdInfo adInfo) {
            // The doubled report runs first. The same revenue is then added to all four tier
            // accumulators independently, so one impression can complete several tiers at once.
            upload_s_ad_revenue_to_af3(adInfo);
            upload_s_customx_revenue(adInfo, "01", "s_custom01_revenue");
            upload_s_customx_revenue(adInfo, "05", "s_custom05_revenue");
            upload_s_customx_revenue(adInfo, "10", "s_custom10_revenue");
            upload_s_customx_revenue(adInfo, "16", "s_custom16_revenue");
        }

        /**
         * 安装8天内，向af上报当前广告收益
         *
         * @param adInfo
         */
        public static void upload_s_ad_revenue_to_af2(AdInfo adInfo) {
            try {
                int daysSinceFirstOpen = PrefsStore.getInstance().getDaysSinceFirstOpen();
                // The window is days since first open below 8, one day longer than in af3. The
                // value is this impression's revenue rounded HALF_UP to 5 decimals, not doubled.
                // upload_revenue calls af3, not this method.
                if (daysSinceFirstOpen < 8) {


                    double revenue = adInfo.revenue;
                    double usd = new BigDecimal(revenue).setScale(5, RoundingMode.HALF_UP).doubleValue();
                    Log.d(TAG, "关键行为 ：s_ad_revenue_to_af2当前收入=" + usd);
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    eventValue.put("af_revenue", usd);
                    eventValue.put("adType", adInfo.adType);
                    eventValue.put("af_currency", "USD");
                    GlDataManager.appsflyer.eventTracking("s_ad_revenue_to_af2", eventValue);

                }
            } catch (Exception exception) {

            }
        }

        /**
         * 安装7天内，向af上报双倍当前广告收益
         *
         * @param adInfo
         */
        public static void upload_s_ad_revenue_to_af3(AdInfo adInfo) {
            try {
                int daysSinceFirstOpen = PrefsStore.getInstance().getDaysSinceFirstOpen();
                // Example: 0.001234 rounds to 0.00123 and is sent as af_revenue 0.00246.
                if (daysSinceFirstOpen < 7) {
                    double revenue = adInfo.revenue;
                    double roundedUsd = new BigDecimal(revenue).setScale(5, RoundingMode.HALF_UP).doubleValue();
                    double usd = roundedUsd * 2;
                    Log.d(TAG, "关键行为 ：s_ad_revenue_to_af3当前收入=" + roundedUsd + "上报双倍收入" + usd);
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    eventValue.put("af_revenue", usd);
                    eventValue.put("adType", adInfo.adType);
                    eventValue.put("af_currency", "USD");
                    GlDataManager.appsflyer.eventTracking("s_ad_revenue_to_af3", eventValue);

                }
            } catch (Exception exception) {

            }
        }

        /**
         * 安装7天内累计广告收益，达到档位阈值（01→0.1、05→0.5、10→1.0、16→1.6美元）后
         * 向所有平台上报一次event_name并清零累计值
         *
         * @param adInfo
         */
        public static void upload_s_customx_revenue(AdInfo adInfo, String distribute_rate, String event_name) {
            try {
                int daysSinceFirstOpen = PrefsStore.getInstance().getDaysSinceFirstOpen();
                if (daysSinceFirstOpen < 7) {
                    double maxlimit = 0.0;
                    // An unknown rate keeps the 999.9 default, so its accumulator fires only once
                    // its 7-day sum reaches that amount.
                    switch (distribute_rate) {
                        case "01":
                            maxlimit = 0.1;
                            break;
                        case "05":
                            maxlimit = 0.5;
                            break;
                        case "10":
                            maxlimit = 1.0;
                            break;
                        case "16":
                            maxlimit = 1.6;
                            break;
                        default:
                            maxlimit = 999.9;
                            break;
                    }


                    // Each tier has its own key, so the same impression is added to every tier
                    // separately.
                    String key = "S_Customx_Revenue_Cache_" + distribute_rate;
                    double revenue = adInfo.revenue;
                    BigDecimal bigDecimal = new BigDecimal(revenue);
                    String cachedRevenue = PrefsStore.getInstance().getString2(key, "0.0");
                    BigDecimal cachedDecimal = new BigDecimal(cachedRevenue);
                    double add = bigDecimal.add(cachedDecimal).doubleValue();
                    Log.d(TAG, "upload_s_customx_revenue" + distribute_rate + "：当前revenue：" + revenue + "，存储revenue：" + add);

                    // Example for tier "01": a cached 0.08 plus 0.03 gives 0.11, which is at least
                    // 0.1. The 0.01 excess is dropped, so the next 0.1 USD starts from zero.
                    if (add >= maxlimit) {
                        Log.d(TAG, "upload_s_customx_revenue" + distribute_rate + "：重置0.0");
                        // The reset happens before uploadDataAllManager, so an exception thrown by
                        // a tracker there still leaves the accumulator cleared.
                        PrefsStore.getInstance().putString2(key, "0.0");
                        // uploadDataAllManager sends to appsflyer, firebase and thinking, unlike
                        // the TAICHI methods, which use firebase only.
                        uploadDataAllManager(event_name);

                    } else {
                        String s = String.valueOf(add);

                        Log.d(TAG, "upload_s_customx_revenue" + distribute_rate + "：总存储 ：" + s);

                        PrefsStore.getInstance().putString2(key, s);

                    }
                }
            } catch (Exception exception) {

            }
        }


    }


}
