/*
 * Two-method callback signalling whether an ad load succeeded or failed.
 */
package ad.banner;

public interface AdLoadCallback {
  void onAdLoaded();

  void onAdFailed();
}
