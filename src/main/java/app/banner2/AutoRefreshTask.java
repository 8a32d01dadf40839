/*
 * Posted to the UI thread by SelfBannerManager's refresh chain; advances the banner model, then
 * calls SDKBridge.forbideOnlineBanner.
 */
package app.banner2;

import com.unity3d.player.SDKBridge;

class AutoRefreshTask implements Runnable {
    final SelfBannerManager manager;

    AutoRefreshTask(SelfBannerManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // destroyBanner may have run since the tick posted this task; then there is nothing to
        // refresh.
        if (this.manager.bannerView == null) {
            return;
        }
        // Passes through the 5-second throttle, so a run can leave the model unchanged.
        this.manager.updateUi("AutoRefresh");
        SDKBridge.forbideOnlineBanner();
    }
}
