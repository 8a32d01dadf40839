package ads.loader;

import java.util.HashMap;

import app.defaults.AdSwitches;

public class AdLoader {

    static {
        new HashMap<>();
    }

    /**
     * Neither argument is stored, so start and stop act on no state.
     */
    public AdLoader(String adId, AdSwitches adSwitches) {
    }

    public void start() {
    }

    public void stop() {
    }
}
