/*
 * Shows a self-promotion banner that rotates through three fixed BannerModel entries, from a
 * process-wide singleton. Once setConfig has supplied an AdInfo, showLocalBanner creates or reuses
 * one SelfBannerView, attaches it to the activity's content at the top or bottom, and starts auto
 * refresh. Refresh is a chain on TaskExecutor that reschedules itself every 30 seconds and posts
 * AutoRefreshTask to the UI thread while autoRefreshEnabled stays true. hideOnPause and
 * showOnResume are linked through pendingShow, and both require SDKManager.isADShow and
 * isBannerShow.
 */
package app.banner2;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.unity3d.player.SDKManager;
import com.unity3d.player.selfbanner.SelfBannerView;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import adinfo.AdInfo;
import app.core.TaskExecutor;

public class SelfBannerManager {
    /**
     * hideOnPause sets this and showOnResume clears it, so a banner is restored on resume only if
     * it was hidden on pause.
     */
    public boolean pendingShow;
    /**
     * volatile so that the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile SelfBannerManager instance = null;
    BannerModel sudokuModel = new BannerModel(2131689492, "example.puzzles.sudoku", "Sudoku Pro:Puzzle Game", "Math Quiz & Brain Training");
    BannerModel blockBlastModel = new BannerModel(2131689491, "com.zaldetec.juggle", "Block Blast", "Intersting Block Puzzle Game");
    BannerModel journeyModel = new BannerModel(2131689490, "example.games.block.puzzle.fun.brain.free", "Block Journey", "A exciting wood block journey!");
    /**
     * Fixed rotation order for updateUi; portalIndex modulo this array's length selects the entry.
     */
    private BannerModel[] models = {this.sudokuModel, this.blockBlastModel, this.journeyModel};
    /**
     * Starts true, but no refresh is scheduled until enableAutoRefresh or showLocalBanner runs.
     */
    AtomicBoolean autoRefreshEnabled = new AtomicBoolean(true);
    /**
     * Wall-clock milliseconds of the last accepted updateUi call, used for the 5-second throttle.
     */
    long lastUpdateTime;
    /**
     * While this is null, showLocalBanner returns without doing anything.
     */
    private AdInfo config;
    private volatile int portalIndex;
    /**
     * Null until the first showLocalBanner and again after destroyBanner; hideOnPause and
     * showOnResume skip their work while it is null.
     */
    SelfBannerView bannerView;

    private SelfBannerManager() {
        this.pendingShow = false;
    }

    public static int dpToPx(Context context, int dp) {
        // The cast truncates: 25 dp at density 2.625 gives 65.625, which becomes 65 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static SelfBannerManager getInstance() {
        if (instance == null) {
            synchronized (SelfBannerManager.class) {
                if (instance == null) {
                    instance = new SelfBannerManager();
                }
            }
        }
        return instance;
    }

    private void hideBanner() {
        StringBuilder sb = new StringBuilder();
        sb.append("InVisibleBanner -- ");
        sb.append(this.bannerView.getVisibility());
        // Refresh is disabled even when the banner was already hidden.
        if (this.bannerView.getVisibility() == View.VISIBLE) {
            this.bannerView.setVisibility(View.GONE);
        }
        disableAutoRefresh();
    }

    private void showBanner(Activity activity) {
        // Only a GONE banner is shown again and has its refresh restarted; an INVISIBLE one is
        // left as it is.
        if (this.bannerView.getVisibility() == View.GONE) {
            this.bannerView.setVisibility(View.VISIBLE);
            enableAutoRefresh(activity);
        }
    }

    /**
     * Runs on a TaskExecutor thread; each tick posts one model change to the UI thread and
     * reschedules itself while the flag holds.
     */
    private void autoRefreshTick(final Activity activity) {
        if (this.bannerView == null) {
            return;
        }
        // Posted before the flag check, so a tick already queued when refresh is disabled still
        // changes the model once; it just does not schedule another tick.
        activity.runOnUiThread(new AutoRefreshTask(this));
        StringBuilder sb = new StringBuilder();
        sb.append("startAutoRefresh() isAutoRefresh = ");
        sb.append(this.autoRefreshEnabled.get());
        if (this.autoRefreshEnabled.get()) {
            scheduleRefresh(activity);
        }
    }

    private void scheduleRefresh(final Activity activity) {
        // The delay is 30000 ms, so with refresh enabled the model advances about every 30
        // seconds.
        TaskExecutor.getInstance().schedule(() -> autoRefreshTick(activity), 30000L, TimeUnit.MILLISECONDS);
    }

