// Stand-in for ThinkingData's TDConfig (the analytics SDK can't be had here): keeps the app id it is given; the
// stand-in sends nothing, so the server url, mode and time zone change nothing.
package cn.thinkingdata.android;

import android.content.Context;

import java.util.TimeZone;

public class TDConfig {
    public enum ModeEnum { DEBUG, NORMAL }

    public final String appId;

    private TDConfig(String appId) {
        this.appId = appId;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(appId);
    }

    public void setMode(ModeEnum mode) {
    }

    public void setDefaultTimeZone(TimeZone timeZone) {
    }
}
