/*
 * Hosts the Unity player as the activity's content view, forwards lifecycle, input, focus,
 * configuration and memory callbacks to it, and lays a loading overlay over it until HideSplash
 * removes it. onCreate records timings and the first-open time, builds the player and overlay,
 * then starts background reporting: analytics user properties, a start-status event built from ad
 * state, memory and the last process exit reason, a once-per-day A/B group fetch, and a remote
 * config fetch. Static fields share state with other code: mActivity and loadingView serve the
 * static overlay methods, and the sAnr fields are updated by lifecycle and trim-memory callbacks.
 * showLoading, HideSplash and sendAdNoClose rely on mActivity, so they need onCreate to have run
 * first.
 */
package com.unity3d.player;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.zaldetec.juggle.datareport.core.api.GlDataManager;
import com.bugsnag.android.Bugsnag;
import com.hs.csr.CsrHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.mirevel.AdKillGuard;
import adrecord.AdErrorInfo;
import ads.config.ConfigModel;
import ads.config.CsrModel;
import ads.config.DeviceHelper;
import app.core.AppContextHolder;
import app.core.DebugConfig;
import app.core.EventParams;
import app.core.PrefsStore;
import app.core.StringUtils;
import app.core.TaskExecutor;
import app.shortcut.ShortcutManagerHelper;

/**
 * Passed as the lifecycle listener to the UnityPlayer constructor, so the player calls
 * onUnityPlayerUnloaded and onUnityPlayerQuitted on this activity.
 */
