/*
 * Reloads the manager's current banner with a fresh ad request and restarts the load timer. Each
 * auto-refresh tick posts one of these to the UI thread.
 */
package app.banner;

import com.zaldetec.juggle.datareport.core.api.GlDataManager;
import com.google.android.gms.ads.AdRequest;

import app.core.EventParams;

class BannerRefreshTask implements Runnable {
    private final BannerAdManager manager;

    BannerRefreshTask(BannerAdManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            // Checks the view at run time, so a task posted just before destroy does nothing.
            if (manager.adView != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                new StringBuilder().append("-Admob-banner---------adview loadAd,adunitid:").append(manager.adView.getAdUnitId());
                try {
                    manager.adView.loadAd(adRequest);
                }catch (NullPointerException e){
                    EventParams eventParams = new EventParams();
                    eventParams.put("s_stage", "admob_load_banner_null_fail");
                    eventParams.put("s_catch_code", "4790");
                    eventParams.put("s_catch_msg", e.getMessage());
                    GlDataManager.thinking.eventTracking("s_app_listener_catch", eventParams.toJson());
                }
                // The timer resets even when loadAd threw, so the next onAdLoaded measures from
                // this attempt.
                manager.loadStartTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
        }
    }
}
