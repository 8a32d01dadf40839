package app.core;

import com.unity3d.player.App;
import com.unity3d.player.SDKManager;

/**
 * Starts the non-ad SDKs when ads are off: without the ad config request there is no consent step,
 * so AppsFlyer starts on SDKManager's 15 s timer (unless the device tier turned it off).
 */
public class SdkLauncher {

    public static void startSdk() {
        if (App.isInitAppsFlyer) {
            SDKManager.startAFSDKTimerTask(15000);
        }
    }
}
