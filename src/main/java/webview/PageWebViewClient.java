/*
 * Turns WebView callbacks into PageListener calls. Each page start resets the per-load flags and
 * schedules finishRunnable for ten seconds later. finishRunnable reports success, or error if a
 * main-frame error was seen. onPageFinished posts it earlier once the page reaches 100 percent
 * progress or has errored, unless a redirect happened or the time-out already ran. The handler
 * uses the main looper, the thread WebViewClient callbacks arrive on, so the flags are shared
 * without locking.
 */
package webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

public class PageWebViewClient extends WebViewClient {

    public interface PageListener {
        //开始加载页面
        void onLoadStarted();

        //重载网页加载URL
        boolean shouldOverrideUrl(boolean done, Uri uri);

        //加载网页内容成功
        void onLoadSuccess();

        //页面加载结束
        void onLoadFinished();

        //加载网页内容失败
        void onLoadError();
    }

    /**
     * Set only by main-frame errors and cleared at each page start.
     */
    private boolean hasError = false;
    /**
     * Set when a URL load is intercepted before the time-out; onPageFinished then leaves reporting
     * to the time-out runnable.
     */
    private boolean redirected = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PageListener listener;
    /**
     * Once set, later page finishes are ignored and shouldOverrideUrl receives done as true.
     */
    private boolean timeoutFired = false;
    private int progress = 0;
    // load time-out: when it fires, the page reports success or error as things stand
    private static final long TIMEOUT_MS = 10000;

    public PageWebViewClient(PageListener listener) {
        super();
        this.listener = listener;
    }

    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            timeoutFired = true;
            if (listener == null)
                return;
            try {
                if (!hasError) {
                    listener.onLoadSuccess();
                } else {
                    listener.onLoadError();
                }
            } catch (Exception ex) {
            }
        }
    };

    @Override
    public void onPageFinished(WebView view, String url) {
        // Called on every finish, before any of the checks below.
        listener.onLoadFinished();
        if (timeoutFired)
            return;
        if (redirected)
            return;
        if (view != null) {
            progress = view.getProgress();
        }
        // With no error and progress 80, it returns and waits for a later finish or the time-out;
        // with an error and progress 30, it continues and reports at once.
        if (!hasError && progress != 100)
            return;
        // The pending time-out is dropped, so the result is reported once through the posted
        // runnable.
        handler.removeCallbacks(finishRunnable);
        if (hasError) {
            handler.post(finishRunnable);
        } else {
            handler.post(finishRunnable);
            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, @Nullable Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        hasError = false;
        timeoutFired = false;
        redirected = false;
        progress = 0;
        handler.removeCallbacks(finishRunnable);
        // The earlier time-out is removed first, so each load has at most one pending report.
        handler.postDelayed(finishRunnable, TIMEOUT_MS);
        if (listener != null) {
            try {
                listener.onLoadStarted();
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // Errors on sub-resources such as images or scripts do not mark the page as failed.
        if (request.isForMainFrame()) {
            hasError = true;
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // The WebView can't be used once its renderer is gone: it is taken out and destroyed, so
        // the crash is handled as the true return says.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.destroy();
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // A redirect seen after the time-out no longer blocks anything, because the result is
        // already reported.
        if (!timeoutFired) redirected = true;
        if (listener != null && request != null) {
            try {
                if (timeoutFired)
                    return listener.shouldOverrideUrl(true, request.getUrl());
                return listener.shouldOverrideUrl(false, request.getUrl());
            } catch (Exception e) {
            }
        }
        // Reached when there is no listener, no request, or the listener threw; the WebView then
        // applies its default handling.
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // As with HTTP errors, only main-frame failures turn the result into onLoadError.
        if (request.isForMainFrame()) {
            hasError = true;
        }
    }
}
