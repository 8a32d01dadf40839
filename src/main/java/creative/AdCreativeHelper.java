package creative;

import android.text.TextUtils;

import com.applovin.mediation.MaxAd;

/** The creative id reported with MAX revenue. */
public class AdCreativeHelper {
    /**
     * The ad's review creative id, or the one given by onCreativeIdGenerated when the ad has
     * none.
     */
    public static String getCreativeInfo(MaxAd ad, String creativeId) {
        if (ad != null && !TextUtils.isEmpty(ad.getAdReviewCreativeId())) {
            return ad.getAdReviewCreativeId();
        }
        return creativeId;
    }
}
