/*
 * Fills the base page's three stubs with a loading overlay, a WebView layout with a close icon,
 * and an error layout. It sets up the WebView with a PageWebViewClient that reports load results
 * back to this page. A click on the loading layout, the error layout or the close icon closes the
 * activity. Showing the fallback also starts a six-second countdown that rewrites the error text
 * each second and finishes the activity when it ends. onDestroy cancels the timer and detaches and
 * destroys the WebView before the base clears its references. Subclasses still supply initialize
 * and loadContent.
 */
package webview;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;

public abstract class DefaultWebPage extends BaseWebPage {


    private RelativeLayout loadingLayout;
    protected ImageView closeIcon;
    private RelativeLayout errorLayout;
    private TextView countdownText;
    /**
     * One %d placeholder, filled with the whole seconds left on each countdown tick.
     */
    private String networkErrorMessage = "It appears that you might be experiencing some network connectivity issues.\nPlease try switching to a Wi-Fi connection or reconnecting to your network to re-enter the page. \nThis page will automatically close in (%d) seconds.";

    private WebView webView;
    private CountDownTimer countdownTimer;

    public DefaultWebPage(Activity activity, String url) {
        super(activity, url);
    }

    /**
     * 启动倒计时功能，用于显示错误消息中的倒计时，并在倒计时结束后关闭 Activity。
     *
     * @param activity          目标 Activity
     * @param countdownTextView 用于显示倒计时的 TextView
     */
    private void startCountdown(final Activity activity, final TextView countdownTextView) {
        // A repeated fallback replaces the countdown: the earlier timer is cancelled first.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // 6000 ms in total with a tick every 1000 ms; integer division truncates, so 5999 ms left
        // shows as 5.
        countdownTimer = new CountDownTimer(6000, 1000) {
            public void onTick(long millisUntilFinished) {
                int secondsRemaining = (int) (millisUntilFinished / 1000);
                StringBuilder sb = new StringBuilder();
                sb.append("DefaultWebBase : startCountdown : ");
                sb.append(secondsRemaining);
                // Ticks arriving after the activity has closed, or with no text view, leave the
                // text alone.
                if (isActive() && countdownTextView != null) {
                    String errorText = String.format(networkErrorMessage, secondsRemaining);
                    sb = new StringBuilder();
                    sb.append("DefaultWebBase : startCountdown channel: ");
                    sb.append(secondsRemaining);
                    countdownTextView.setText(errorText);
                }
            }

            public void onFinish() {
                if (isActive()) {
                    // isActive reads the base activity field, which onDestroy clears, so the
                    // captured activity is finished only while the page is still live.
                    activity.finish();
                }
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        // Cancelled first so that no tick or finish runs against the views cleared below.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        errorLayout = null;
        loadingLayout = null;
        countdownText = null;
        try {
            // The WebView is detached from its parent before destroy; any exception here,
            // including a null webView when setupWebView never assigned it, is swallowed so the
            // base cleanup still runs.
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView.removeAllViews();
        } catch (Exception e) {
        }
        webView = null;
        // The base runs last because the steps above still read base state.
        super.onDestroy();
    }

    @Override
    protected void prepare() {
    }

    @Override
    public void onClick(View v) {
        // All three clickable areas close the page the same way.
        if (v.getId() == R.id.loadingLayout) {
            finishPage();
        } else if (v.getId() == R.id.errorLayout) {
            finishPage();
        } else if (v.getId() == R.id.ivClose) {
            finishPage();
        }
    }

    @Override
    protected void setupErrorView(ViewStub errorViewStub) {
        if (errorViewStub != null) {
            errorViewStub.setLayoutResource(R.layout.fe_fallback_native_detail);
            fallbackView = errorViewStub.inflate();
            // The error view starts hidden and becomes visible only through showFallback.
            fallbackView.setVisibility(View.GONE);
            errorLayout = fallbackView.findViewById(R.id.errorLayout);
            errorLayout.setOnClickListener(this);
            // This text view receives the formatted countdown message.
            countdownText = fallbackView.findViewById(R.id.errorDesc);
        }
    }

    @Override
    protected void setupMainView(ViewStub loadingViewStub) {
        if (loadingViewStub != null) {
            loadingViewStub.setLayoutResource(R.layout.fe_loading);
            primaryView = loadingViewStub.inflate();
            // The loading view shows from the start until a successful load hides it.
            primaryView.setVisibility(View.VISIBLE);
            loadingLayout = primaryView.findViewById(R.id.loadingLayout);
            loadingLayout.setOnClickListener(this);
        }
    }

    @Override
    protected void setupWebView(ViewStub webViewStub) {
        if (webViewStub != null) {
            webViewStub.setLayoutResource(R.layout.fe_webview_native_detail);
            webContainer = webViewStub.inflate();
            webView = webContainer.findViewById(R.id.webView);
            closeIcon = webContainer.findViewById(R.id.ivClose);
            closeIcon.setOnClickListener(this);
            // This page is the listener, so the client's load results arrive at the base
            // callbacks.
            webView.setWebViewClient(new PageWebViewClient(this));
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setAlpha(1.0f);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            // Scripts in the page reach the activity's methods marked with @JavascriptInterface
            // under the global name hsh5Message; this depends on JavaScript being enabled above.
            webView.addJavascriptInterface(activity, "hsh5Message");
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            // Registers the WebView with the Mobile Ads SDK.
            MobileAds.registerWebView(webView);
        }
    }

    @Override
    public void showFallback() {
        // The base hides the loading view and shows the fallback before the countdown starts.
        super.showFallback();
        try {
            startCountdown(activity, countdownText);
        } catch (Exception ex) {
        }
    }

    public WebView getWebView() {
        return webView;
    }
}
