/*
 * Sorts the device into a performance tier at startup and switches off ad display and SDK start-up
 * flags held as static fields on SDKManager and App; this class only ever sets those flags to
 * false. initDeviceRules runs the steps in order: it clears SDKManager.keywordsList, loads total
 * memory (cached in PrefsStore), labels the tier and adds device keywords through
 * applyDeviceRules, then runs applyMemoryPolicy, which checks current free memory, CPU cores and
 * ANR count. The remaining predicates answer group questions by comparing SDKManager.abtest with
 * fixed codes. Some of them also require a particular config value or one of five boolean flags
 * that callers set.
 */
package ads.config;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.zaldetec.juggle.datareport.core.api.GlDataManager;
import com.unity3d.player.App;
import com.unity3d.player.OptHelper;
import com.unity3d.player.SDKManager;

import java.io.File;
import java.io.FileFilter;

import app.core.EventParams;
import app.core.PrefsStore;

import static app.core.StringUtils.contentEquals;

public abstract class DeviceHelper
{

    public static final String deviceModel = Build.MODEL;
    /**
     * Read once when the class loads, and compared against API levels 24 and 27 in the tier rules.
     */
    private static final int sdkVersion = Build.VERSION.SDK_INT;


    private static final FileFilter cpuDirFilter = DeviceHelper::isCpuDirectory;
    /**
     * Set by initDeviceRules and read by getTotalMemory; it stays 0 until initDeviceRules runs.
     */
    public static double totalMemoryGb = 0;

    /**
     * Cache for getCpuCount, where 0 means the cores have not been counted yet.
     */
    private static int cpuCoreCount = 0;
    /**
     * The five flags start false and change only through their setters; within this class
     * abFlagTwo has no getter and is read directly.
     */
    private static boolean abFlagOne = false;
    private static boolean abFlagTwo = false;
    private static boolean abFlagThree = false;
    private static boolean abFlagFour = false;
    private static boolean abFlagFive = false;
    /**
     * The predicates compare this with 2 and 3, so any other value leaves every config-dependent
     * code unmatched.
     */
    private static int config = 0;

    /**
     * Entry point: loads the total memory and applies the device and memory rules.
     */
    public static void initDeviceRules(Context context)
    {
        {
            // Clearing first means a repeated call starts from an empty list instead of adding a
            // second set of device keywords.
            SDKManager.keywordsList.clear();

            totalMemoryGb = loadTotalMemGb(context);

            // The tier rules run before the memory policy, and because both only switch flags off,
            // the later step can add restrictions but cannot lift one set here.
            applyDeviceRules(totalMemoryGb);
            applyMemoryPolicy(context);

        }

    }

