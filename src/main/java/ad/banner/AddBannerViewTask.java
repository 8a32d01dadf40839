/*
 * Runnable that adds the banner view to the activity content with the listener's layout params; it
 * fetches the view from the manager when it runs, not when it is posted.
 */
package ad.banner;

class AddBannerViewTask implements Runnable {
  final BannerAdViewListener viewListener;

  AddBannerViewTask(BannerAdViewListener viewListener) {
    this.viewListener = viewListener;
  }

  @Override
  public void run() {
    viewListener.activity.addContentView(viewListener.manager.getAdView(), viewListener.params);
  }
}
