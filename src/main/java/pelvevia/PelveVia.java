package pelvevia;

import android.app.Activity;

import ad.interstitial.AdListener2;
import ad.interstitial.InterstitialLoadListener;
import app.reward.RewardAdListener;
import app.reward.RewardLoadListener;
import adinfo.AdInfo;

/**
 * Every method is called on the plugin; NoOpPelveVia ignores them all.
 */
public interface PelveVia {

    void setParams( InterstitialLoadListener interstitialLoadListener);

    void showAd( Activity activity, AdInfo adInfo);

    void loadRewardAd( String adUnit, String adFormat, RewardAdListener adViewListener);

    void setRewardInfo( RewardLoadListener rewardLoadListener);

    void setInterstitialListener( String adFormat, AdListener2 adViewListener);
}
