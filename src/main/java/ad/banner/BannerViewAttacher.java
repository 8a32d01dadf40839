/*
 * Runnable posted to the UI thread. It adds the manager's view, read when it runs, to the
 * listener's activity with the stored layout params.
 */
package ad.banner;

class BannerViewAttacher implements Runnable {
    final BannerAdListener listener;

    BannerViewAttacher(BannerAdListener l) {
        this.listener = l;
    }

    @Override
    public void run() {
        listener.activity.addContentView(MaxBannerManager.getAdView(listener.manager), listener.params);
    }
}
