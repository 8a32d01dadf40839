/*
 * Callbacks for three ad paths; only the MAX one carries unit IDs and banner events.
 */
package pelvevia;

public interface AdLogicListener {
    void onSelfBannerLogic();

    void onAdmobLogic();

    void onMaxLogic(String interId, String rewardId, String bannerId, String bannerEvents);
}
