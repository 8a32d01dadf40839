package pelvevia;

/**
 * Callbacks for choosing the ad path; onMaxLogic carries four strings.
 */
public interface AdLogicListener {
    void onSelfBannerLogic();

    void onAdmobLogic();

    void onMaxLogic(String key, String showType, String s, String s1);
}
