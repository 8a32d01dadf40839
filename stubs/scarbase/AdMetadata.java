// Stand-in for the SCAR adapter's ad metadata: the Unity placement id and the Google ad unit it loads.
package scarbase;

public class AdMetadata {
    private final String placementId;
    private final String adUnitId;

    public AdMetadata(String placementId, String adUnitId) {
        this.placementId = placementId;
        this.adUnitId = adUnitId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
