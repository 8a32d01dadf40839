/*
 * Keeps one banner AdView per process, adds it to an activity's content view and reloads it on a
 * timer. showBanner either shows an existing hidden view again, or builds a new 320x50 view,
 * places it at the top or bottom, wires the load, click and paid-event listeners and starts auto
 * refresh. Auto refresh is a chain: startAutoRefresh schedules autoRefreshTick on TaskExecutor,
 * and each tick posts a BannerRefreshTask to the UI thread and schedules the next tick.
 * stopAutoRefresh cancels the pending tick. The AtomicBoolean flags and refreshTask are shared by
 * these methods, and start, tick and stop all synchronize on the instance.
 */
package app.banner;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.zaldetec.juggle.datareport.core.api.GlDataManager;
import com.zaldetec.juggle.datareport.core.api.PeDataSDKEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import ad.banner.BannerCallback;
import ad.banner.EventLogger;

import app.core.CountryUtil;
import app.core.EventParams;
import app.core.PrefsStore;
import app.core.TaskExecutor;

import adinfo.AdInfo;

import callback.AdEventCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdManager {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Package-private so BannerRefreshTask can reset it on each reload. onAdLoaded subtracts it
     * from the current time to get loadDuration in milliseconds, which the paid-event report sends
     * as text.
     */
    long loadStartTime = 0L;
    private long loadDuration = 0;
    private AdEventCallback revenueListener;
    private Runnable pendingTimeout = null;
    private ScheduledFuture refreshTask;
    /**
     * Converts dp to pixels with the display density, truncating the result to an int. For
     * example, 50 dp at density 2.0 gives 100 px.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics()
        );
    }
    public static BannerAdManager getInstance() { return InstanceHolder.INSTANCE; }

    /**
     * Returns at least the 2 dp baseline, otherwise space minus the baseline. At density 2.0 the
     * baseline is 4 px, so space 10 gives 6, and both space 5 and space 3 give 4. Space is
     * compared with a pixel value without conversion, so it is treated as pixels.
     */
    private int computeMargin(Activity activity,int space) {
        int baseline = dpToPx(activity,2);
        if (space <= baseline) return baseline;
        return Math.max(space - baseline, baseline); // 避免负数
    }

    /**
     * The one banner view. It is null before the first showBanner and after destroy, and
     * BannerRefreshTask reads it directly.
     */
    AdView adView;

    /**
     * autoRefreshEnabled is the switch set by start and stop. refreshAllowed is the external veto
     * from setAutoRefreshAllowed. refreshing marks a pending tick. bannerLoaded is set after any
     * load result, success or failure.
     */
    AtomicBoolean autoRefreshEnabled  = new AtomicBoolean(true);
    AtomicBoolean bannerLoaded  = new AtomicBoolean(false);
    AtomicBoolean refreshing  = new AtomicBoolean(false);
    AtomicBoolean refreshAllowed  = new AtomicBoolean(true);
    /**
     * Read by every scheduleRefresh call, so a value from setRefreshSeconds applies from the next
     * tick that is scheduled. The default 10 gives a 10000 ms delay.
     */
    int refreshSeconds = 10; // 自动刷新间隔（秒）
    private synchronized void autoRefreshTick(Activity activity){
        // compareAndSet consumes the refreshing flag, so a reload is posted at most once per time
        // the flag is set, and a tick that runs after stopAutoRefresh posts none. The reload
        // itself runs through runOnUiThread.
        if(refreshing.compareAndSet(true,false)){
            // A new task is made for each tick, and it reads the manager's view when it runs, not
            // when it is posted.
            BannerRefreshTask task = new BannerRefreshTask(this);
            activity.runOnUiThread(task);
        }
        new StringBuilder().append("isAutoRefresh.get():").append(autoRefreshEnabled.get());

        // The chain reschedules itself, setting the flag again for the next tick, until auto
        // refresh is stopped or disallowed.
        if (autoRefreshEnabled.get() && refreshAllowed.get()) {
            refreshing.set(true);
            scheduleRefresh(activity);  // 继续调度下一次任务
        }
    }

    /**
     * Always returns an AdInfo typed as banner. Unit id and network name stay unset when there is
     * no view, and any exception while reading the response info is swallowed, keeping whatever
     * fields were set before it.
     */
    public AdInfo buildAdInfo() {
        AdInfo adInfo = new AdInfo();
        adInfo.adType = AdInfo.AdType.bannerAd;
        try {
            if (adView != null) {
                adInfo.adUnitId = adView.getAdUnitId();
                String adSource = adView.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName();
                // A source name of exactly "Custom Event" is replaced by the source instance name.
                if ("Custom Event".equals(adSource)) {
                    adSource = adView.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName();
                }
                adInfo.networkName = adSource;
            }
        }catch (Exception e){

        }
        return adInfo;
    }
    /**
     * Reports GONE when no view exists, so callers cannot tell a missing banner from a hidden one.
     */
    public int getVisibility(){
        if (adView != null) {
            return adView.getVisibility();
        }
        return View.GONE;
    }

    /**
     * The order matters: stopAutoRefresh does nothing once adView is null. After this, the next
     * showBanner builds a fresh view.
     */
    public void destroy(Activity activity) {
        if (adView != null) {
            // Auto refresh is stopped while the view is still there, so no tick keeps the activity.
            stopAutoRefresh(activity);
            adView.setVisibility(View.GONE); // 立即隐藏本地 adView
            adView.destroy();
            adView = null;
        }
    }

    /**
     * Does not reschedule a tick that is already pending; the new interval applies from the next
     * scheduleRefresh.
     */
    public void setRefreshSeconds(int seconds) {
        refreshSeconds = seconds;
    }

    /**
     * Setting false lets a pending tick reload once but stops it from rescheduling, and makes
     * startAutoRefresh do nothing. Setting true does not restart the chain by itself.
     */
    public void setAutoRefreshAllowed(boolean autoRefreshAllowed) {
        refreshAllowed.set(autoRefreshAllowed);
    }

    /**
     * Ignored when no view exists.
     */
    public void setVisibility(int visibility){
        if (adView != null) {
            adView.setVisibility(visibility);
        }
    }

    /**
     * If a view already exists, it is only made visible again, with no reload and no new
     * listeners. The listeners keep the adConfig and callback from the call that built the view,
     * but revenueCallback still replaces the listener used by the paid-event handler.
     */
    public void showBanner(final Activity activity, AdInfo adConfig, BannerCallback callback, AdEventCallback revenueCallback) {
        revenueListener = revenueCallback;
        if (adView != null) {
            int currentVisibility = adView.getVisibility();
            if (currentVisibility ==  View.VISIBLE) {
                return ;
            }
            if (currentVisibility ==  View.INVISIBLE ||currentVisibility ==  View.GONE) {
                adView.setVisibility(View.VISIBLE);
                return;
            }
        }
        // 初始化 AdView
        adView = new AdView(activity);
        adView.setAdUnitId(adConfig.bannerConfig.adUnitId);
        // A fixed 320x50 size. The container height below uses the same 50 dp.
        AdSize adSize = new AdSize(320, 50);
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        try {
            // A NullPointerException from loadAd is reported as a catch event instead of being
            // thrown. Setup then continues, so the view is still added and auto refresh still
            // starts.
            adView.loadAd(adRequest);
        }catch (NullPointerException e){
            EventParams eventParams = new EventParams();
            eventParams.put("s_stage", "admob_load_banner_null_fail");
            eventParams.put("s_catch_code", "4790");
            eventParams.put("s_catch_msg", e.getMessage());
            // BannerRefreshTask reports the same stage and catch code when its reload throws.
            GlDataManager.thinking.eventTracking("s_app_listener_catch", eventParams.toJson());
        }

        loadStartTime = System.currentTimeMillis();
        // 设置广告位置
        int heightPx = dpToPx(activity, 50);
        boolean isFixedHeight = true;
        // isFixedHeight is always true here, so this always stores true.
        PrefsStore.getInstance().putBoolean("is_banner_fixed_height", isFixedHeight);

        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        heightPx);
        // Any position other than Bottom places the banner at the top with a top margin.
        if (adConfig.bannerConfig.position == AdInfo.AdConfig.BannerPosition.Bottom) {
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            params.bottomMargin = computeMargin(activity, adConfig.bannerConfig.space); // 底部预留池
        } else {
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.topMargin = computeMargin(activity, adConfig.bannerConfig.space);    // 顶部预留池
        }
        new StringBuilder().append("adConfig.banner.space：").append(adConfig.bannerConfig.space);
        // The params are FrameLayout params with gravity and margins because addContentView adds
        // the view to the activity's content frame.
        activity.addContentView(adView, params);
        // 设置广告监听器
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                new StringBuilder().append("--Admob-banner------onAdLoaded,adUnitId:").append(adConfig.bannerConfig.adUnitId);
                // Load success and load failure both set this flag, so it shows that a load
                // finished, not that it succeeded.
                bannerLoaded.set(true);
                if (callback != null) callback.onAdLoaded(buildAdInfo());
                // Measured from the latest loadStartTime, which each refresh resets, so it covers
                // only the most recent request.
                loadDuration = System.currentTimeMillis() - loadStartTime;
                // ✅ 成功加载，取消兜底逻辑
                if (pendingTimeout != null) {
                    mainHandler.removeCallbacks(pendingTimeout);
                    pendingTimeout = null;
                }
            }
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                new StringBuilder().append("Admob-banner onAdFailedToLoad:").append(adError.getMessage()).append("adUnitId:").append(adConfig.bannerConfig.adUnitId);
                AdInfo adInfo = buildAdInfo();
                if (callback != null){
                    // On failure the callback receives both a load failure and a display failure.
                    callback.onAdLoadFailed(adInfo.adUnitId, adError.getMessage());
                    callback.onAdDisplayFailed(adInfo, adError.toString());
                }
                // 计算 北极星指标
                JSONObject event = new JSONObject();
                try {
                    // A JSONException from any put skips the remaining puts and the report.
                    event.put("s_moudle_version", "23.0.0.1");
                    event.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Banner);
                    event.put(PeDataSDKEvent.S_AD_Key_AdSource, adInfo.networkName);
                    event.put(PeDataSDKEvent.S_AD_Key_AdUnit, adInfo.adUnitId);
                    event.put("s_ad_msg", adError.getMessage());
                    event.put("s_ad_plan", "s_ad_plan_admob");
                    EventLogger.Companion.getInstance().reportAdLoadFailed(event);
                }catch (JSONException e){
                }
                bannerLoaded.set(true);
            }

            @Override
            public void onAdClicked() {
                AdInfo adInfo = buildAdInfo();
                if (callback != null) {
                    callback.onAdClicked(adInfo);
                }
                // 计算 北极星指标
                JSONObject event = new JSONObject();
                try {
                    event.put("s_moudle_version", "23.0.0.1");
                    event.put("s_ad_plan", "s_ad_plan_admob");
                    event.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Banner);
                    event.put(PeDataSDKEvent.S_AD_Key_AdSource, adInfo.networkName);
                    event.put(PeDataSDKEvent.S_AD_Key_AdUnit, adInfo.adUnitId);
                    GlDataManager.thinking.eventTracking("s_ad_click", event);
                }catch (JSONException e){
                }
            }
            @Override
            public void onAdOpened() {
                if (callback != null) {
                    // 这里调用onAdExpanded回调
                    callback.onAdExpanded(buildAdInfo());
                }
            }

        });
        // Set once per newly built view; it reads adView and revenueListener when each paid event
        // arrives.
        adView.setOnPaidEventListener(adValue -> {
            // Micros are divided by one million, so 2500 micros gives a revenue of 0.0025.
            double revenue = adValue.getValueMicros()/1000000d;
            String adUnitName = adView.getAdUnitId();
            adValue.getCurrencyCode();
            AdapterResponseInfo loadedAdapterResponseInfo = adView.getResponseInfo().getLoadedAdapterResponseInfo();
            String adSourceInstanceName = loadedAdapterResponseInfo.getAdSourceInstanceName();
            String adSourceName = loadedAdapterResponseInfo.getAdSourceName();
            // The first check ignores case and the second requires the exact spaced spelling;
            // either one switches the source to the instance name.
            if ("CustomEvent".compareToIgnoreCase(adSourceName)==0 || "Custom Event".equals(adSourceName)) {
                adSourceName = adSourceInstanceName;
            }
            AdInfo adInfo2 = buildAdInfo();
            adInfo2.revenue = revenue;

            // revenueListener is whatever the latest showBanner passed, and it is called before
            // any reporting.
            revenueListener.adRevenue(adInfo2);

            try {
                String country = CountryUtil.getCountry();
                // A revenue of exactly -1 returns from the whole handler, so neither these reports
                // nor the Firebase block below run. The revenue listener has already been called
                // by then.
                if (revenue == -1){
                    return;
                }
                Map<String, String> revenueParams = new HashMap<>();
                revenueParams.put("country", country);
                // Revenue per thousand impressions; for example, 0.0025 becomes 2.5.
                revenueParams.put("ecpm_payload", String.valueOf(revenue*1000));
                revenueParams.put("ad_plan", "admob");
                // Any exception in the country lookup or these two reports is logged with stage
                // thinking_upload_error, and the Firebase block below still runs.
                GlDataManager.appsflyer.adRevenue(revenueParams, adSourceName, revenue);

                GlDataManager.PrisaVan.hsAdBannerRevenue("hs_ad_banner_revenue", revenue, country, adInfo2.networkName, adInfo2.adUnitId, "BANNER", String.valueOf(loadDuration), "admob");
            } catch (Exception e) {
                EventParams eventParams = new EventParams();
                eventParams.put("s_stage", "thinking_upload_error");
                eventParams.put("s_catch_code", "4003");
                eventParams.put("s_catch_msg", e.getMessage());
                GlDataManager.thinking.eventTracking("s_app_listener_catch", eventParams.toJson());
            }
            try {
                // Firebase revenue events are sent only in the first 90 days since first open, and
                // the per-impression event only in the first 7.
                if (PrefsStore.getInstance().getDaysSinceFirstOpen() < 90) {
                    // Small revenues build up in J_Revenue_Cache until the sum reaches 0.01. For
                    // example, 0.004 then 0.007 sums to 0.011, which fires both events and resets
                    // the cache. The event value is the sum, 0.011 here.
                    BigDecimal current = new BigDecimal(revenue);
                    String cachedRevenue = PrefsStore.getInstance().getString2("J_Revenue_Cache", "0.0");
                    BigDecimal cached = new BigDecimal(cachedRevenue);
                    BigDecimal sum = current.add(cached);
                    double value = sum.doubleValue();
                    if (value >= 0.01) {
                        Bundle value2 = new Bundle();
                        value2.putString(FirebaseAnalytics.Param.AD_PLATFORM, "admob");
                        value2.putString(FirebaseAnalytics.Param.AD_SOURCE, adSourceName);
                        value2.putString(FirebaseAnalytics.Param.AD_FORMAT, AdInfo.AdType.bannerAd.name());
                        value2.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, adUnitName);
                        value2.putDouble(FirebaseAnalytics.Param.VALUE, value);
                        value2.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
                        GlDataManager.firebase.eventTracking("ad_impression", value2);
                        GlDataManager.firebase.eventTracking("Total_Ads_Revenue_001", value2);
                        // The cache is reset to "0.0" instead of having 0.01 subtracted, so any
                        // amount above the threshold is counted only in this event's value.
                        PrefsStore.getInstance().putString2("J_Revenue_Cache", "0.0");
                    } else {
                        // Below the threshold, the running sum is saved as text and read back as
                        // the cached value next time.
                        cachedRevenue = String.valueOf(value);
                        PrefsStore.getInstance().putString2("J_Revenue_Cache", cachedRevenue);
                    }

                    if (PrefsStore.getInstance().getDaysSinceFirstOpen() < 7) {
                        Bundle value1 = new Bundle();
                        value1.putString(FirebaseAnalytics.Param.AD_PLATFORM, "admob");
                        value1.putString(FirebaseAnalytics.Param.AD_SOURCE, adSourceName);
                        value1.putString(FirebaseAnalytics.Param.AD_FORMAT, AdInfo.AdType.bannerAd.name());
                        value1.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, adUnitName);
                        // This event carries this single impression's revenue, not the cached sum.
                        value1.putDouble(FirebaseAnalytics.Param.VALUE, revenue);
                        value1.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
                        GlDataManager.firebase.eventTracking("ad_impression_all", value1);
                    }
                }
            } catch (Exception e) {
                EventParams eventParams = new EventParams();
                eventParams.put("s_stage", "firebase_upload_error");
                eventParams.put("s_catch_code", "4003");
                eventParams.put("s_catch_msg", e.getMessage());
                GlDataManager.thinking.eventTracking("s_app_listener_catch", eventParams.toJson());
            }

        });
        // 启动自动刷新
        startAutoRefresh(activity);
    }

    private BannerAdManager() {}

    /**
     * Scheduling needs a view, refresh allowed, and refreshing false. The flag is set true here
     * and stays true while a tick is pending, so a running chain is not started twice.
     */
    public synchronized void startAutoRefresh(Activity activity) {
        new StringBuilder().append("----startAutoRefresh---------isRefreshing:").append(refreshing.get());

        if (adView != null && refreshAllowed.get()) {
            // The switch is set even when a tick is already pending, so that tick will keep
            // rescheduling.
            autoRefreshEnabled.set(true);
            if (refreshing.compareAndSet(false,true)) {
                scheduleRefresh( activity);
            }
        }
    }

    /**
     * Not synchronized itself, but both callers hold the lock. Each call overwrites refreshTask,
     * so only the most recently scheduled tick can be cancelled.
     */
    public void scheduleRefresh(Activity activity) {
        refreshTask = TaskExecutor.getInstance().schedule(()->autoRefreshTick(activity),refreshSeconds*1000L, TimeUnit.MILLISECONDS);
    }

    public synchronized void stopAutoRefresh(Activity activity) {
        new StringBuilder().append("----stopAutoRefresh---------isRefreshing:").append(refreshing.get());
        if (adView != null) {
            // refreshTask is null only before the first tick has been scheduled.
            if (refreshTask != null){
                // A tick already running holds the lock, so this waits for it and cancels the
                // tick it scheduled. Without a view this method does nothing.
                refreshTask.cancel(false);
            }
            // With both flags cleared, a tick that still runs posts no reload and schedules
            // nothing.
            autoRefreshEnabled.set(false);
            refreshing.set(false);
        }
    }

    /**
     * Lazy holder: the instance is created on the first getInstance call, and class initialization
     * makes sure it is created only once.
     */
    private static abstract class InstanceHolder {
        private static final BannerAdManager INSTANCE = new BannerAdManager();
    }
}