public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {

    private static final String TAG = "UnityPlayerActivity";

  /**
   * Stays null in an instance that finishes early because it is not the task root, which is why
   * most lifecycle methods check it before use.
   */
  protected UnityPlayer mUnityPlayer;

  /**
   * These four keep their initial values until getCSRInfo decides a report is due and overwrites
   * them.
   */
  public static String csrwaynum = "";
  public static int csrwaynumcount = 12;
  public static String csr_dispose_id = "";
  public static String csr_bundle_id = "";

  private ActivityManager activityManager;
  private SDKBridge sdkbridge = null;

  /**
   * Set only by the task-root instance in onCreate; the static methods dereference it directly and
   * fail if it is still null.
   */
  private static Activity mActivity;

  /**
   * Milliseconds from App.sAppStartTime to this activity's onCreate.
   */
  public static long startTime ;// 游戏启动时间

  public static String s_uid_af = "n";

  public static long firstOpenTime; //第一次启动的时间
  /**
   * 1 means not loaded yet; getInstallTime replaces it with the stored first-open time on first
   * use.
   */
  public static long installTime = 1; //安装时间

  private static View loadingView = null;


  public static long onCreateStartTime;
  public static long onGameEngineInitializedTime;


  /**
   * The hide runs on the UI thread after a 300 ms delay, and clearing loadingView afterwards turns
   * later calls into no-ops; the Handler is created inside the UI-thread runnable, so it posts to
   * the main looper.
   */
  public static void HideSplash() {

    mActivity.runOnUiThread(() -> {
      if (loadingView != null) {
        new Handler().postDelayed(() -> {
          loadingView.setVisibility(View.GONE);
          loadingView = null;
        }, 300);
      }
    });
  }

  // Override this in your custom UnityPlayerActivity to tweak the command line arguments passed to the Unity Android Player
  // The command line arguments are passed as a string, separated by spaces
  // UnityPlayerActivity calls this from 'onCreate'
  // @param cmdLine the current command line arguments, may be null
  // @return the modified command line string or null
  protected String updateUnityCommandLineArguments(String cmdLine) {
    // The default returns the arguments unchanged.
    return cmdLine;
  }




  // Setup activity layout
  @Override protected void onCreate(Bundle savedInstanceState) {
    // Taken before any other work so it marks the real start of onCreate.
    onCreateStartTime = System.currentTimeMillis();
    // Window features must be requested before any content view is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);

    // Runs before the task-root check, so even an instance that finishes at once sets the
    // user-type statics.
    setInstallTime(this);


    // A launch that lands on top of an existing task closes itself. mActivity, the player and the
    // overlay stay with the first instance.
    if (!isTaskRoot()) {
     finish();
      return;
    }

    // Inflated after the task-root check, so an instance that finishes early does not replace the
    // first instance's overlay.
    loadingView  = LayoutInflater.from(this).inflate(R.layout.bottomtitleaa, null, false);

    mActivity = this;
    // The adjusted command line is written back into the "unity" extra before the player is built,
    // so the player reads the adjusted value.
    String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
    getIntent().putExtra("unity", cmdLine);

    mUnityPlayer = new UnityPlayer(this, this);
    setContentView(mUnityPlayer);
    mUnityPlayer.requestFocus();

    // Called after setContentView because addContentView adds the overlay on top of the player
    // that is already in place.
    showLoading();

    if(sdkbridge == null) {
        sdkbridge = new SDKBridge(this);
    }
    // Example: App.sAppStartTime at 1,000 ms and onCreate at 1,800 ms gives startTime 800.
    startTime = System.currentTimeMillis()-App.sAppStartTime;
    // The three steps run in order on the executor, off the UI thread, because getStartStatus
    // queries the activity manager and a content provider.
    TaskExecutor.getInstance().execute(() -> {
      setHsSdkUser();
      getStartStatus();
      SDKUserPropertySet.setUserInstallAndActiveTimes();
    });


    getCSRInfo();

    //获取系统字体大小
    SDKBridge.getSystemFontScale();

    // 读取游戏配置
    getAppConfig(this);

    //处理启动参数
    ShortcutManagerHelper.getInstance().handleShortcutIntent(this, getIntent());
  }

  /**
   * The overlay is added full screen. A failure to add it is ignored and the game continues
   * without the overlay.
   */
  public static void showLoading(){
    // 在后续添加 View 到 ContentView
    mActivity.runOnUiThread(()->{
      try {
        if (loadingView != null){
          mActivity.addContentView(loadingView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        }
      }catch (Exception ignored){}
      });
  }

  /**
   * The shortcut helper gets the new intent before it becomes the current one; the null check
   * covers an instance that finished without creating a player.
   */
  @Override protected void onNewIntent(Intent intent)
  {
    // Replace the current intent so that later lookups see the new one.
    ShortcutManagerHelper.getInstance().handleShortcutIntent(this, intent);
    setIntent(intent);
    if (mUnityPlayer != null) {
    mUnityPlayer.newIntent(intent);
    }
  }


  /**
   * Reports at most once per day. Example: the stored time is from yesterday, so sameDay is false,
   * the time is reset to now, the flag cleared and a report is sent. On the same day the flag
   * decides, and on first run the default time is now, so sameDay is true and the missing flag
   * lets the report go out.
   */
  public void getCSRInfo(){
      CsrHelper.setDebug(DebugConfig.isDebug);
      long reportTime = PrefsStore.getInstance().getLong("SP_KEY_REPORT_CSR_TIME", System.currentTimeMillis());
      boolean sameDay = CsrHelper.isSameDay(reportTime, System.currentTimeMillis());
      boolean reportedToday = PrefsStore.getInstance().getBoolean("SP_KEY_REPORT_CSR", false); //当天是否已上报
      boolean shouldReport;
      if (!sameDay){
          PrefsStore.getInstance().putLong("SP_KEY_REPORT_CSR_TIME", System.currentTimeMillis());
          PrefsStore.getInstance().putBoolean("SP_KEY_REPORT_CSR",false);
          shouldReport = true;
      } else {
          shouldReport = !reportedToday;
      }

      new StringBuilder().append("==csr-------上一次上报时间 -----").append(DateTimeUtils.getTime(reportTime));
      new StringBuilder().append("==csr-------当前时间 -----").append(DateTimeUtils.getTime(System.currentTimeMillis()));
    if (shouldReport){
        // Runs only when a report is due, so the install day is set no more than once a day
        // through this path.
        CsrHelper.setInstallDay(this,DateTimeUtils.getCurrentDaySinceInstall());

        CsrModel csrModel = new CsrModel();
        csrwaynum = "10";
        csrwaynumcount = 12;
        csr_bundle_id = getPackageName();
        int disposeIndex = CsrHelper.getDisposeIndex(this);
        // The dispose id joins key and index with an underscore, e.g. key "k" and index 3 give
        // "k_3".
        csr_dispose_id = CsrHelper.getDisposeKey(this) + "_" + disposeIndex;

        csrModel.bundleId = csr_bundle_id;
        csrModel.group = csrwaynum;
        csrModel.disposeId = csr_dispose_id;
        csrModel.count = csrwaynumcount;
        csrModel.fetch(this, new CsrModel.CsrCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    // A response without "data" is reported with hitway "9999".
                    boolean hasData = object.has("data");
                    JSONObject json = new JSONObject();
                    String value = "9999";
                    if (hasData) {
                        value= object.getInt("data") + "";
                    }
                    json.put("s_abtest_status", "y");
                    json.put("s_abtest_hitway", value);
                    json.put("s_abtest_dispose", csr_dispose_id);
                    GlDataManager.thinking.eventTracking("s_abtest_hit0627", json);
                    // The flag and time are stored only after a successful tracking call, so a
                    // failure leaves the report due again on the next launch the same day.
                    PrefsStore.getInstance().putBoolean("SP_KEY_REPORT_CSR", true);
                    PrefsStore.getInstance().putLong("SP_KEY_REPORT_CSR_TIME", System.currentTimeMillis());
                } catch (Exception ignored) {
                }

                new StringBuilder().append("----NetworkClient-----result----getCSRInfo--").append(object.toString());
            }

            @Override
            public void onFailure(JSONObject object) {
                // A null failure object tracks nothing and leaves the stored flag as it was.
                if (object != null) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("s_abtest_status", "n");
                        json.put("s_abtest_hitway", "9999");
                        json.put("s_abtest_dispose", csr_dispose_id);
                        GlDataManager.thinking.eventTracking("s_abtest_hit0627", json);
                      PrefsStore.getInstance().putBoolean("SP_KEY_REPORT_CSR",false);
                    } catch (Exception ignored) {

                    }
                }
            }
        });
        }

    }


  /**
   * Fetches the ActivityManager lazily and returns the system's available memory in bytes as
   * reported by MemoryInfo.availMem.
   */
  public long getRAMAvailValue() {
    if (activityManager == null){
      activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
    }

    ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
    activityManager.getMemoryInfo(outInfo);
    return outInfo.availMem;
  }

  /**
   * Skipped while hssdkwaynum is 0 or the stored switch is off (it defaults to on). Example: 5
   * becomes {"hssdkwaynum":[5]}, appended as a unique user property value.
   */
  private void setHsSdkUser() {
      if (hssdkwaynum != 0) {
          try {
              boolean isOpenSdk =  PrefsStore.getInstance().getMmkv().getBoolean("isOpenHSAnalyticsSDK", true);
              if (isOpenSdk) {
                  JSONArray array = new JSONArray("[" + hssdkwaynum + "]");
                  JSONObject json = new JSONObject();
                  json.put("hssdkwaynum", array);
                  GlDataManager.thinking.user_uniqAppend(json);
              }
          } catch (JSONException e) {
              e.printStackTrace();
          }
      }

  }

  private void getStartStatus() {
    EventParams startParams = new EventParams();
    // Stored in the field, so getRAMAvailValue reuses this instance later.
    activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);

    // a1 is the time measured in onCreate and a2 the time measured now on the executor thread, so
    // a2 minus a1 is roughly the delay before this task ran.
    EventParams start =
            new EventParams()
                    .putString("a0", "v1")//版本
                    .putLong("a1", startTime)//启动时间
                    .putLong("a2",System.currentTimeMillis()-App.sAppStartTime)
                    .putBoolean("a3", SDKManager.isADShow) // 插屏广告状态
                    .putBoolean("a4",SDKManager.isBannerShow) // banner广告状态
                    .putBoolean("a5", App.isInitFireBase)
                    .putBoolean("a6", App.isInitAppsFlyer)
                    .putInt("a8",  DeviceHelper.getTotalMemory()) // 运行内存
                    .putString("a10",Build.HARDWARE) // Build.HARDWARE 硬件信息(主板)
                    .putString("a11",SDKManager.s_optimize_userwaynum)
                    .putString("a12",SDKManager.running_status);
      // Stays 0 below API 30 or when no exit record exists, and the reason > 0 test keeps p5 out
      // of the ad event in those cases.
      int reason = 0;
      // 考虑兼容性 Android API < 30
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
          // Pid 0 means any process of this package and the limit of 1 returns only the most
          // recent exit record.
          List<ApplicationExitInfo> exitReasons = activityManager.getHistoricalProcessExitReasons(getPackageName(), 0, 1);
          if (!exitReasons.isEmpty()) {
              ApplicationExitInfo info = exitReasons.get(0);
              reason = info.getReason();
              start.putInt("a13", reason) // 上次异常退出的原因（对应 ApplicationExitInfo.REASON_* 常量）
                      .putString("a14", info.getDescription())
                      .putInt("a15", info.getStatus())
                      .putInt("a16", info.getImportance())
                      .putLong("a17", info.getRss())
                      .putLong("a18", info.getPss());
          }
      }
    startParams.putJson("s_start_params_list",start.build());

    // 上报广告进程被杀死
      AdErrorInfo record = AdKillGuard.getInstance().getAdInfoRecord();
    // An ad record left from an earlier run indicates that run ended while an ad was recorded;
    // each one is counted and reported.
    if (record.hasRecord()){
        // Incremented before p4 is read, so p4 includes this launch.
        AdKillGuard.getInstance().incrementKillTimes();
        long time =  System.currentTimeMillis();
        EventParams adParams = new EventParams()
                        .putInt("p0", record.getAdType())// 广告类型
                        .putLong("p1", record.getAdId()) // 广告唯一标识
                        .putString("p2", record.getErrorMessage()) // 广告错误信息
                        .putString("p3", record.getReason()) //  广告原因
                        .putInt("p4", AdKillGuard.getInstance().getKillProcessTimes()) // 进程被杀死的次数
                        .putIf(reason > 0,"p5", reason) // 上次异常退出的原因
                        .putString("p6", record.getPosition()) // 当前播放广告的位置
                        .putString("p7", record.getPositionKey()) // 广告位置key
                        .putIf(time > record.getRecordTime(),"p8", (time - record.getRecordTime())/1000);  // 广告记录时间到这次启动的时间
        startParams.putJson("s_ad_params_list",adParams.build());

    }


    String s_ad_crwaynum = "";
    String s_ad_crtype = null;
    // The provider is queried only when that package is installed.
    if (DeviceUtils.checkAppInstalled(this, "com.zaldetec.juggle")){
        String gameData = "";
        // Once game data has been cached the provider is not queried again, so block_id,
        // game_userwaynum and the s_ad_crwaynum user property appear only on the launch that first
        // caches it.
        if (StringUtils.isEmpty(PrefsStore.getInstance().getMmkv().getString("key_game_data", ""))){
            gameData =  getGameDataFromBlock();
            try {
                // An empty or null result throws here and is swallowed, leaving nothing cached so
                // the next launch tries again.
                JSONObject json = new JSONObject(gameData);
                if (json.has("block_id")){
                    startParams.putString("block_id", json.getString("block_id"));
                }
                if (json.has("game_userwaynum")){
                    startParams.putString("game_userwaynum", json.getString("game_userwaynum"));
                }
                if (json.has("s_ad_crwaynum")){
                    s_ad_crwaynum = json.getString("s_ad_crwaynum");
                    // 缺少 s_ad_crtype 时抛出异常，不缓存 key_game_data
                    s_ad_crtype = json.getString("s_ad_crtype");
                }
                // Cached only after every field has been read without error.
                PrefsStore.getInstance().getMmkv().putString("key_game_data",gameData);
            } catch (Exception ignored) {

            }
        }
    }
    // The start event is sent whether or not any of the optional parts above were added.
    GlDataManager.thinking.eventTracking("s_start_status",startParams.build());

    // 用户属性
      if (!TextUtils.isEmpty(s_ad_crwaynum)) {
          try {
              JSONObject userData = new JSONObject();
              // s_ad_crwaynum must hold a JSON array in text form. Anything else throws and no user
              // properties are set.
              userData.put("s_ad_crwaynum", new JSONArray(s_ad_crwaynum));
              if (!TextUtils.isEmpty(s_ad_crtype)) {
                  userData.put("s_ad_crtype", s_ad_crtype);
              }

              GlDataManager.thinking.user_set(userData);
          } catch (Exception ignored) {

          }
      }

      // Cleared after reporting, so each ad record is reported once.
      AdKillGuard.getInstance().clearAdInfo();
  }
    /**
     * Reads the game_data column of the first row; returns an empty string when the cursor is null
     * or empty, the column is missing or the query throws. try-with-resources closes the cursor.
     */
    private static String getGameDataFromBlock() {
        ContentResolver resolver = AppContextHolder.getContext().getContentResolver();
        String gameData = "";

        try (Cursor cursor = resolver.query(CONTENT_URI, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("game_data");
                if (columnIndex >= 0) {
                    gameData = cursor.getString(columnIndex);
                }
            }
        } catch (Exception e) {
            new StringBuilder().append("Error accessing ContentProvider: ").append(e.getMessage());;
        }
        return gameData;
    }
    private static final Uri CONTENT_URI = Uri.parse("content://c.g/one_id");

  /**
   * The App's closeOtherActivity runs on the executor after 500 ms; any exception, including a
   * null mActivity, is only printed.
   */
  public static void sendAdNoClose(String callbackName) {
    TaskExecutor.getInstance().schedule(()->{
        try {
            ((App) mActivity.getApplication()).closeOtherActivity();

        }catch (Exception e){
            e.printStackTrace();
        }
    },500,TimeUnit.MILLISECONDS);
  }



  /**
   * Guarded so the context is set only once Bugsnag has started.
   */
  public void bugSnagSetContext(String context){
    if(Bugsnag.isStarted()){
      Bugsnag.setContext(context);
    }
  }

  /**
   * 1 is the default that marks no stored first-open time. On first launch the current time is
   * stored and the user is marked new, and on every later launch the stored value is kept and the
   * user is marked old.
   */
  public static void setInstallTime(Activity activity){
    //读取第一次打开app的时间
    firstOpenTime = PrefsStore.getInstance().getLong("s_is_first_open_time", 1);

    if (firstOpenTime == 1) {
      //第一次唤起游戏不读取用户安装时间，保存本次唤起时间为第一次唤起时间
      firstOpenTime = DateTimeUtils.getTimeStameLong2();
      PrefsStore.getInstance().putLong("s_is_first_open_time", firstOpenTime);

      sAnrUserType = "new";
      sIsFirstInstall = true;
    }else {
      sAnrUserType = "old";
      sIsFirstInstall = false;
    }
  }

  /**
   * Fetches remote config. oprtype is copied into SDKBridge.oprtype, and is_open_reela is stored
   * as true only for "1", else false; an absent key leaves the stored value unchanged. Parse
   * errors and failures are both tracked with code 1009 under different stages.
   */
  private    void getAppConfig(Activity activity){
    try{
      new ConfigModel().fetch(activity, new ConfigModel.ConfigCallback() {
        @Override
        public void onSuccess(JSONObject object) {
          try {
            JSONObject data = object.getJSONObject("data");
            new StringBuilder().append("oprtype:").append(data.has("oprtype") ? data.getString("oprtype") : null);
            if (data.has("oprtype")) {
              SDKBridge.oprtype = data.optString("oprtype", "b");
            }

              new StringBuilder().append("is_open_reela:").append(data.has("is_open_reela") ? data.getString("is_open_reela") : null);
              if (data.has("is_open_reela")) {
                  String is_open_reela = data.optString("is_open_reela", "");
                  if (StringUtils.contentEquals(is_open_reela,"1")){
                      PrefsStore.getInstance().getMmkv().putBoolean("is_open_reela", true);
                  }else {
                      PrefsStore.getInstance().getMmkv().putBoolean("is_open_reela", false);
                  }
              }

          } catch (Exception ex) {
            try {
              JSONObject json = new JSONObject();
              json.put("s_stage", "js_error");
              json.put("s_catch_msg", ex.toString());
              json.put("s_catch_code", "1009");
              GlDataManager.thinking.eventTracking("s_app_listener_catch", json);
            } catch (JSONException ignored) {
            }
          }
        }

        @Override
        public void onFailure(JSONObject object) {
          if (object != null) {
            try {


              JSONObject json = new JSONObject();
              json.put("s_stage", "getInfoModel_failure");
              json.put("s_catch_msg", object.toString());
              json.put("s_catch_code", "1009");
              GlDataManager.thinking.eventTracking("s_app_listener_catch", json);
            } catch (JSONException ignored) {
            }
          }
        }
      });
    }catch (Exception ignored){

    }
  }


  /**
   * Reads the same key setInstallTime writes. While it still holds 1 the read is retried on each
   * call; after an exception installTime becomes 0, which is not 1, so it is not read again.
   */
  public static long getInstallTime() {
    try {
      if (installTime == 1){
        installTime = PrefsStore.getInstance().getLong("s_is_first_open_time", 1);
      }
    } catch (Exception e) {
      installTime = 0;
    }
    return installTime;
  }




  /**
   * The player is destroyed before the activity's own teardown.
   */
  @Override protected void onDestroy ()
  {
    if (mUnityPlayer != null) {
      mUnityPlayer.destroy();
    }
    super.onDestroy();
  }

  // onPause()/onResume() must be sent to UnityPlayer to enable pause and resource recreation on resume.
  @Override protected void onPause()
  {
    // Marks the state as "ad" on every pause, before the SDK bridge and player are paused.
    sAnrState = "ad";
    super.onPause();
    if(sdkbridge != null) {
        SDKBridge.onPause();
    }

    if (mUnityPlayer != null) {
      mUnityPlayer.onPause();
    }

  }

  @Override protected void onResume()
  {
    // Only "ad" becomes "game", so "init" lasts until the first pause.
    if ("ad".equals(sAnrState)) {
      sAnrState = "game";
    }
    super.onResume();
    if(sdkbridge!= null) {
      SDKBridge.onResume();
    }
    if (mUnityPlayer != null) {
      mUnityPlayer.onResume();
    }
  }

  @Override protected void onStart()
  {
    super.onStart();
    if (mUnityPlayer != null) {
      mUnityPlayer.onStart();
    }
  }

  /**
   * The player is stopped before the SDK bridge.
   */
  @Override protected void onStop() {
    super.onStop();
    if (mUnityPlayer != null) {
      mUnityPlayer.onStop();
    }
    if(sdkbridge != null) {
        SDKBridge.onStop();
    }
  }
  /**
   * Returns the "startup" int from that preferences file, or 0 when it is absent.
   */
  public int getStartTime(){
    SharedPreferences shared = getSharedPreferences("fangkuaipintu", Activity.MODE_PRIVATE);
    return shared.getInt("startup", 0);
  }

  public void onUnityPlayerQuitted()
  {
  }
  public void onUnityPlayerUnloaded()
  {
    // The task goes to the background instead of finishing when the player unloads.
    moveTaskToBack(true);
  }

  // Forward configuration changes to the player
  @Override public void onConfigurationChanged(@NonNull Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    mUnityPlayer.configurationChanged(newConfig);
  }

  @Override public boolean dispatchKeyEvent(KeyEvent event)
  {
    // Only ACTION_MULTIPLE events are injected here; other key events go through normal dispatch,
    // which reaches onKeyDown and onKeyUp.
    if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
    {
      return mUnityPlayer.injectEvent(event);
    }
    return super.dispatchKeyEvent(event);
  }

  // Key presses go straight to the player
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.onKeyDown(keyCode, event); }
  @Override public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.onKeyUp(keyCode, event); }

  @Override public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    mUnityPlayer.windowFocusChanged(hasFocus);
  }


  /**
   * Opening the asset is the test: a missing file throws IOException, which is printed and gives
   * false.
   */
  public boolean CheckAssetExist(String fileName) {

    AssetManager am = getAssets();
    try {
      InputStream is = am.open(fileName);
      if (is != null) {
        is.close();
        return true;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return false;
  }
  /**
   * Returns false with no ConnectivityManager or no active network, and otherwise whether that
   * network is available.
   */
  public boolean isNetworkAvailable() {
      ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

      if (connectivityManager == null) {
          return false;
      } else {
          NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
          return networkInfo != null && networkInfo.isAvailable();
      }
  }

  // Pass generic touch events to UnityPlayer, override this if you have special requirements (e.g. finer control of which events should be passed to Unity, or you could do additional processing here)
  @Override public boolean onTouchEvent(MotionEvent event) { return mUnityPlayer.onTouchEvent(event); }
  @Override public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.onGenericMotionEvent(event); }

  //Low memory warning should be sent to Unity
  @Override public void onLowMemory()
  {
    super.onLowMemory();
    if (mUnityPlayer != null) {
      mUnityPlayer.lowMemory();
    }
  }
  @Override public void onTrimMemory(int level)
  {
      super.onTrimMemory(level);
      // 处理不同内存压力级别下的回收逻辑
      switch (level) {
          case TRIM_MEMORY_RUNNING_MODERATE:
              sAnrMemoryType = "moderate";
              break;
          case TRIM_MEMORY_RUNNING_LOW:
              sAnrMemoryType = "low";
              break;
          case TRIM_MEMORY_RUNNING_CRITICAL:
              sAnrMemoryType = "critical";
              sTrimTime++;
              if (mUnityPlayer != null) {
                  mUnityPlayer.lowMemory();
              }
              break;
          case TRIM_MEMORY_BACKGROUND:
              sAnrMemoryType = "background";
              break;
          case TRIM_MEMORY_MODERATE:
              sAnrMemoryType = "middle";
              break;
          case TRIM_MEMORY_COMPLETE:
              sAnrMemoryType = "complete";
              break;

      }
  }
  /**
   * Set by setInstallTime on each onCreate.
   */
  public static boolean sIsFirstInstall = false;  //判断是否第一次开启游戏
  /**
   * Moves from "init" to "ad" on pause and to "game" on resume.
   */
  public static String sAnrState = "init";  //init game ad
  public static String sAnrMemoryType = "un"; //un moderate low critical background middle complete //信号类型
  /**
   * Counts TRIM_MEMORY_RUNNING_CRITICAL callbacks in this process.
   */
  public static int sTrimTime = 0; //内存警告次数

  public static String sAnrUserType = "un"; //用户类型

  /**
   * While 0, setHsSdkUser sends nothing.
   */
  public static int hssdkwaynum = 0;

}
