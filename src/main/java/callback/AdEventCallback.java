package callback;

import adinfo.AdInfo;

/** What the ad layer tells the app: SDK start result, an ad ready, revenue paid. */
public interface AdEventCallback {
    void adSDKInitResult(Boolean initSucc, String countryCode);

    void adReadyNotify(AdInfo info);

    void adRevenue(AdInfo info);
}