    /**
     * Assigns the device tier from total memory, OS version and device checks.
     */
    private static void applyDeviceRules(double totalMemGb)
    {
        try {
            // The pair of tests puts 1.2 GB itself into this tier, which sets a label but, unlike
            // the other tiers, adds no keyword.
            if (totalMemGb < 1.2 || totalMemGb == 1.2) {
                SDKManager.s_optimize_userwaynum = "lowram";
                SDKManager.isADShow = false;
                App.isInitFireBase = false;
                App.isInitAppsFlyer = false;
                SDKManager.isBannerShow = false;

            }
            else {
                //设备操作系统判断
                if (sdkVersion < 24) {
                    SDKManager.keywordsList.add("device:lowos6");
                    SDKManager.s_optimize_userwaynum = "lowos6";
                    SDKManager.isADShow = false;
                    App.isInitFireBase = false;
                    App.isInitAppsFlyer = false;
                    SDKManager.isBannerShow = false;

                }
                //设备兼容判断
                else if (OptHelper.getInstance().isLine8Device()) {
                    SDKManager.isADShow = false;
                    App.isInitFireBase = false;
                    App.isInitAppsFlyer = false;
                    SDKManager.isBannerShow = false;
                    SDKManager.s_optimize_userwaynum = "line8";

                }
                else if (OptHelper.getInstance().isPandoraDevice()) {
                    SDKManager.isBannerShow = false;
                    SDKManager.isRewardShow = false;
                    SDKManager.s_optimize_userwaynum = "pandora";

                }
                else if (OptHelper.getInstance().isLowLessOrLowMoreDevice()) {
                    SDKManager.keywordsList.add("device:lowless");
                    SDKManager.s_optimize_userwaynum = "lowless";
                    SDKManager.isBannerShow = false;

                }
                else {
                    // Covers about 1.3 to 2.2 GB after rounding. For example, 2.0 GB on API 26
                    // adds both "device:ram1_2" and "device:ram1_2_lowos8" and ends with the label
                    // ram1_2_lowos8.
                    if (totalMemGb < 2.2 || totalMemGb == 2.2) {
                        SDKManager.keywordsList.add("device:ram1_2");
                        SDKManager.s_optimize_userwaynum = "ram1_2";
                        if (sdkVersion < 27) {
                            SDKManager.keywordsList.add("device:ram1_2_lowos8");
                            SDKManager.s_optimize_userwaynum = "ram1_2_lowos8";
                            SDKManager.isBannerShow = false;
                        }
                    }
                    else if (totalMemGb < 3.2 || totalMemGb == 3.2) {
                        // Only exactly one recorded ANR marks this band; with any other count no
                        // keyword is added and s_optimize_userwaynum keeps whatever value it
                        // already held.
                        int anrTimes = OptHelper.getInstance().getAnrTimes();
                        if (anrTimes == 1) {
                            SDKManager.keywordsList.add("device:lowram2_3_a1");
                            SDKManager.s_optimize_userwaynum = "lowram2_3_a1";

                            SDKManager.isBannerShow = false;
                            SDKManager.isRewardShow = false;

                        }
                    }
                    else {
                        // Reached above 3.2 GB, for example at 4.0, when no special device check
                        // matched.
                        SDKManager.keywordsList.add("device:normal");
                        SDKManager.s_optimize_userwaynum = "normal";
                    }
                }

            }
        }
        catch (Throwable throwable) {
            SDKManager.keywordsList.add("device:unset");
            SDKManager.s_optimize_userwaynum = "unset";

            GlDataManager.thinking.eventTracking("s_app_listener_catch", new EventParams().put("s_stage", "check_opt_error").put("s_catch_msg", throwable.getMessage()).put("s_catch_code", "2290").build());

        }
    }


    /**
     * Public so it can be run again on its own; it reads free memory fresh each time instead of
     * using the cached total.
     */
    public static void applyMemoryPolicy(Context context)
    {

        // If OptHelper throws, the count stays 0 and none of the ANR rules below fire.
        int anrTimes = 0;
        try {
            anrTimes = OptHelper.getInstance().getAnrTimes();
        }
        catch (Exception ignored) {
        }

        double availValue = getAvailMemGb(context); //获取可用内存，单位G

        // Free memory is already rounded to tenths, so this means 0.2 GB or less: 0.24 GB rounds
        // to 0.2 and matches, while 0.26 rounds to 0.3 and falls through to the next check.
        if (availValue < 0.3) {
            SDKManager.isADShow = false;
            App.isInitFireBase = false;
            SDKManager.running_status = "runram_300";
        }
        else if (availValue < 0.4 && getCpuCount() < 5) {
            SDKManager.isADShow = false;
            App.isInitFireBase = false;
            SDKManager.running_status = "runram_400_cpu4";
        }
        else {
            // The ANR limits apply only when memory passed the checks above. Five or more ANRs
            // switch off ads and both SDK inits, two to four switch off only the banner, and a
            // single ANR is left to applyDeviceRules.
            if (anrTimes > 4) {
                SDKManager.running_status = "runanr_more_5";
                SDKManager.isADShow = false;
                App.isInitFireBase = false;
                App.isInitAppsFlyer = false;
            }
            else if (anrTimes > 1) {
                SDKManager.running_status = "runanr_more_2";
                SDKManager.isBannerShow = false;
            }
        }

    }


