// Stand-in for the SCAR adapter's request config: keeps the request extras and builds the Google ad request.
package scarconfig;

import com.google.android.gms.ads.AdRequest;

import scarextras.VersionExtras;

public class AdRequestConfig {
    private final VersionExtras extras;

    public AdRequestConfig(VersionExtras extras) {
        this.extras = extras;
    }

    public AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }
}
