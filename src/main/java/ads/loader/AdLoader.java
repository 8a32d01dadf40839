/*
 * Takes an ad id and AdSwitches; the constructor, start and stop all have empty bodies.
 */
package ads.loader;

import app.defaults.AdSwitches;

public class AdLoader {

    public AdLoader(String adId, AdSwitches adSwitches) {
    }

    public void start() {
    }

    public void stop() {
    }
}
