package operations;

import android.app.Activity;

import ad.interstitial.AdListener2;
import ad.interstitial.InterstitialLoadListener;
import app.reward.RewardAdListener;
import app.reward.RewardLoadListener;
import mediation.max.MaxAdManager;

/**
 * Static load/show calls on the MAX slots. Interstitial slots: first = "One", second = "Two",
 * third = "Three", fallback = "Orn"; reward slots: first = "One", second = "Two".
 */
public abstract class AdOperations {

    public static abstract class Interstitial {
        public static void loadFirst(Activity activity, InterstitialLoadListener listener) {
            MaxAdManager.getInstance().loadInterstitialOne(activity, listener);
        }

        public static void loadSecond(Activity activity, InterstitialLoadListener listener) {
            MaxAdManager.getInstance().loadInterstitialTwo(activity, listener);
        }

        public static void loadThird(Activity activity, InterstitialLoadListener listener) {
            MaxAdManager.getInstance().loadInterstitialThree(activity, listener);
        }

        public static void loadFallback(Activity activity, InterstitialLoadListener listener) {
            MaxAdManager.getInstance().loadInterstitialOrn(activity, listener);
        }

        /** The best of One and Orn (of Two, One and Orn with the triple cache on). */
        public static void showStandard(String sceneId, Activity activity, AdListener2 listener) {
            MaxAdManager.getInstance().showInterstitial(sceneId, activity, listener);
        }

        /** The best of all four slots. */
        public static void showBound(String sceneId, Activity activity, AdListener2 listener) {
            MaxAdManager.getInstance().showInterstitialBest(sceneId, activity, listener);
        }

        /** The fallback slot only. */
        public static void show(String sceneId, Activity activity, AdListener2 listener) {
            MaxAdManager.getInstance().showInterstitialOnly(sceneId, activity, listener);
        }
    }

    public static abstract class Reward {
        public static void loadFirst(Activity activity, RewardLoadListener listener) {
            MaxAdManager.getInstance().loadRewardOne(activity, listener);
        }

        public static void loadSecond(Activity activity, RewardLoadListener listener) {
            MaxAdManager.getInstance().loadRewardTwo(activity, listener);
        }

        /** The better of the two slots. */
        public static void showStandard(String sceneId, Activity activity, RewardAdListener listener) {
            MaxAdManager.getInstance().showRewardBestDelayed(sceneId, activity, listener);
        }

        /** The first slot only. */
        public static void show(String sceneId, Activity activity, RewardAdListener listener) {
            MaxAdManager.getInstance().showRewardBest(sceneId, activity, listener);
        }
    }
}
