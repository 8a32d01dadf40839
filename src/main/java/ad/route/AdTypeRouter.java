package ad.route;

import android.app.Activity;

import org.json.JSONObject;

import ad.interstitial.AdListener2;
import ad.interstitial.InterstitialLoadListener;
import adinfo.AdInfo;
import app.reward.RewardAdListener;
import app.reward.RewardLoadListener;
import pelvevia.AdLogicListener;
import pelvevia.ApplovinPelveVia;
import pelvevia.NoOpPelveVia;
import pelvevia.PelveVia;

/**
 * The "each" router (server abtest "each"): each ad format gets its own A/B strategy, through the
 * PelveVia built from the config. Until dispatchConfig has run every call is ignored.
 */
public class AdTypeRouter {
    private static final AdTypeRouter INSTANCE = new AdTypeRouter();
    private volatile PelveVia pelveVia = new NoOpPelveVia();

    public static AdTypeRouter getInstance() {
        return INSTANCE;
    }

    /**
     * ad_platform "2" (AdMob) keeps the no-op plugin; any other platform builds the MAX plugin from
     * ad_info and answers with its units and banner events; "4" also turns the self banner on.
     */
    public void dispatchConfig(Activity activity, JSONObject adInfo, AdLogicListener listener) {
        String platform = adInfo.optString("ad_platform", "1");
        if ("2".equals(platform)) {
            pelveVia = new NoOpPelveVia();
            listener.onAdmobLogic();
            return;
        }
        ApplovinPelveVia applovin = new ApplovinPelveVia();
        applovin.parseAdConfig(activity, adInfo);
        pelveVia = applovin;
        listener.onMaxLogic(applovin.getInsertAdUnit(), applovin.getRewardAdUnit(), applovin.getBannerAdUnit(), applovin.bannerEvents);
        if ("4".equals(platform)) {
            listener.onSelfBannerLogic();
        }
    }

    public void reportRevenue(Activity activity, AdInfo info) {
        pelveVia.handleAdRevenue(activity, info);
    }

    public void loadInterstitial(InterstitialLoadListener listener) {
        pelveVia.loadInterstitial(listener);
    }

    public void loadReward(RewardLoadListener listener) {
        pelveVia.loadReward(listener);
    }

    public void showInterstitial(String sceneId, AdListener2 listener) {
        pelveVia.showInterstitial(sceneId, listener);
    }

    public void showReward(String sceneId, String custom, RewardAdListener listener) {
        pelveVia.showReward(sceneId, custom, listener);
    }
}
