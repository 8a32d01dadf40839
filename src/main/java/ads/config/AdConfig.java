/*
 * Turns the online ad configuration JSON into MAX mediation settings and, after each paid
 * impression, into new ad unit choices and targeting keywords. applyAbTestStrategy and
 * applyAbTestCode read the "abtest" value and branch on it. The strategy path refreshes banner
 * breakpoints, restores saved keywords, may pick MAX unit IDs by network type and Android API
 * level, and then passes the current IDs to disableSequentialCache. The code path stores the
 * eCPM-tiered AdMob unit lists. onAdRevenue and updateKeywords run per ad event, read those lists
 * and breakpoints, write SDKManager's keyword and ID fields and persist results in PrefsStore;
 * events seen before any config is applied use empty lists and the default breakpoints.
 */
package ads.config;

import android.os.Build;
import android.util.Log;

import com.unity3d.player.SDKManager;
import com.unity3d.player.UnityPlayerActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import mediation.max.MaxAdManager;

import state.AdDisplayState;

import adinfo.AdInfo;

import app.core.CountryUtil;
import app.core.PrefsStore;
import app.core.StringUtils;

public abstract class AdConfig {
    /**
     * Interstitial list in the threshold_unit#threshold_unit form read by reSetAdID, filled from
     * the "insert" config; while it is empty, onAdRevenue keeps the current interstitial unit.
     */
    static String admobInterAdUnits = "";
    /**
     * Rewarded counterpart of admobInterAdUnits, filled from the "reward" config.
     */
    static String admobRewardAdUnits = "";
    /**
     * Banner eCPM breakpoints. They must be ascending for the binary search. The 27 defaults give
     * banner keywords v1 to v27, and online config may replace them.
     */
    static double[] bannerIntervals = new double[]{0, 0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.9, 1, 1.1, 1.2, 1.3, 1.4, 1.5, 1.6, 1.7, 1.8, 1.9, 2, 2.5, 3, 3.5, 4, 4.5, 5};
    /**
     * Last "is_first" value read by getInterAndRewardAdUnitList; stays 0 when the config lacks
     * that key.
     */
    public static int admobDayFirst = 0;

    /**
     * When is_first is 0, restores the banner keyword that updateKeywords saved into
     * SDKManager.bannerKeyword and appends it to keywordsListWeb only if non-empty; any other
     * value, or no is_first key, leaves both untouched.
     */
    private static void handleBannerKeyword(JSONObject adResponse) {
        try {
            if (adResponse.has("is_first")) {
                int is_first = adResponse.getInt("is_first");
                if (is_first == 0) {
                    SDKManager.bannerKeyword = PrefsStore.getInstance().getString2("bannerKeyword", "");
                    if (StringUtils.isNotEmpty(SDKManager.bannerKeyword)) {
                        SDKManager.keywordsListWeb.add(SDKManager.bannerKeyword);
                    }
                    System.out.println("keywordsListWeb----" + SDKManager.keywordsListWeb.toString());
                }
            }
        } catch (JSONException e) {
            // The JSONException, for example a non-integer is_first, is caught here and the method
            // returns without rethrowing.
            Log.getStackTraceString(e);
        }
    }

    /**
     * Same steps as handleBannerKeyword, applied to the interstitial keyword saved under
     * "interKeyword".
     */
    private static void handleInterKeyword(JSONObject adResponse) {
        try {
            if (adResponse.has("is_first")) {
                int is_first = adResponse.getInt("is_first");
                if (is_first == 0) {
                    SDKManager.interKeyword = PrefsStore.getInstance().getString2("interKeyword", "");
                    if (StringUtils.isNotEmpty(SDKManager.interKeyword)) {
                        SDKManager.keywordsListWeb.add(SDKManager.interKeyword);
                    }
                    System.out.println("keywordsListWeb----" + SDKManager.keywordsListWeb.toString());
                }
            }
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }

    }

