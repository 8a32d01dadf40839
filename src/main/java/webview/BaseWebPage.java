/*
 * Gives subclasses the common lifecycle of a page shown in an activity. The constructor inflates a
 * container layout and asks the subclass to fill its main, web and fallback stubs. start() checks
 * connectivity and then either prepares and loads content or shows the fallback. Load callbacks
 * from PageWebViewClient then hide the overlays on success or show the fallback on error. The
 * finished flag is set by finishPage and read by the load callbacks and trackEvent, so they do
 * nothing once the page is closing. An exception during view setup or start is sent as a tracking
 * event and closes the activity.
 */
package webview;

import android.app.Activity;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.zaldetec.juggle.datareport.core.api.GlDataManager;

import org.json.JSONObject;

import app.core.EventParams;
import app.core.StringUtils;

/**
 * 网页基类实现，包含了网页的基本生命周期管理
 */
public abstract class BaseWebPage implements WebPage, View.OnClickListener, PageWebViewClient.PageListener {
    // 成员变量部分
    protected boolean finished = false; // 网页是否已经结束
    /**
     * When true, onLoadSuccess and onLoadError return at once and leave the overlay views as they
     * are.
     */
    protected boolean suspended = false;
    protected Activity activity; // 与网页相关联的 Activity
    protected View primaryView = null; // 主要的视图，通常是加载动画
    protected View webContainer = null; // 网页容器，展示网页内容的视图
    protected View fallbackView = null; // 备用视图，通常是错误提示信息
    /**
     * Stays null if inflating or a setup hook threw, and is set back to null by onDestroy, so
     * getRootView can return null.
     */
    private View rootView; // 根视图，包含所有其他视图
    protected String pageUrl; // 网页的 URL 地址

    /**
     * 构造函数
     *
     * @param activity 与网页相关联的 Activity
     * @param url 网页的 URL 地址
     */
    public BaseWebPage(Activity activity, String url) {
        super();
        this.activity = activity;
        this.pageUrl = url;
        // Both hooks run inside this constructor, before a subclass's own field initializers, so
        // setup hooks must not depend on subclass fields that have explicit initial values.
        initViews(); // 初始化视图
        initialize(); // 初始化其他操作
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        try {
            // Inflated with no parent, so the view is unattached; the caller places getRootView()
            // into its own hierarchy.
            rootView = LayoutInflater.from(activity).inflate(R.layout.activity_container, null);
            ViewStub mainViewStub = rootView.findViewById(R.id.mainView);
            // The stubs are filled in order: main, then web, then fallback; a throw in one skips
            // the rest and lands in the catch below.
            setupMainView(mainViewStub);
            ViewStub webViewStub = rootView.findViewById(R.id.webContainerViewStub);
            setupWebView(webViewStub);
            ViewStub fallbackViewStub = rootView.findViewById(R.id.fallbackView);
            setupErrorView(fallbackViewStub);
        } catch (Exception e) {
            // A null root tells callers that setup failed, after the failure is reported and the
            // activity is asked to finish.
            rootView = null; // 初始化视图失败，将 rootView 置为 null
            EventParams eventParams = new EventParams();
            eventParams.put("s_stage", "hsh5");
            eventParams.put("s_catch_msg", e.toString());
            eventParams.put("s_catch_code", "3450");
            GlDataManager.thinking.eventTracking("s_app_listener_catch", eventParams.build());
            finishPage(); // 结束网页相关操作
        }
    }

    /**
     * 获取根视图
     *
     * @return 根视图
     */
    @Override
    public View getRootView() {
        return rootView;
    }

