package usergroup;

import com.unity3d.player.DateTimeUtils;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.PrefsStore;

/**
 * The user layer the config server assigns (ad_info's "layerType", with its "adMaxY"). The
 * current layer is kept for the next request; the layer of the activation day is kept apart in
 * layerType for the user reports.
 */
public class UserGroupHelper {

    private static final String KEY_LAYER = "layerType";
    private static final String KEY_FIRST_DAY_LAYER = "layertype0626";
    /** The layer the user was put in on the day of activation ("" when none). */
    public static String layerType = PrefsStore.getInstance().getString2(KEY_FIRST_DAY_LAYER, "");

    public static String getLayerType(String open) {
        return layerType;
    }

    /** Whether the current layer is the business group A layer "p5". */
    public static boolean isUserGroupAByBusiness() {
        return "p5".equals(PrefsStore.getInstance().getString2(KEY_LAYER, ""));
    }

    public static void reportLayer(JSONObject adInfo, String layerKey, String maxYKey, String adwaynum, String platform) {
        String layer = adInfo.optString(layerKey, "");
        if (layer.isEmpty()) {
            return;
        }
        PrefsStore.getInstance().putString2(KEY_LAYER, layer);
        if (layerType.isEmpty() && DateTimeUtils.getCurrentDaySinceInstall() == 0) {
            layerType = layer;
            PrefsStore.getInstance().putString2(KEY_FIRST_DAY_LAYER, layer);
        }
        try {
            JSONObject properties = new JSONObject();
            properties.put("s_layer_type", layer);
            properties.put("s_ad_max_y", adInfo.optString(maxYKey, ""));
            properties.put("s_ad_adwaynum", adwaynum);
            properties.put("s_ad_platform", platform);
            GlDataManager.thinking.user_set(properties);
        } catch (JSONException ignored) {
        }
    }
}
