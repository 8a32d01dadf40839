/*
 * update fills the record in memory and stamps it with the current time. save writes it as JSON
 * text to the MMKV store of PrefsStore, and loadFromStorage reads it back, where a missing key
 * leaves zero or empty text. A record counts as present only while its time is positive. clear
 * empties it only in memory; the stored copy stays until save runs again. The getters recast the
 * fields for error reports.
 */
package adrecord;

import org.json.JSONObject;

import app.core.PrefsStore;

/**
 * The record of the full-screen ad on screen (clicks, time shown, network, creative), kept under
 * "video_ad_show_info" so that a launch after the process was killed during an ad can report it.
 */
public class AdErrorInfo {
    private static final String KEY = "video_ad_show_info";
    private long recordTime;
    private long duration;
    private int clickTimes;
    private String networkName = "";
    private String creativeId = "";
    private String reviewCreativeId = "";
    private String type = "";

    public void update(int clickTimes, long duration, String networkName, String creativeId, String reviewCreativeId, String type) {
        this.recordTime = System.currentTimeMillis();
        this.clickTimes = clickTimes;
        this.duration = duration;
        this.networkName = networkName;
        this.creativeId = creativeId;
        this.reviewCreativeId = reviewCreativeId;
        this.type = type;
    }

    public void save() {
        try {
            JSONObject json = new JSONObject();
            json.put("time", recordTime);
            json.put("duration", duration);
            json.put("clicks", clickTimes);
            json.put("network", networkName);
            json.put("creative", creativeId);
            json.put("review", reviewCreativeId);
            json.put("type", type);
            PrefsStore.getInstance().getMmkv().putString(KEY, json.toString());
        } catch (Exception ignored) {
        }
    }

    public void clear() {
        update(0, 0, "", "", "", "");
        // update has just stamped the current time, so the time has to be zeroed after it; without
        // this, hasRecord would still report a record.
        recordTime = 0;
    }

    public void loadFromStorage() {
        try {
            // With nothing stored, the "{}" default leaves every field zero or empty. Text that is
            // not JSON throws before any assignment, so the fields keep their earlier values.
            JSONObject json = new JSONObject(PrefsStore.getInstance().getMmkv().getString(KEY, "{}"));
            recordTime = json.optLong("time");
            duration = json.optLong("duration");
            clickTimes = json.optInt("clicks");
            networkName = json.optString("network");
            creativeId = json.optString("creative");
            reviewCreativeId = json.optString("review");
            type = json.optString("type");
        } catch (Exception ignored) {
        }
    }

    public boolean hasRecord() {
        return recordTime > 0;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public long getDuration() {
        return duration;
    }

    public int getClickTimes() {
        return clickTimes;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getCreativeId() {
        return creativeId;
    }

    /** 1 interstitial, 2 rewarded, 0 none. */
    public int getAdType() {
        return "InterstitialAd".equals(type) ? 1 : "RewardAd".equals(type) ? 2 : 0;
    }

    /** The record's time identifies the ad show. */
    public long getAdId() {
        return recordTime;
    }

    public String getErrorMessage() {
        return "clicks=" + clickTimes + ",duration=" + duration;
    }

    public String getReason() {
        return networkName;
    }

    public String getPosition() {
        return type;
    }

    public String getPositionKey() {
        // For example, creative "c1" with an empty review id gives "c1|".
        return creativeId + "|" + reviewCreativeId;
    }
}