    /**
     * Accepts "cpu" followed only by digits, such as "cpu0" or "cpu12"; "cpufreq" fails at 'f',
     * and a bare "cpu" passes because the loop never runs.
     */
    private static boolean isCpuDirectory(File pathname)
    {
        String name = pathname.getName();
        if (!name.startsWith("cpu")) {
            return false;
        }
        for (int i = 3; i < name.length(); i++) {
            if (name.charAt(i) < '0' || name.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    public static int getCpuCount()
    {
        // A result of 0 (no matching entries) is not cached, so the directory is scanned again on
        // the next call.
        if (cpuCoreCount > 0) {
            return cpuCoreCount;
        }
        try {
            // listFiles returns null when the directory cannot be read, and the
            // NullPointerException catch turns that into a count of 1.
            cpuCoreCount = new File("/sys/devices/system/cpu/").listFiles(cpuDirFilter).length;
        }
        catch (SecurityException | NullPointerException e) {
            cpuCoreCount = 1;
        }
        return cpuCoreCount;
    }

    public static int getConfig()
    {
        return config;
    }

    public static void setConfig(int config)
    {
        DeviceHelper.config = config;
    }

    /**
     * Rounds to one decimal place.
     */
    private static double roundToTenth(double value)
    {
        // For example, 1.86 becomes 18.6, rounds to 19 and comes back as 1.9; halves round up, so
        // 0.25 gives 0.3.
        return Math.round(value * 10.0) / 10.0;
    }

    static double getAvailMemGb(Context context)
    {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        // Divides bytes by 2^30, so 3221225472 available bytes gives 3.0.
        return roundToTenth(mi.availMem / (double) (1024 * 1024 * 1024));
    }


    /**
     * 获取设备总内存，单位G
     */
    static double getTotalMemGb(Context context)
    {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        // Applies the same conversion and rounding as getAvailMemGb, but to MemoryInfo.totalMem.
        return roundToTenth(mi.totalMem / (double) (1024 * 1024 * 1024));
    }

    private static double loadTotalMemGb(Context context)
    {
        {
            // memGb starts at 0, so a missing key (read back as the default 0) or any non-positive
            // stored value counts as absent and leads to a fresh measurement.
            double memGb = 0;
            double total_mem_G = PrefsStore.getInstance().getMmkv().getFloat("total_mem_G", 0);
            if (total_mem_G > memGb) {
                // The float read back widens to a value just past the tenth (1.2f gives
                // 1.2000000476837158), so it is rounded again for the inclusive tier checks.
                memGb = roundToTenth(total_mem_G);
            }
            else {
                memGb = getTotalMemGb(context); //获取总内存，单位G

                memGb = roundToTenth(memGb);

                // 60*60*24*30 is 2,592,000, the number of seconds in 30 days, and it is passed
                // along with the stored value.
                int sec_30days = 60 * 60 * 24 * 30;

                PrefsStore.getInstance().getMmkv().putFloat("total_mem_G", (float) memGb, sec_30days);
            }

            return memGb;

        }
    }


    public static boolean isLoadMoreOnFail()
    {
        // True when abtest is one of these 17 listed codes.
        return contentEquals(SDKManager.abtest, "bx1204") || contentEquals(SDKManager.abtest, "bx1602") || contentEquals(SDKManager.abtest, "bx1702") || contentEquals(SDKManager.abtest, "bx1902") || contentEquals(SDKManager.abtest, "bx1903") || contentEquals(SDKManager.abtest, "bx2002") || contentEquals(SDKManager.abtest, "bx2003") || contentEquals(SDKManager.abtest, "bx2203") || contentEquals(SDKManager.abtest, "bx2204") ||
               contentEquals(SDKManager.abtest, "bx2702") || contentEquals(SDKManager.abtest, "bx2703") || contentEquals(SDKManager.abtest, "bx2704-1") || contentEquals(SDKManager.abtest, "bx2704-2") || contentEquals(SDKManager.abtest, "bx2904") || contentEquals(SDKManager.abtest, "bx3103") || contentEquals(SDKManager.abtest, "bx3302part") ||
                contentEquals(SDKManager.abtest, "bx3302row");
    }

    public static boolean isInterFloor()
    {

        // For bx1903, bx2003, bx2103 and bx2203 any config matches, while the six bx31xx/bx33xx
        // codes need config 2. isInterFloorAlt needs config 3 for the same six codes and lists
        // none of the other four, so the two are never both true.
        return contentEquals(SDKManager.abtest, "bx1903") || contentEquals(SDKManager.abtest, "bx2003") || contentEquals(SDKManager.abtest, "bx2103") || contentEquals(SDKManager.abtest, "bx2203") || (contentEquals(SDKManager.abtest, "bx3102") && getConfig() == 2) || (contentEquals(SDKManager.abtest, "bx3103") && getConfig() == 2) ||
                         (contentEquals(SDKManager.abtest, "bx3302part") && getConfig() == 2) ||
                         (contentEquals(SDKManager.abtest, "bx3302row") && getConfig() == 2)
                ||

                (contentEquals(SDKManager.abtest, "bx3303part") && getConfig() == 2)
                ||
                (contentEquals(SDKManager.abtest, "bx3303row") && getConfig() == 2)
                ;
    }

    public static boolean isReportInitResult()
    {
        // Holds only bx1902 and bx2002, and both codes also appear in isLoadMoreOnFail and
        // isLoadMoreAtOnce.
        return contentEquals(SDKManager.abtest, "bx1902") || contentEquals(SDKManager.abtest, "bx2002");
    }

    public static boolean isDisableRetryInter()
    {
        // The bx3303 pair here and the bx3302 pair in isDisableRetryInterAndReward share no code,
        // so a group matches at most one of the two.
        return contentEquals(SDKManager.abtest, "bx3303part") || contentEquals(SDKManager.abtest, "bx3303row");
    }

    public static boolean isDisableRetryInterAndReward()
    {
        return contentEquals(SDKManager.abtest, "bx3302part") || contentEquals(SDKManager.abtest, "bx3302row");
    }

    public static boolean isBannerFloor()
    {
        return contentEquals(SDKManager.abtest, "bx2902") || contentEquals(SDKManager.abtest, "bx2903") || contentEquals(SDKManager.abtest, "bx3102");
    }

    /**
     * Lists the same three codes as isBannerFloor. The two lists are separate, so editing one
     * does not change the other.
     */
    public static boolean isRewardFloor()
    {
        return contentEquals(SDKManager.abtest, "bx2902") || contentEquals(SDKManager.abtest, "bx2903") || contentEquals(SDKManager.abtest, "bx3102");
    }


    public static boolean isParallelInsertLoad()
    {
        // Also true when abFlagOne or abFlagThree is set, whatever abtest holds.
        return contentEquals(SDKManager.abtest, "bx2702") || contentEquals(SDKManager.abtest, "bx2902") || contentEquals(SDKManager.abtest, "bx2903") || isAbFlagOne() || isAbFlagThree();
    }

    public static boolean isFirstInterFloor()
    {
        // Unlike in isInterFloor, bx3302part and bx3302row match here at any config, while bx3102
        // and bx3103 still need config 2; abFlagTwo or abFlagThree alone is also enough.
        return contentEquals(SDKManager.abtest, "bx2702") ||
                        contentEquals(SDKManager.abtest, "bx2902") ||
                        contentEquals(SDKManager.abtest, "bx2903") ||
                        (contentEquals(SDKManager.abtest, "bx3102") && getConfig() == 2) || (contentEquals(SDKManager.abtest, "bx3103") && getConfig() == 2) ||

                        contentEquals(SDKManager.abtest, "bx3302part")
                        ||
                        contentEquals(SDKManager.abtest, "bx3302row")
                        || abFlagTwo
                        || isAbFlagThree();
    }


    public static boolean isBiddingFirstReward()
    {
        // abFlagTwo is read directly here, and isBiddingFirstInsert returns this same result.
        return contentEquals(SDKManager.abtest, "bx2703") || abFlagTwo;
    }

    public static boolean isParallelRewardLoad()
    {
        return contentEquals(SDKManager.abtest, "bx2702") || contentEquals(SDKManager.abtest, "bx2902") || contentEquals(SDKManager.abtest, "bx2903") || isAbFlagThree();
    }

    public static boolean isLoadMoreAtOnce()
    {
        // Besides the 13 codes listed, abFlagThree or abFlagFive also turns this on.
        return contentEquals(SDKManager.abtest, "bx1702") || contentEquals(SDKManager.abtest, "bx1902") || contentEquals(SDKManager.abtest, "bx1903") || contentEquals(SDKManager.abtest, "bx2002") || contentEquals(SDKManager.abtest, "bx2003") || contentEquals(SDKManager.abtest, "bx2202") || contentEquals(SDKManager.abtest, "bx2203") ||
               contentEquals(SDKManager.abtest, "bx2204") || contentEquals(SDKManager.abtest, "bx2702") || contentEquals(SDKManager.abtest, "bx2704-1") || contentEquals(SDKManager.abtest, "bx2704-2") || contentEquals(SDKManager.abtest, "bx2902") || contentEquals(SDKManager.abtest, "bx2903") ||
                isAbFlagThree() || isAbFlagFive();
    }

    public static boolean isLoadTwoThenOne()
    {
        // bx1130 appears in no other predicate of this class, and abFlagThree also enables this
        // one.
        return contentEquals(SDKManager.abtest, "bx1130") ||
                contentEquals(SDKManager.abtest, "bx1602") || contentEquals(SDKManager.abtest, "bx1702") || contentEquals(SDKManager.abtest, "bx2202")
                || contentEquals(SDKManager.abtest, "bx2702") || contentEquals(SDKManager.abtest, "bx2704-1") || contentEquals(SDKManager.abtest, "bx2902") || contentEquals(SDKManager.abtest, "bx2903") || isAbFlagThree();
    }

    public static boolean isInterFloorAlt()
    {
        // The config-3 counterpart of the six codes that isInterFloor checks at config 2.
        return (contentEquals(SDKManager.abtest, "bx3102") && getConfig() == 3) || (contentEquals(SDKManager.abtest, "bx3103") && getConfig() == 3) || (contentEquals(SDKManager.abtest, "bx3302part") && getConfig() == 3) || (contentEquals(SDKManager.abtest, "bx3302row") &&
                                                                                                                                                                                                                               getConfig() == 3) || (contentEquals(SDKManager.abtest, "bx3303part") && getConfig() == 3) ||
               (contentEquals(SDKManager.abtest, "bx3303row") && getConfig() == 3);
    }

    public static boolean isDisableRetryAll()
    {
        // Unlike isInterFloorAlt, this matches the bx3303 codes at any config and does not include
        // the bx3302 codes.
        return (contentEquals(SDKManager.abtest, "bx3102") && getConfig() == 3) || (contentEquals(SDKManager.abtest, "bx3103") && getConfig() == 3) || contentEquals(SDKManager.abtest, "bx3303part") ||
               contentEquals(SDKManager.abtest, "bx3303row");
    }


    public static boolean isSingleAdmobReward()
    {
        return contentEquals(SDKManager.abtest, "bx3402") || contentEquals(SDKManager.abtest, "bx3702") || contentEquals(SDKManager.abtest, "bx4202") || contentEquals(SDKManager.abtest, "bx4402") || contentEquals(SDKManager.abtest, "bx4603") || contentEquals(SDKManager.abtest, "bx4604");
    }

    /**
     * A subset of isSingleAdmobReward that leaves out bx4402, bx4603 and bx4604.
     */
    public static boolean isLoadOneInsertOnce()
    {
        return contentEquals(SDKManager.abtest, "bx3402") || contentEquals(SDKManager.abtest, "bx3702") || contentEquals(SDKManager.abtest, "bx4202");
    }

    public static boolean isNewInstallMode()
    {
        // Only bx2202 matches here, and that code also enables isLoadMoreAtOnce and
        // isLoadTwoThenOne.
        return contentEquals(SDKManager.abtest, "bx2202");
    }

    public static boolean isSkipInterReport()
    {
        return contentEquals(SDKManager.abtest, "bx2204") || contentEquals(SDKManager.abtest, "bx2703") || contentEquals(SDKManager.abtest, "bx2704-2");
    }

    public static boolean isRewardTwoAfterFirst()
    {
        // abFlagFour or abFlagFive enables this without any abtest match.
        return contentEquals(SDKManager.abtest, "bx2704-1") || contentEquals(SDKManager.abtest, "bx2704-2") || isAbFlagFour() || isAbFlagFive();
    }

    public static boolean isSkipRewardReport()
    {
        // Same three codes as isSkipInterReport, kept as a separate list.
        return contentEquals(SDKManager.abtest, "bx2204") || contentEquals(SDKManager.abtest, "bx2703") || contentEquals(SDKManager.abtest, "bx2704-2");
    }


    /**
     * The interstitial twin of isBiddingFirstReward: SDKManager's bidding-first interstitial branch
     * has the same shape as the reward one, so the same groups take it.
     */
    public static boolean isBiddingFirstInsert()
    {
        return isBiddingFirstReward();
    }

    /**
     * Total memory in MB, from the value initDeviceRules loaded (0 before that).
     */
    public static int getTotalMemory()
    {
        // Converts GB to MB by multiplying by 1024 and rounding: 3.0 gives 3072, and 1.9 gives
        // 1945.6 and so 1946.
        return (int) Math.round(totalMemoryGb * 1024);
    }

    public static boolean isAbFlagOne()
    {
        return abFlagOne;
    }

    public static void setAbFlagOne(boolean abTestFlagOne)
    {
        // Within this class, abFlagOne feeds only isParallelInsertLoad.
        abFlagOne = abTestFlagOne;
    }

    public static void setAbFlagTwo(boolean abTestFlagTwo)
    {
        // abFlagTwo feeds isFirstInterFloor and isBiddingFirstReward, and through
        // isBiddingFirstReward it also feeds isBiddingFirstInsert.
        abFlagTwo = abTestFlagTwo;
    }

    public static boolean isAbFlagThree()
    {
        return abFlagThree;
    }

    public static void setAbFlagThree(boolean abTestFlagThree)
    {
        // abFlagThree feeds five predicates: isParallelInsertLoad, isFirstInterFloor,
        // isParallelRewardLoad, isLoadMoreAtOnce and isLoadTwoThenOne.
        abFlagThree = abTestFlagThree;
    }

    public static boolean isAbFlagFour()
    {
        return abFlagFour;
    }

    public static void setAbFlagFour(boolean abTestFlagFour)
    {
        // abFlagFour feeds only isRewardTwoAfterFirst.
        abFlagFour = abTestFlagFour;
    }

    public static boolean isAbFlagFive()
    {
        return abFlagFive;
    }

    public static void setAbFlagFive(boolean abTestFlagFive)
    {
        // abFlagFive feeds isLoadMoreAtOnce and isRewardTwoAfterFirst.
        abFlagFive = abTestFlagFive;
    }


}
