package ad.abtest;

import org.json.JSONObject;

import app.core.PrefsStore;

/**
 * Keeps the server's A/B group ("abtest" of ad_info) so that the next launch starts from it:
 * SDKManager.initRequest reads it back through PrefsStore.getAbTestValue before the reply comes.
 */
public class AbTestParser {

    public static void parse(JSONObject adInfo) {
        String abtest = adInfo.optString("abtest", "");
        PrefsStore.getInstance().putString2("abtest", abtest);
        PrefsStore.getInstance().setAbTestValue(abtest);
    }
}
