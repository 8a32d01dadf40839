package com.unity3d.player;

import com.zaldetec.juggle.datareport.core.api.GlDataManager;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.PrefsStore;

/**
 * User properties set at each start: the install time and day, and how many times and when the
 * app was last active.
 */
public class SDKUserPropertySet {

    public static void setUserInstallAndActiveTimes() {
        int activeTimes = PrefsStore.getInstance().getInt("s_active_times", 0) + 1;
        PrefsStore.getInstance().putInt("s_active_times", activeTimes);
        try {
            JSONObject properties = new JSONObject();
            properties.put("s_install_time", DateTimeUtils.getTime(DateTimeUtils.getInstallTime()));
            properties.put("s_install_days", DateTimeUtils.getCurrentDaySinceInstall());
            properties.put("s_active_times", activeTimes);
            properties.put("s_last_active_time", DateTimeUtils.getTime(DateTimeUtils.getTimeStameLong2()));
            GlDataManager.thinking.user_set(properties);
        } catch (JSONException ignored) {
        }
    }
}