    /**
     * Reads is_first, then the insert and reward lists; the three keys share one try, so a
     * JSONException on an earlier key, such as a non-integer is_first, skips the later ones.
     */
    private static void getInterAndRewardAdUnitList(JSONObject adResponse) {
        try {
            if (adResponse.has("is_first")) {
                admobDayFirst = adResponse.getInt("is_first");
                System.out.println("test-by-bx0912---isAdmobDayFirst----" + admobDayFirst);
            }

            if (adResponse.has("insert")) {
                // On Android getString also turns a nested object into its JSON text, so both a
                // plain list string and an object wrapper reach the "adunit" check.
                admobInterAdUnits = adResponse.getString("insert");
                if (admobInterAdUnits.contains("adunit")) {
                    try {
                        // Unwraps a wrapper: the text {"adunit":"1.5_A#3_B"} leaves
                        // admobInterAdUnits as 1.5_A#3_B.
                        JSONObject interUnitsJson = new JSONObject(admobInterAdUnits);
                        if (interUnitsJson.has("adunit")) {
                            admobInterAdUnits = interUnitsJson.get("adunit").toString();
                        }
                    } catch (Exception e) {
                        // Text that merely contains "adunit" but is not valid JSON falls back to
                        // the raw string.
                        admobInterAdUnits = adResponse.getString("insert");
                    }
                }
                Log.i("TAG", "存入admobInterAdUnits：" + admobInterAdUnits);
                System.out.println("test-by-bx0912---admobInterAdUnits----" + admobInterAdUnits);
            }

            if (adResponse.has("reward")) {
                // Same unwrapping as for the insert list.
                admobRewardAdUnits = adResponse.getString("reward");
                if (admobRewardAdUnits.contains("adunit")) {
                    try {
                        JSONObject rewardUnitsJson = new JSONObject(admobRewardAdUnits);
                        if (rewardUnitsJson.has("adunit")) {
                            admobRewardAdUnits = rewardUnitsJson.get("adunit").toString();
                        }
                    } catch (Exception e) {
                        admobRewardAdUnits = adResponse.getString("reward");
                    }
                }

                System.out.println("test-by-bx0912---admobRewardAdUnits----" + admobRewardAdUnits);
            }

        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
    }

    /**
     * The three setup methods differ only in how many MAX IDs they join with commas for
     * disableSequentialCache: interstitial alone, then plus rewarded, then plus banner, as in
     * "I,R,B". The IDs are read at call time, so any getAdUnit update must come first.
     */
    public static void setupInterstitialUnits(UnityPlayerActivity activity) {
        MaxAdManager.getInstance().disableSequentialCache(activity, SDKManager.maxInterstitialId);
    }

    public static void setupRewardUnits(UnityPlayerActivity activity) {
        MaxAdManager.getInstance().disableSequentialCache(activity, SDKManager.maxInterstitialId + "," + SDKManager.maxRewardId);
    }

    public static void setupBannerUnits(UnityPlayerActivity activity) {
        MaxAdManager.getInstance().disableSequentialCache(activity, SDKManager.maxInterstitialId + "," + SDKManager.maxRewardId + "," + SDKManager.maxBannerId);
    }

    /**
     * On an ascending array, returns the index of the last element strictly below key, or -1 when
     * none is. With the default breakpoints, key 0.25 ends with high at 2 (the 0.2 slot), and key
     * 0.1 gives 0 because an equal element is not counted.
     */
    private static int binarySearch(double[] arr, double key) {
        int low = 0;
        int high = arr.length - 1;
        int middle = 0;
        while (low <= high) {
            // Computing the midpoint as an offset from low keeps the sum from overflowing int.
            middle = (high - low) / 2 + low;
            if (arr[middle] < key) {
                //比较中间元素值arr[middle]和key
                low = middle + 1;
            } else {
                high = middle - 1;
            }
        }
        return high;
    }

    /**
     * Gives 0 when key is at or below the first breakpoint, otherwise the binarySearch index.
     */
    private static int searchInterval(double[] arr, double key) {
        // i is -1 only when key is at or below arr[0], which with the defaults means an eCPM of 0
        // or less.
        int i = binarySearch(arr, key);
        if (i == -1) {
            return 0;
        } else {
            int j = binarySearch(arr, key + 1);
            if (j == -1) {
                return arr.length;
            } else {
                return i;
            }
        }
    }

    /**
     * Replaces the MAX interstitial and rewarded IDs with the entry named unitKey from the insert
     * and reward objects. Empty or unchanged IDs are ignored.
     */
    private static void getAdUnit(String unitKey, JSONObject adResponse) {
        // Both nodes must be JSON objects here; if insert is present but is not an object, the
        // JSONException also skips the reward step.
        try {
            if (adResponse.has("insert")) {
                JSONObject adConfigNode = adResponse.getJSONObject("insert");
                if (adConfigNode.has(unitKey)) {
                    String mAdUnitId = adConfigNode.getString(unitKey);
                    System.out.println("----getAdUnit------maxInterstitialId:" + SDKManager.maxInterstitialId + "  adUnit:" + mAdUnitId);
                    if (!SDKManager.maxInterstitialId.equals(mAdUnitId) && StringUtils.isNotEmpty(mAdUnitId)) {
                        SDKManager.maxInterstitialId = mAdUnitId;
                    }
                }
            }

            if (adResponse.has("reward")) {
                JSONObject adConfigNode = adResponse.getJSONObject("reward");
                if (adConfigNode.has(unitKey)) {
                    String mAdUnitId = adConfigNode.getString(unitKey);
                    System.out.println("----getAdUnit------maxRewardId:" + SDKManager.maxRewardId + "  adUnit:" + mAdUnitId);
                    if (!SDKManager.maxRewardId.equals(mAdUnitId) && StringUtils.isNotEmpty(mAdUnitId)) {
                        SDKManager.maxRewardId = mAdUnitId;
                    }
                }
            }
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
    }

    /**
     * 按ecpm从 "阈值_广告单元#阈值_广告单元" 格式的列表中选取第一个阈值大于ecpm的广告单元
     */
    public static String reSetAdID(String unitStrlist, double ecpm) {
        //拆分数据
        System.out.println("unitStrlist:" + unitStrlist);
        // Entries are checked in list order, and the first one whose threshold is strictly above
        // ecpm wins. With "1.5_A#3_B", an ecpm of 2.0 skips A and returns B, while 3.0 or more
        // returns the empty string. Entries without an underscore are skipped, and only the text
        // between the first and second underscore is returned.
        String unitID = "";
        try {
            String[] keylist = unitStrlist.split("#");
            for (String str : keylist) {
                if (str.contains("_")) {
                    String[] keyValue = str.split("_");
                    if (ecpm < Double.valueOf(keyValue[0])) {
                        System.out.println("keyValue[1]:" + keyValue[1]);
                        unitID = keyValue[1];
                        return unitID;
                    }
                }
            }

        } catch (Exception e) {
            // A non-numeric threshold or a null list ends up here, and the method returns the
            // empty string, which callers treat as no change.
            System.out.println("错误:" + e.getMessage() + ",case:" + e.getCause());
        }
        return unitID;
    }

    private static String getKeyword(AdInfo.AdType type, double ecpmValue) {
        String keyword = "";
        try {
            // Returns the empty string unless SDKManager.isADShow is set, the eCPM is non-zero and
            // platformType equals "max". Interstitials get the adsm10 prefix, and every other type
            // gets radsm10.
            if (SDKManager.isADShow && ecpmValue != 0 && (StringUtils.contentEquals("max", SDKManager.platformType))) {
                if (ecpmValue > 10) {
                    // Above 10 the tiers are 10 wide and capped at 11: 25.3 gives 25/10+1 = 3, so
                    // v3, and anything from 100 up gives v11.
                    int q = Math.min(((int) ecpmValue) / 10 + 1, 11);
                    if (AdInfo.AdType.interstitialAd.equals(type)) {
                        keyword = "adsm10:v" + q;
                    } else {
                        keyword = "radsm10:v" + q;
                    }
                } else {
                    // From 10 down the tiers are 2 wide and capped at 5: 3.7 gives 3/2+1 = 2, so
                    // vv2, and 8.0 up to 10 gives vv5.
                    int q = Math.min(((int) ecpmValue) / 2 + 1, 5);
                    if (AdInfo.AdType.interstitialAd.equals(type)) {
                        keyword = "adsm10:vv" + q;
                    } else {
                        keyword = "radsm10:vv" + q;
                    }
                }
            }
            return keyword;
        } catch (Exception e) {
            return "";
        }
    }

    private static String getBannerKeyword(double ecpmValue) {
        // Sorts the shared array in place on every call, so breakpoints written by
        // updateBannerIntervals need not arrive in order.
        Arrays.sort(bannerIntervals);
        int index = searchInterval(bannerIntervals, ecpmValue);
        // Shifts to 1-based keywords: an eCPM of 0.25 gives index 2, so badsm10:v3. With the 27
        // defaults, anything above 5 ends at v27.
        index += 1;
        System.out.println("bx0727banner 当前ecpm：" + ecpmValue + "  当前区间：badsm10:v" + index);
        return "badsm10:v" + index;
    }

    /**
     * Only interstitial and rewarded events are handled; any other type returns with no effect.
     */
    public static void onAdRevenue(AdInfo adInfo) {
        if (AdInfo.AdType.interstitialAd.equals(adInfo.adType)) {
            //插屏广告喔
            BigDecimal valueDecimal = new BigDecimal(adInfo.revenue * 1000).setScale(5, BigDecimal.ROUND_HALF_UP);
            // Revenue is per impression, so multiplying by 1000 gives eCPM. Revenue 0.0012345678
            // becomes 1.2345678 and is stored as "1.23457" after HALF_UP rounding to 5 places; the
            // unit choice below uses the unrounded value.
            PrefsStore.getInstance().getMmkv().putString("interLastEcpm", valueDecimal.toString());
            PrefsStore.getInstance().setInterPreEcpm(valueDecimal.toString());
            Log.i("TAG", "admobInterAdUnits:" + admobInterAdUnits);
            // Without a tiered list from applyAbTestCode the current unit stays. An empty
            // reSetAdID result, for example an eCPM above every threshold, also keeps it.
            if (StringUtils.isNotEmpty(admobInterAdUnits)) {
                Log.i("TAG", "去比价:" + "ecpm:" + adInfo.revenue * 1000);
                String reSetInterAdID = reSetAdID(admobInterAdUnits, adInfo.revenue * 1000);//ecpm转精度
                Log.i("TAG", "比价结果:" + reSetInterAdID);
                if (!StringUtils.isEmpty(reSetInterAdID)) {
                    Log.i("TAG", "reSetInterAdID：" + reSetInterAdID);
                    System.out.println("test-by-bx0912---reSetInterAdID----" + reSetInterAdID);
                    MaxAdManager.getInstance().setInterstitialUnitId(reSetInterAdID);
                    PrefsStore.getInstance().getMmkv().putString("inter_admob_adunit", reSetInterAdID);
                }
            }
        } else if (AdInfo.AdType.rewardAd.equals(adInfo.adType)) {
            //激励广告
            BigDecimal valueDecimal = new BigDecimal(adInfo.revenue * 1000).setScale(5, BigDecimal.ROUND_HALF_UP);
            // Mirrors the interstitial branch with the rewarded preference keys and unit setter.
            PrefsStore.getInstance().getMmkv().putString("rewardedLastEcpm", valueDecimal.toString());
            PrefsStore.getInstance().setRewardPreEcpm(valueDecimal.toString());
            if (StringUtils.isNotEmpty(admobRewardAdUnits)) {
                String reSetRewardAdID = reSetAdID(admobRewardAdUnits, adInfo.revenue * 1000);//ecpm转精度
                if (!StringUtils.isEmpty(reSetRewardAdID)) {
                    System.out.println("test-by-bx0912---reSetRewardAdID----" + reSetRewardAdID);
                    MaxAdManager.getInstance().setRewardUnitId(reSetRewardAdID);
                    PrefsStore.getInstance().getMmkv().putString("rewarded_admob_adunit", reSetRewardAdID);
                }
            }
        }
    }

    /**
     * Rebuilds the MAX keyword list only when the banner keyword or the interstitial keyword
     * actually changes; all other paths return before setKeywords.
     */
    public static void updateKeywords(UnityPlayerActivity activity, AdInfo adInfo) {
        String keyword = "";
        if (AdInfo.AdType.bannerAd.equals(adInfo.adType)) {
            keyword = getBannerKeyword(adInfo.revenue * 1000);//ecpm转精度
            if (!StringUtils.isNotEmpty(keyword) || StringUtils.contentEquals(keyword, SDKManager.bannerKeyword)) {
                return;
            }
            SDKManager.bannerKeyword = keyword;
            PrefsStore.getInstance().putString2("bannerKeyword", SDKManager.bannerKeyword);
        } else {
            keyword = getKeyword(adInfo.adType, adInfo.revenue * 1000);//ecpm转精度
            System.out.println("newKeyword--------" + keyword + "-----" + adInfo.adType + "---" + adInfo.revenue * 1000);
            if (!StringUtils.isNotEmpty(keyword)) {
                return;
            }
            // Rewarded events land in the else and return, so their radsm10 keyword is computed
            // but never stored or sent.
            if (AdInfo.AdType.interstitialAd.equals(adInfo.adType) && !StringUtils.contentEquals(keyword, SDKManager.interKeyword)) {
                SDKManager.interKeyword = keyword;
                PrefsStore.getInstance().putString2("interKeyword", SDKManager.interKeyword);
            } else {
                return;
            }
        }
        // Cloning leaves SDKManager.keywordsList unchanged, so each rebuild starts from the base
        // list and adds at most one banner and one interstitial keyword.
        ArrayList<String> keywordsList = (ArrayList<String>) SDKManager.keywordsList.clone();//初始化的值
        if (StringUtils.isNotEmpty(SDKManager.bannerKeyword)) {
            keywordsList.add(SDKManager.bannerKeyword);//banner关键词
        }
        if (StringUtils.isNotEmpty(SDKManager.interKeyword)) {
            keywordsList.add(SDKManager.interKeyword);//插屏关键词
        }
        MaxAdManager.getInstance().setKeywords(activity, keywordsList);
        System.out.println("reset keywords--------" + keywordsList);
    }

    /**
     * Stores the abtest value, then loads the tiered unit lists for every value; bx3402 also
     * switches AdDisplayState off. A missing abtest key throws before anything is stored and is
     * caught below, while an empty value is not persisted but still takes the default branch.
     */
    public static void applyAbTestCode(UnityPlayerActivity activity, JSONObject jsonResponse) {
        try {
            SDKManager.abtest = jsonResponse.getString("abtest");
            if (StringUtils.isNotEmpty(SDKManager.abtest)) {
                PrefsStore.getInstance().setAbTestValue(SDKManager.abtest);
            }
            switch (SDKManager.abtest) {
                case "bx0912":
                case "bx3202":
                case "bx3702":
                case "bx4202":
                case "bx4402":
                case "bx4603":
                case "bx4604":
                    getInterAndRewardAdUnitList(jsonResponse);
                    break;
                case "bx3402":
                    getInterAndRewardAdUnitList(jsonResponse);
                    AdDisplayState.getInstance().setEnabled(false);
                    break;
                default:
                    getInterAndRewardAdUnitList(jsonResponse);
                    break;
            }
            System.out.println("test-by------abtest--" + SDKManager.abtest);
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
    }

    // 根据网络类型和系统版本设置缓存层级
    private static void applyPartNetworkSettings(UnityPlayerActivity activity, JSONObject jsonResponse) {
        // Three tiers. WIFI, 5G, or 4G on API 28 and above turn triple caching on with config 1.
        // 4G below API 28, or 3G/2G on exactly API 30, take config 2 and the adunit1 IDs.
        // Everything else, such as 3G on API 29 or an unrecognised type, takes config 3 and the
        // adunit2 IDs; type matches are exact and case-sensitive.
        String NetType = CountryUtil.getNetworkType(activity);
        int osVer = Build.VERSION.SDK_INT;
        System.out.println("networkType:" + NetType + " apiLevel:" + osVer);
        if ("WIFI".equals(NetType) || "5G".equals(NetType) || ("4G".equals(NetType) && osVer >= 28)) {
            MaxAdManager.getInstance().setTripleCacheEnabled(true);
            DeviceHelper.setConfig(1);
            DeviceHelper.setAbFlagOne(true);
        } else if (("4G".equals(NetType) && osVer < 28) || (("3G".equals(NetType) || "2G".equals(NetType)) && osVer == 30)) {
            DeviceHelper.setConfig(2);
            DeviceHelper.setAbFlagFour(true);
            getAdUnit("adunit1", jsonResponse);
        } else {
            DeviceHelper.setConfig(3);
            DeviceHelper.setAbFlagFour(true);
            getAdUnit("adunit2", jsonResponse);
        }
    }

    // 根据网络类型和系统版本设置缓存层级
    private static void applyRowNetworkSettings(UnityPlayerActivity activity, JSONObject jsonResponse) {
        // Unlike the part variant, only WIFI reaches tier 1, and 4G or 5G on any API level take
        // tier 2 with adunit1; 3G/2G still need exactly API 30 for tier 2.
        String NetType = CountryUtil.getNetworkType(activity);
        int osVer = Build.VERSION.SDK_INT;
        System.out.println("networkType:" + NetType + " apiLevel:" + osVer);
        if ("WIFI".equals(NetType)) {
            MaxAdManager.getInstance().setTripleCacheEnabled(true);
            DeviceHelper.setConfig(1);
            DeviceHelper.setAbFlagOne(true);
        } else if ("4G".equals(NetType) || "5G".equals(NetType)
                || (("3G".equals(NetType) || "2G".equals(NetType)) && osVer == 30)) {
            DeviceHelper.setConfig(2);
            DeviceHelper.setAbFlagFour(true);
            getAdUnit("adunit1", jsonResponse);
        } else {
            DeviceHelper.setConfig(3);
            DeviceHelper.setAbFlagFour(true);
            getAdUnit("adunit2", jsonResponse);
        }
    }

    // 根据网络类型设置广告标记
    private static void applyNetworkSettings(UnityPlayerActivity activity, JSONObject jsonResponse) {
        String NetType = CountryUtil.getNetworkType(activity);
        System.out.println("networkType:" + NetType);
        // Switching on a String throws NullPointerException if getNetworkType returns null, and
        // applyAbTestStrategy catches only JSONException. This method sets no config level, and
        // unlisted types fall to the default, which picks the adunit1 IDs.
        switch (NetType) {
            case "3G":
            case "4G":
                DeviceHelper.setAbFlagThree(true);
                MaxAdManager.getInstance().setTripleCacheEnabled(true);
                break;
            case "5G":
            case "WIFI":
                DeviceHelper.setAbFlagOne(true);
                DeviceHelper.setAbFlagTwo(true);
                MaxAdManager.getInstance().setTripleCacheEnabled(true);
                break;
            default:
                DeviceHelper.setAbFlagFour(true);
                DeviceHelper.setAbFlagFive(true);
                getAdUnit("adunit1", jsonResponse);
                break;
        }
    }

    private static void applyNetworkApiSettings(UnityPlayerActivity activity, JSONObject jsonResponse) {
        String NetType = CountryUtil.getNetworkType(activity);
        int osVer = Build.VERSION.SDK_INT;
        System.out.println("networkType:" + NetType + " apiLevel:" + osVer);
        // 5G is split by API level: 29 to 32 is tier 1, above 32 is tier 2, and below 29 falls to
        // tier 3 with adunit2. 4G needs API 29 or higher for tier 2, and 3G reaches it only on API
        // 30.
        if ("WIFI".equals(NetType) || ("5G".equals(NetType) && osVer >= 29 && osVer <= 32)) {
            MaxAdManager.getInstance().setTripleCacheEnabled(true);
            DeviceHelper.setConfig(1);
            DeviceHelper.setAbFlagOne(true);
            DeviceHelper.setAbFlagTwo(true);
        } else if (("3G".equals(NetType) && osVer == 30) || ("4G".equals(NetType) && osVer >= 29) || ("5G".equals(NetType) && osVer > 32)) {
            DeviceHelper.setConfig(2);
            DeviceHelper.setAbFlagFour(true);
            DeviceHelper.setAbFlagFive(true);
            getAdUnit("adunit1", jsonResponse);
        } else {
            DeviceHelper.setConfig(3);
            DeviceHelper.setAbFlagFour(true);
            DeviceHelper.setAbFlagFive(true);
            getAdUnit("adunit2", jsonResponse);
        }
    }

    private static void applyApiSettings(UnityPlayerActivity activity, JSONObject jsonResponse) {
        int osVer = Build.VERSION.SDK_INT;
        System.out.println(" apiLevel:" + osVer);
        // Ignores the network: API 33 and above is tier 1, 29 to 32 is tier 2 with adunit1, and
        // below 29 is tier 3 with adunit2.
        if (osVer >= 33) {
            MaxAdManager.getInstance().setTripleCacheEnabled(true);
            DeviceHelper.setConfig(1);
            DeviceHelper.setAbFlagOne(true);
            DeviceHelper.setAbFlagTwo(true);
        } else if (osVer >= 29) {
            DeviceHelper.setConfig(2);
            DeviceHelper.setAbFlagFour(true);
            DeviceHelper.setAbFlagFive(true);
            getAdUnit("adunit1", jsonResponse);
        } else {
            DeviceHelper.setConfig(3);
            DeviceHelper.setAbFlagFour(true);
            DeviceHelper.setAbFlagFive(true);
            getAdUnit("adunit2", jsonResponse);
        }
    }

    // 用在线配置的banner区间覆盖默认区间
    private static void updateBannerIntervals(JSONObject jsonResponse) {
        try {
            // A "banner" object without a bannerInterval array throws and is caught, and an empty
            // array keeps the current breakpoints. A non-numeric entry throws mid-loop after the
            // resize, leaving new values before it and old ones after.
            if (jsonResponse.has("banner")) {
                JSONArray intervals = jsonResponse.getJSONObject("banner").getJSONArray("bannerInterval");
                if (intervals.length() > 0) {
                    // The array takes the online list's length, so no old value is left in the
                    // tail for the sort in getBannerKeyword to mix in.
                    if (intervals.length() != bannerIntervals.length) {
                        bannerIntervals = Arrays.copyOf(bannerIntervals, intervals.length());
                    }
                    for (int i = 0; i < intervals.length(); i++) {
                        bannerIntervals[i] = intervals.getDouble(i);
                    }
                }
                System.out.println("--interval----------" + intervals);
            }
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
    }

    /**
     * Banner breakpoints are refreshed before the switch, so banner keywords computed by later
     * revenue events use them.
     */
    public static void applyAbTestStrategy(UnityPlayerActivity activity, JSONObject jsonResponse) {
        try {
            SDKManager.abtest = jsonResponse.getString("abtest");
            if (StringUtils.isNotEmpty(SDKManager.abtest)) {
                PrefsStore.getInstance().setAbTestValue(SDKManager.abtest);
            }
            updateBannerIntervals(jsonResponse);
            switch (SDKManager.abtest) {
                case "bx1902":
                case "bx1903":
                case "bx2203":
                    handleBannerKeyword(jsonResponse);
                    setupRewardUnits(activity);
                    break;
                case "bx2204":
                case "bx2702":
                case "bx2703":
                    handleBannerKeyword(jsonResponse);
                    setupRewardUnits(activity);
                    MaxAdManager.getInstance().setTripleCacheEnabled(true);
                    break;
                case "bx2704-1":
                    handleInterKeyword(jsonResponse);
                    setupRewardUnits(activity);
                    MaxAdManager.getInstance().setTripleCacheEnabled(true);
                    break;
                case "bx2704-2":
                    setupRewardUnits(activity);
                    MaxAdManager.getInstance().setTripleCacheEnabled(true);
                    break;
                case "bx2902":
                    setupBannerUnits(activity);
                    MaxAdManager.getInstance().setTripleCacheEnabled(true);
                    break;
                case "bx2903":
                    setupBannerUnits(activity);
                    MaxAdManager.getInstance().setDualBannerActive(true);
                    MaxAdManager.getInstance().setTripleCacheEnabled(true);
                    break;
                case "bx2904":
                    // bx2904 has no break and falls into the next group. handleBannerKeyword and
                    // setupRewardUnits therefore run twice, handleInterKeyword and triple caching
                    // are added, and with is_first 0 the banner keyword is appended to
                    // keywordsListWeb a second time.
                    applyNetworkSettings(activity, jsonResponse);
                    handleBannerKeyword(jsonResponse);
                    setupRewardUnits(activity);
                    // 继续执行下面一组的配置
                case "bx1130":
                case "bx1602":
                case "bx1604":
                case "bx1702":
                case "bx2202":
                    handleBannerKeyword(jsonResponse);
                    handleInterKeyword(jsonResponse);
                    setupRewardUnits(activity);
                    MaxAdManager.getInstance().setTripleCacheEnabled(true);
                    break;
                case "bx3102":
                    // The API/network method runs before setupBannerUnits, so any IDs it picks
                    // through getAdUnit are the ones passed to disableSequentialCache.
                    applyNetworkApiSettings(activity, jsonResponse);
                    setupBannerUnits(activity);
                    MaxAdManager.getInstance().setDualBannerActive(true);
                    break;
                case "bx3103":
                    applyApiSettings(activity, jsonResponse);
                    handleBannerKeyword(jsonResponse);
                    setupRewardUnits(activity);
                    break;
                case "bx3302part":
                    applyPartNetworkSettings(activity, jsonResponse);
                    handleBannerKeyword(jsonResponse);
                    setupRewardUnits(activity);
                    break;
                case "bx3302row":
                    applyRowNetworkSettings(activity, jsonResponse);
                    handleBannerKeyword(jsonResponse);
                    setupRewardUnits(activity);
                    break;
                case "bx3303part":
                    applyPartNetworkSettings(activity, jsonResponse);
                    handleBannerKeyword(jsonResponse);
                    // The bx3303 variants pass only the interstitial ID, whereas the bx3302 ones
                    // pass the interstitial and rewarded IDs.
                    setupInterstitialUnits(activity);
                    break;
                case "bx3303row":
                    applyRowNetworkSettings(activity, jsonResponse);
                    handleBannerKeyword(jsonResponse);
                    setupInterstitialUnits(activity);
                    break;
                default:
                    // Unlisted values, including an empty abtest, restore both saved keywords and
                    // pass the interstitial and rewarded IDs.
                    handleBannerKeyword(jsonResponse);
                    handleInterKeyword(jsonResponse);
                    setupRewardUnits(activity);
                    break;
            }
            System.out.println("test-by------abtest--" + SDKManager.abtest);
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
    }


}
