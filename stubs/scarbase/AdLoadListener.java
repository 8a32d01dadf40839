// Stand-in for the SCAR adapter's load listener: told when a loader's ad has loaded.
package scarbase;

public interface AdLoadListener {
    void onAdLoaded();
}