    /**
     * 处理按键事件
     * 默认情况下返回键会关闭网页
     *
     * @return 若处理了按键事件则返回 true，否则返回 false
     */
    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        // Only the down event of the back key is consumed; its up event and all other keys return
        // false so the activity handles them.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finishPage();
                return true;
            }
        }
        return false;
    }

    /**
     * 网页开始加载内容，并检查网络状态
     * 如果网络可用则加载内容，否则显示备用视图
     */
    @Override
    public void start() {
        try {
            // NetworkUtil treats its own exceptions as connected, so this branch is also taken
            // when the check itself fails.
            if (NetworkUtil.isNetworkAvailable(activity)) {
                prepare();
                loadContent();
            } else {
                // Neither prepare nor loadContent runs on this path.
                showFallback(); // 显示备用视图
            }
        } catch (Exception ex) {
            EventParams eventParams = new EventParams();
            eventParams.put("s_stage", "hsh5");
            eventParams.put("s_catch_msg", ex.toString());
            eventParams.put("s_catch_code", "3450");
            GlDataManager.thinking.eventTracking("s_app_listener_catch", eventParams.build());
            // Marks the page finished, so later load callbacks from the WebView return early.
            finishPage();
        }
    }

    /**
     * 初始化操作，由子类实现
     */
    protected abstract void initialize();

    /**
     * 准备加载内容，由子类实现
     */
    protected abstract void prepare();

    /**
     * 设置主要视图，由子类实现
     *
     * @param stub 主要视图的 ViewStub
     */
    protected abstract void setupMainView(ViewStub stub);

    /**
     * 设置网页视图，由子类实现
     *
     * @param stub 网页视图的 ViewStub
     */
    protected abstract void setupWebView(ViewStub stub);

    /**
     * 设置备用视图，由子类实现
     *
     * @param stub 备用视图的 ViewStub
     */
    protected abstract void setupErrorView(ViewStub stub);

    /**
     * 加载网页内容，由子类实现
     */
    protected abstract void loadContent();

    /**
     * 加载网页内容开始回调
     * 默认实现为空
     */
    @Override
    public void onLoadStarted() {
    }

    /**
     * 重载网页加载 URL 回调
     * 默认返回 false
     *
     * @param done  是否已执行过加载结束回调
     * @param uri   URL
     * @return false
     */
    @Override
    public boolean shouldOverrideUrl(boolean done, Uri uri) {
        // PageWebViewClient returns this value from shouldOverrideUrlLoading, so false lets the
        // WebView load the URL itself.
        return false;
    }

    /**
     * 加载网页内容成功回调
     * 如果网页未结束且未挂起，则隐藏视图
     */
    @Override
    public void onLoadSuccess() {
        try {
            if (finished) {
                return;
            }
            if (suspended) {
                return;
            }
            // Only the loading and fallback overlays are hidden; the web container keeps its
            // visibility.
            hideViews();
        } catch (Exception e) {
        }
    }

    /**
     * 页面加载结束回调
     * 默认实现为空
     */
    @Override
    public void onLoadFinished() {
    }

    /**
     * 加载网页内容失败回调
     * 如果网页未结束且未挂起，则显示备用视图
     */
    @Override
    public void onLoadError() {
        try {
            if (finished) {
                return;
            }
            if (suspended) {
                return;
            }
            showFallback();
        } catch (Exception e) {
        }
    }

    /**
     * 网页结束时调用，清除相关资源
     */
    @Override
    public void onDestroy() {
        // After this, activity is null, so isActive is false and finishPage, hideViews and the
        // countdown finish do nothing.
        pageUrl = null; // 清空 URL 地址
        fallbackView = null; // 清空备用视图
        primaryView = null; // 清空主要视图
        webContainer = null; // 清空网页容器
        rootView = null; // 清空根视图
        activity = null; // 清空 Activity 引用
    }

    /**
     * 设置指定视图的可见性
     *
     * @param view     要设置可见性的视图
     * @param visibility 可见性值，取值为 View.VISIBLE、View.GONE 或 View.INVISIBLE
     */
    protected void setViewVisibility(View view, int visibility) {
        // A null view, such as one whose stub was never inflated, is skipped.
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * 结束网页相关操作
     */
    protected void finishPage() {
        // Set before the activity check, so callbacks stop even when the activity is already
        // finishing or gone.
        finished = true; // 标记网页已结束
        if (isActive()) {
            activity.finish(); // 结束 Activity
        }
    }

    /**
     * 判断当前 Activity 是否处于活动状态
     *
     * @return 若处于活动状态则返回 true，否则返回 false
     */
    protected boolean isActive() {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * 隐藏视图
     */
    public void hideViews() {
        if (!isActive()) {
            return;
        }
        setViewVisibility(primaryView, View.GONE);
        setViewVisibility(fallbackView, View.GONE);
    }

    /**
     * 显示备用视图
     */
    public void showFallback() {
        setViewVisibility(primaryView, View.GONE);
        setViewVisibility(fallbackView, View.VISIBLE);
    }

    /**
     * 触发事件跟踪
     *
     * @param eventName 事件名称
     * @param json      事件相关的 JSON 数据
     */
    public void trackEvent(String eventName, JSONObject json) {
        try {
            // Once the page is finished, the event is dropped rather than sent.
            if (finished) {
                StringBuilder sb = new StringBuilder();
                sb.append("WebBase : trackEvent return : eventName = ");
                sb.append(eventName);
                sb.append(" ; json = ");
                sb.append(json == null ? "" : json.toString());
                return;
            }
            // Null or empty names are skipped; a null json is passed through as is.
            if (StringUtils.isNotEmpty(eventName)) {
                GlDataManager.thinking.eventTracking(eventName, json);
            }
        } catch (Exception e) {
            String error = e.toString();
        }
    }
}
