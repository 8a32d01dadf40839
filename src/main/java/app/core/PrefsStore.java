/*
 * Holds one process-wide key/value store plus a set of in-memory ad settings. init runs once and
 * picks the backend: if the SharedPreferences file "J_AD" has no entries, the MMKV instance "J_AD"
 * is used; otherwise SharedPreferences is used through one shared editor. Each typed get and put
 * first calls ensureLoaded, which runs init lazily with AppContextHolder's context. Several
 * getters cache a stored value and treat "n", an empty string or 1 as "not loaded yet". Apart from
 * the pre-eCPM and first-load setters, the setters only assign in-memory fields, which are not
 * written to storage.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PrefsStore {

    /**
     * Both flags are set only by init; initializing makes a nested call return at once while init
     * runs, and init is synchronized so another thread waits for it to finish.
     */
    private volatile static boolean initialized = false;
    private volatile static boolean initializing = false;
    /**
     * Chosen by init and static, so every read and write of the single instance goes to the same
     * backend after initialization.
     */
    private static boolean useMmkv = true;
    public volatile String ownerId = "";
    public volatile String userTag = "";
    public String partner = "";
    /**
     * 1 marks "not read yet"; getFirstOpenTime replaces it with the stored value.
     */
    public long firstOpenTime = 1;
    public boolean autoLoad = true;
    public String appKey = "";
    public String appName = "";

    /**
     * Created only when the SharedPreferences backend is chosen, so paths that use it must run
     * only when useMmkv is false.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    private MMKV mmkv;
    volatile int limit = 9999;
    volatile String adMode = "normal";
    volatile String channel = "default";
    /**
     * Either set by setSegments or, after addSegment, the very same list object as segmentLog.
     */
    volatile List segments;
    volatile int segmentIndex;
    volatile String interFirstLoad;
    volatile String rewardFirstLoad;
    /**
     * "n" here and in interPreEcpm and rewardPreEcpm means "not yet loaded"; the matching getters
     * read storage only while this value remains.
     */
    volatile String abTestValue = "n";
    volatile String interCache = "n";
    volatile String interPreEcpm = "n";
    volatile String rewardPreEcpm = "n";
    volatile String vTag = "n";
    volatile String wTag = "n";
    String extraTag;
    volatile String backupTag = "n";
    volatile boolean adEnabled = true;
    volatile boolean splashEnabled = true;
    volatile int rewardLevel;
    /**
     * Grows by one entry per addSegment call; getSegmentsString renders it with
     * ArrayList.toString, e.g. "[a, b]".
     */
    private volatile ArrayList segmentLog = new ArrayList();
    volatile String tagA = "";
    volatile String tagB = "";
    volatile String tagC = "";
    volatile String tagD2 = "";
    volatile String tagE2 = "";
    volatile String tagF = "";
    volatile String tagI = "n";
    private volatile double lastSessionAverage = 0d;

    private static abstract class InstanceHolder {
        private static final PrefsStore INSTANCE = new PrefsStore();
    }

    /**
     * If no context is available, init returns without setting initialized, so the next call tries
     * again.
     */
    private void ensureLoaded() {
        if (!initialized) {
            init(AppContextHolder.getContext());
        }
    }

    public static PrefsStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public String getExtraTag() {
        return this.extraTag;
    }

    public MMKV getMmkv() {
        ensureLoaded();
        return this.mmkv;
    }

    public String getBackupTag() {
        return this.backupTag;
    }

    public String getWTag() {
        return wTag;
    }

    public String getVTag() {
        return vTag;
    }

    /**
     * Reads key "rewardPreEcpm" while the cache is "n"; a missing key gives "", which replaces the
     * sentinel, so storage is read only once.
     */
    public String getRewardPreEcpm() {
        ensureLoaded();
        if (StringUtils.contentEquals("n", rewardPreEcpm)) {
            this.rewardPreEcpm = getString2("rewardPreEcpm", "");
        }
        return rewardPreEcpm;
    }

    public int getRewardLevel() {
        return this.rewardLevel;
    }

    public String getSegmentsString() {
        if (this.segmentLog == null || this.segmentLog.isEmpty()) {
            return "";
        }
        return this.segmentLog.toString();
    }

    /**
     * Returns "" rather than defValue when the store is not initialized or key is null, and turns
     * a stored null into "".
     */
    public String getString2(String key, String defValue) {
        ensureLoaded();
        if (this.prefs == null) {
            return "";
        }
        if (key == null) {
            return "";
        }
        String value = useMmkv ? this.mmkv.decodeString(key, defValue) : this.prefs.getString(key, defValue);
        if (value == null) {
            return "";
        }
        return value;
    }

    public String getChannel() {
        return this.channel;
    }

    /**
     * Checked and set while holding the instance lock, so a second thread waits here and then
     * returns because initialized is true.
     */
    public synchronized void init(Context context) {
        if (context == null || initialized || initializing) {
            return;
        }
        initializing = true;
        this.prefs = context.getSharedPreferences("J_AD", 0);
        // Example: a fresh install has an empty "J_AD" prefs file and uses MMKV, while an install
        // that already wrote to SharedPreferences keeps using it.
        useMmkv = this.prefs.getAll().isEmpty();
        try {
            com.tencent.mmkv.MMKV.initialize(context);
            this.mmkv = com.tencent.mmkv.MMKV.mmkvWithID("J_AD");
        } catch (IllegalArgumentException e) {
            // Only an IllegalArgumentException whose message mentions "multi-process" leads to a
            // retry with mode 2; any other failure leaves mmkv null.
            String msg = e.getMessage();
            if (msg != null && msg.contains("multi-process")) {
                try {
                    this.mmkv = com.tencent.mmkv.MMKV.mmkvWithID("J_AD", 2);
                } catch (Throwable t) {
                }
            }
        } catch (Throwable t) {
        }
        if (!useMmkv) {
            this.editor = this.prefs.edit();
        }
        // initialized is set before initializing is cleared, so no window exists where both are
        // false after init has run.
        initialized = true;
        initializing = false;
    }

    public boolean isAdEnabled() {
        return this.adEnabled;
    }

    public boolean isDebug() {
        return false;
    }

    public boolean isAutoLoad() {
        return this.autoLoad;
    }

    public boolean isSplashEnabled() {
        return this.splashEnabled;
    }

    public void putSegments(JSONObject json) {
        try {
            json.put("s_ad_seg", getSegmentsString());
        } catch (Exception ignored) {
        }
    }

    public void putBoolean(String key, boolean value) {
        ensureLoaded();
        // In prefs mode each put uses apply, which writes asynchronously; putStringCommit uses
        // commit to write synchronously.
        if (useMmkv) {
            this.mmkv.encode(key, value);
        } else {
            this.editor.putBoolean(key, value);
            this.editor.apply();
        }
    }

    public void putInt(String key, int value) {
        ensureLoaded();
        if (useMmkv) {
            this.mmkv.encode(key, value);
        } else {
            this.editor.putInt(key, value);
            this.editor.apply();
        }
    }

    public void putLong(String key, long value) {
        ensureLoaded();
        if (useMmkv) {
            this.mmkv.encode(key, value);
        } else {
            this.editor.putLong(key, value);
            this.editor.apply();
        }
    }

    public void putString2(String key, String value) {
        ensureLoaded();
        if (key == null) {
            return;
        }
        if (value == null) {
            value = "";
        }
        if (useMmkv) {
            this.mmkv.encode(key, value);
        } else {
            this.editor.putString(key, value);
            this.editor.apply();
        }
    }

    /**
     * In prefs mode the value is only staged in the shared editor; it reaches storage when a later
     * put on the same editor calls apply or commit.
     */
    public void putStringLazy(String key, String value) {
        ensureLoaded();
        if (key == null) {
            return;
        }
        if (value == null) {
            value = "";
        }
        if (useMmkv) {
            putString2(key, value);
        } else {
            this.editor.putString(key, value);
        }
    }

    public void setAbTestValue(String abTestValue) {
        this.abTestValue = abTestValue;
    }

    public void setAdMode(String adMode) {
        this.adMode = adMode;
    }

    /** The ad layer's show counts (SDKManager restores them from "inter_times"/"reward_times"). */
    volatile int interShowTimes;
    volatile int rewardShowTimes;
    /** Where the ad unit ids came from: "s1" (server) or "local". */
    volatile String adIdSource = "";

    public void setInterShowTimes(int interShowTimes) {
        this.interShowTimes = interShowTimes;
    }

    public void setRewardShowTimes(int rewardShowTimes) {
        this.rewardShowTimes = rewardShowTimes;
    }

    public void setAdIdSource(String adIdSource) {
        this.adIdSource = adIdSource;
    }

    public void setAdEnabled(boolean enabled) {
        this.adEnabled = enabled;
    }

    public void setInterPreEcpm(String interPreEcpm) {
        ensureLoaded();
        putString2("interPreEcpm", interPreEcpm);
        this.interPreEcpm = interPreEcpm;
    }

    public void setSegmentIndex(int segmentIndex) {
        this.segmentIndex = segmentIndex;
    }

    /**
     * After the append, segments refers to segmentLog, so later changes to either are seen through
     * both.
     */
    public void addSegment(String segment) {
        if (this.segmentLog != null) {
            this.segmentLog.add(segment);
            this.segments = this.segmentLog;
        }
        if (DebugConfig.isDebug) {
            StringBuilder sb = new StringBuilder();
            sb.append("vsputils中保存的mSegmentsList:");
            sb.append(this.segmentLog.toString());
        }
    }

    /**
     * Stores "no" under "isFirstLoadInter" whatever the argument is; getInterFirstLoad prefers the
     * in-memory value when it is non-empty.
     */
    public void setInterFirstLoad(String isFirstLoad) {
        this.interFirstLoad = isFirstLoad;
        getMmkv().putString("isFirstLoadInter", "no");
    }

    /**
     * Blocks until the SharedPreferences write finishes; in MMKV mode it behaves exactly like
     * putString2.
     */
    public void putStringCommit(String key, String value) {
        ensureLoaded();
        if (key == null) {
            return;
        }
        if (value == null) {
            value = "";
        }
        if (useMmkv) {
            this.mmkv.encode(key, value);
        } else {
            this.editor.putString(key, value);
            this.editor.commit();
        }
    }

    public void setRewardFirstLoad(String isFirstLoad) {
        this.rewardFirstLoad = isFirstLoad;
        getMmkv().putString("isFirstLoadReward", "no");
    }

    public void setSegments(List segments) {
        this.segments = segments;
    }

    public String getAbTestValue() {
        ensureLoaded();
        // Reads key "abtest" with default "n", so while nothing is stored every call reads storage
        // again.
        if ("n".equals(this.abTestValue)) {
            this.abTestValue = getString2("abtest", "n");
        }
        return this.abTestValue;
    }

    public void setLastSessionAverage(double lastSessionAverage) {
        this.lastSessionAverage = lastSessionAverage;
    }

    public int getLimit() {
        return this.limit;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAdMode() {
        return this.adMode;
    }

    public void setExtraTag(String extraTag) {
        this.extraTag = extraTag;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        ensureLoaded();
        if (useMmkv) {
            return this.mmkv.decodeBool(key, defaultValue);
        }
        return this.prefs.getBoolean(key, defaultValue);
    }

    public void setBackupTag(String backupTag) {
        this.backupTag = backupTag;
    }

    public String getTagA() {
        return this.tagA;
    }

    public void setWTag(String wTag) {
        this.wTag = wTag;
    }

    public String getTagB() {
        return this.tagB;
    }

    public void setVTag(String vTag) {
        this.vTag = vTag;
    }

    public String getTagC() {
        return this.tagC;
    }

    public void setSplashEnabled(boolean enabled) {
        this.splashEnabled = enabled;
    }

    public String getTagD2() {
        return this.tagD2;
    }

    public void setRewardPreEcpm(String rewardPreEcpm) {
        ensureLoaded();
        putString2("rewardPreEcpm", rewardPreEcpm);
        this.rewardPreEcpm = rewardPreEcpm;
    }

    public void setRewardLevel(int rewardLevel) {
        this.rewardLevel = rewardLevel;
    }

    public String getTagE2() {
        return this.tagE2;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getTagF() {
        return this.tagF;
    }

    public int getDaysSinceFirstOpen() {
        // 86400000 is milliseconds per day and the division truncates; example: a first open 36
        // hours ago gives 129600000 / 86400000 = 1.
        return (int) ((System.currentTimeMillis() - getFirstOpenTime()) / 86400000);
    }

    public long getFirstOpenTime() {
        ensureLoaded();
        // The stored value under "s_is_first_open_time" is read while the cache is 1, so a missing
        // key keeps the sentinel and is read again next time.
        if (this.firstOpenTime == 1) {
            this.firstOpenTime = PrefsStore.getInstance().getLong("s_is_first_open_time", 1);
        }
        return this.firstOpenTime;
    }

    public int getInt(String key, int defaultValue) {
        ensureLoaded();
        if (useMmkv) {
            return this.mmkv.decodeInt(key, defaultValue);
        }
        return this.prefs.getInt(key, defaultValue);
    }

    public String getInterPreEcpm() {
        ensureLoaded();
        if (StringUtils.contentEquals("n", interPreEcpm)) {
            this.interPreEcpm = getString2("interPreEcpm", "");
        }
        return interPreEcpm;
    }

    public int getSegmentIndex() {
        return this.segmentIndex;
    }

    public String getInterFirstLoad() {
        if (StringUtils.isEmpty(this.interFirstLoad)) {
            // Falls back to the MMKV value, with "yes" when nothing is stored; setInterFirstLoad
            // writes "no" there.
            return getMmkv().getString("isFirstLoadInter", "yes");
        }
        return this.interFirstLoad;
    }

    public String getRewardFirstLoad() {
        if (StringUtils.isEmpty(this.rewardFirstLoad)) {
            return getMmkv().getString("isFirstLoadReward", "yes");
        }
        return this.rewardFirstLoad;
    }

    public List getSegments() {
        return this.segments;
    }

    public String getAppName() {
        return this.appName;
    }

    public double getLastSessionAverage() {
        StringBuilder sb = new StringBuilder();
        sb.append("getLastSessionIsAverage：");
        sb.append(this.lastSessionAverage);
        return this.lastSessionAverage;
    }

    public String getAppKey() {
        return this.appKey;
    }

    /**
     * The default is used when the key is absent from whichever backend init chose.
     */
    public long getLong(String key, long defaultValue) {
        ensureLoaded();
        if (useMmkv) {
            return this.mmkv.decodeLong(key, defaultValue);
        }
        return this.prefs.getLong(key, defaultValue);
    }

    private PrefsStore() {
    }
}
