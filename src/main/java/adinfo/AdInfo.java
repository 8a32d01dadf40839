package adinfo;

/**
 * One ad description for the whole app: the config SDKManager builds for the ad SDKs (platform,
 * banner, interstitial and reward units) and the payload the ad slots report in their events.
 */
public class AdInfo {

    public enum AdType {
        bannerAd, rewardAd, interstitialAd
    }

    // Config: "max" or "admob".
    public String platform;
    public AdConfig bannerConfig = new AdConfig();
    public SlotConfig interstitialConfig = new SlotConfig();
    public SlotConfig rewardConfig = new SlotConfig();

    // Event payload.
    public AdType adType;
    public String adUnitId;
    public String networkName;
    public String networkPlacement;
    public String placement;
    public String creativeId;
    public String reviewCreativeId;
    public String creativeInfo;
    public double revenue;

    /** The banner unit and its place on screen. */
    public static class AdConfig {
        public enum BannerPosition {
            Top, Bottom
        }

        public String appId;
        public String adUnitId;
        public String amazonSlotId;
        public int space;
        public int refreshSeconds;
        public BannerPosition position = BannerPosition.Bottom;
    }

    /**
     * An interstitial or reward unit: options are the MAX units (a comma-separated list, one
     * piece per slot), adUnitId the AdMob unit.
     */
    public static class SlotConfig {
        public UnitOptions options = new UnitOptions();
        public String adUnitId;
    }

    public static class UnitOptions {
        public String mode;
        public String adUnitId;
        // Taken in place of adUnitId after a click on an AdMob-served ad, when set.
        public String backupAdUnitId;
        public boolean customized;
        public boolean needRecreate;
    }
}