    // Rotates to the next banner model, at most once every 5 seconds.
    void updateUi(String portal) {
        // Math.abs keeps the throttle working if the clock steps back by less than 5 seconds;
        // calls inside the window are simply dropped.
        if (Math.abs(System.currentTimeMillis() - this.lastUpdateTime) < 5000) {
            return;
        }
        this.lastUpdateTime = System.currentTimeMillis();
        // Example: with portalIndex at 4, 4 % 3 = 1 selects blockBlastModel, and the index then
        // becomes 5.
        int resIndex = this.portalIndex % this.models.length;
        BannerModel model = this.models[resIndex];
        this.portalIndex++;
        StringBuilder sb = new StringBuilder();
        sb.append("updateUI() resIndex = ");
        sb.append(resIndex);
        sb.append("  model = ");
        sb.append(model.toString());
        sb.append("    portal = ");
        sb.append(portal);
        // Requires bannerView to be non-null; callers reach this only after the view has been
        // created.
        this.bannerView.setBannerModel(model);
    }

    public void hideOnPause(final Activity activity) {
        if (SDKManager.isADShow && SDKManager.isBannerShow && activity != null && this.bannerView != null) {
            // Set before the hide is posted, so a showOnResume that follows can restore the banner
            // even if the hide has not run yet.
            this.pendingShow = true;
            activity.runOnUiThread(() -> hideBanner());
        }
    }

    public void showOnResume(final Activity activity) {
        if (SDKManager.isADShow && SDKManager.isBannerShow && activity != null && this.bannerView != null && this.pendingShow) {
            activity.runOnUiThread(() -> showBanner(activity));
            // Cleared right after posting, so later resumes without a new pause do nothing.
            this.pendingShow = false;
        }
    }

    public void destroyBanner() {
        SelfBannerView selfBannerView = this.bannerView;
        if (selfBannerView != null) {
            selfBannerView.removeFromParent();
            // Clearing the reference makes the next showLocalBanner build a fresh view.
            this.bannerView = null;
        }
    }

    public void showOnCurrentActivity() {
        // Uses whatever activity SDKManager currently holds as mPlayerActivity.
        showLocalBanner(SDKManager.mPlayerActivity);
    }

    public void setConfig(AdInfo config) {
        this.config = config;
    }

    /**
     * All view work runs on the UI thread; any exception inside it is caught there, so a failed
     * show returns nothing to the caller.
     */
    public void showLocalBanner(final Activity activity) {
        if (this.config == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                try {
                    FrameLayout.LayoutParams rootParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    // Checked again on the UI thread because setConfig can replace or clear the
                    // config after the post.
                    if (SelfBannerManager.this.config != null) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("adConfig location = ");
                        sb.append(SelfBannerManager.this.config.bannerConfig.position);
                        if (SelfBannerManager.this.config.bannerConfig.position == AdInfo.AdConfig.BannerPosition.Bottom) {
                            // The configured margin is applied as raw pixels, with no dp conversion.
                            rootParam.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                            rootParam.bottomMargin = SelfBannerManager.this.config.bannerConfig.space;
                        } else {
                            rootParam.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                            rootParam.topMargin = SelfBannerManager.this.config.bannerConfig.space;
                        }
                    } else {
                        rootParam.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        // Without a config the fallback is a top margin of 25 dp converted to
                        // pixels.
                        rootParam.topMargin = SelfBannerManager.dpToPx(activity, 25);
                    }
                    if (SelfBannerManager.this.bannerView == null) {
                        // One view is reused across calls until destroyBanner clears it.
                        SelfBannerManager.this.bannerView = new SelfBannerView(activity);
                    }
                    SelfBannerManager.this.bannerView.removeFromParent();
                    if (SelfBannerManager.this.bannerView.getVisibility() != View.VISIBLE) {
                        SelfBannerManager.this.bannerView.setVisibility(View.VISIBLE);
                    }
                    activity.addContentView(SelfBannerManager.this.bannerView, rootParam);
                    // If the last accepted update was less than 5 seconds ago, this call is
                    // throttled and the view keeps its current model.
                    SelfBannerManager.this.updateUi("showLocalSelfBannner");
                    SelfBannerManager.this.enableAutoRefresh(activity);
                } catch (Exception e) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("showLocalSelfBannner() e = ");
                    sb2.append(Log.getStackTraceString(e));
                }
            }
        });
    }

    /**
     * Each call schedules its own first tick after 30 seconds, so repeated calls start parallel
     * chains; updateUi's 5-second throttle limits how often those chains change the model.
     */
    public void enableAutoRefresh(Activity activity) {
        this.autoRefreshEnabled.set(true);
        scheduleRefresh(activity);
    }

    public void disableAutoRefresh() {
        // Only clears the flag; a tick already scheduled still fires once before its chain ends.
        this.autoRefreshEnabled.set(false);
    }
}
