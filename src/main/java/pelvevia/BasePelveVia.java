/*
 * Reads an ad config JSON with optional banner, insert and reward sections and resolves one ad
 * unit for each. A non-empty ab_each value goes to the subclass hook along with the whole config.
 * If the hook returns nothing, the section's adunit is used. After parsing, it may send a one-time
 * analytics event with the three ab_each values. Subclasses read the results through the getters.
 */
package pelvevia;

import android.app.Activity;

import com.zaldetec.juggle.datareport.core.api.GlDataManager;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.DebugConfig;
import app.core.EventParams;
import app.core.PrefsStore;
import app.core.StringUtils;

public abstract class BasePelveVia implements PelveVia {
    /**
     * Null until parseAdConfig resolves it. The adunit fallback applies only while the field is
     * empty, so a value from an earlier call survives a later config that yields nothing.
     */
    private String bannerAdUnit;
    private String insertAdUnit;
    private String rewardAdUnit;

    /**
     * Set only when banner_events is present; otherwise it keeps its previous value, null at
     * first.
     */
    public String bannerEvents;

    /**
     * Runs only when ab_live is "1". The dedup key is suffixed with the current ad mode, and the
     * flag is stored after tracking, so each mode reports once. Absent sections are sent as empty
     * strings. A JSONException is silently dropped.
     */
    private void reportAbLive(JSONObject adValue, String bannerAb, String insertAb, String rewardAb) {
        try {
            if (adValue.has("ab_live") && StringUtils.contentEquals("1", adValue.getString("ab_live"))) {
                String waynum = PrefsStore.getInstance().getAdMode();
                String abLiveKey = "s_bx_ab_live_" + waynum;
                boolean reported = PrefsStore.getInstance().getMmkv().getBoolean(abLiveKey, false);
                if (!reported) {
                    EventParams eventParams = new EventParams();
                    eventParams.put("waynum", waynum);
                    eventParams.put("s_ab_banner", bannerAb);
                    eventParams.put("s_ab_fs", insertAb);
                    eventParams.put("s_ab_rv", rewardAb);
                    GlDataManager.thinking.eventTracking("s_bx_ab_live", eventParams.toMap());
                    PrefsStore.getInstance().getMmkv().putBoolean(abLiveKey, true);
                }
            }
        } catch (JSONException e) {

        }
    }


    public String getBannerAdUnit() {
        return this.bannerAdUnit;
    }

    /**
     * Example: banner {"ab_each":"x","adunit":"u"} calls createBannerUnit("x", ...). If that
     * returns null or "", bannerAdUnit becomes "u". A malformed section, such as banner not being
     * an object, aborts the remaining sections and skips the report.
     */
    public void parseAdConfig(Activity activity, JSONObject adValue) {
        try {
            String bannerAb = "";
            String insertAb = "";
            String rewardAb = "";
            if (adValue.has("banner")) {
                JSONObject banner = adValue.getJSONObject("banner");
                if (banner.has("banner_events")) {
                    bannerEvents = banner.getString("banner_events");
                }
                if (banner.has("ab_each")) {
                    String bannerAd = banner.getString("ab_each");
                    bannerAb = bannerAd;
                    if (StringUtils.isNotEmpty(bannerAd)) {
                        // The hook receives the full config rather than the banner section.
                        this.bannerAdUnit = this.createBannerUnit(bannerAd, activity, adValue);
                    }
                }
                if (StringUtils.isEmpty(this.bannerAdUnit)) {
                    if (banner.has("adunit")) {
                        this.bannerAdUnit = banner.getString("adunit");
                    }
                }
            }
            if (adValue.has("insert")) {
                JSONObject insert = adValue.getJSONObject("insert");
                if (insert.has("ab_each")) {
                    String insertAd = insert.getString("ab_each");
                    insertAb = insertAd;
                    if (StringUtils.isNotEmpty(insertAd)) {
                        this.insertAdUnit = this.createInsertUnit(insertAd, activity, adValue);
                    }
                }
                if (StringUtils.isEmpty(this.insertAdUnit)) {
                    if (insert.has("adunit")) {
                        this.insertAdUnit = insert.getString("adunit");
                    }
                }
            }
            if (adValue.has("reward")) {
                JSONObject reward = adValue.getJSONObject("reward");
                if (reward.has("ab_each")) {
                    String rewardAd = reward.getString("ab_each");
                    rewardAb = rewardAd;
                    if (StringUtils.isNotEmpty(rewardAd)) {
                        this.rewardAdUnit = this.createRewardUnit(rewardAd, activity, adValue);
                    }
                }
                if (StringUtils.isEmpty(this.rewardAdUnit)) {
                    if (reward.has("adunit")) {
                        this.rewardAdUnit = reward.getString("adunit");
                    }
                }
            }
            // Reached only when every section parsed without error.
            reportAbLive(adValue,bannerAb,insertAb,rewardAb);
        } catch (JSONException e) {
            // A parse failure crashes only in debug builds; release builds keep whatever was
            // resolved before the error.
            if (DebugConfig.isDebug) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Hooks return the chosen unit, or null or empty to let the base fall back to adunit.
     */
    public abstract String createBannerUnit(String ab, Activity activity, JSONObject json);

    public abstract String createInsertUnit(String ab,Activity activity,JSONObject json);

    public abstract String createRewardUnit(String ab,Activity activity,JSONObject json);

    public String getInsertAdUnit() {
        return this.insertAdUnit;
    }

    public String getRewardAdUnit() {
        return this.rewardAdUnit;
    }

}
