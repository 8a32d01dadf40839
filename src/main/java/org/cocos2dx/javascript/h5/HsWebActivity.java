package org.cocos2dx.javascript.h5;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import network.ApiUrls;
import webview.DefaultWebPage;
import webview.WebPage;

/**
 * Shows a web page of the app (extras: type = a PageKind name, param) and is the page's "hsh5Message"
 * JavaScript interface.
 */
public class HsWebActivity extends Activity {
    private WebPage page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = new Page(this, pageUrl());
        if (page.getRootView() != null) {
            setContentView(page.getRootView());
            page.start();
        }
    }

    /**
     * The page address: the page server + "/" + type, with param as a query.
     */
    protected String pageUrl() {
        return pageServer().buildUpon().appendPath(getIntent().getStringExtra("type"))
                .appendQueryParameter("param", getIntent().getStringExtra("param")).build().toString();
    }

    /**
     * The app's server (network.ApiUrls: a setting that points at this machine).
     */
    protected Uri pageServer() {
        return Uri.parse(ApiUrls.SCHEME + ApiUrls.HOST);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return page.onKey(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        page.onDestroy();
        super.onDestroy();
    }

    @JavascriptInterface
    public void onEvent(String event) {
        page.onEvent(event);
    }

    @JavascriptInterface
    public String getParam(String key) {
        return page.getParam(key);
    }

    static class Page extends DefaultWebPage {
        Page(Activity activity, String url) {
            super(activity, url);
        }

        @Override
        protected void initialize() {
        }

        @Override
        protected void loadContent() {
            getWebView().loadUrl(pageUrl);
        }

        /** An event the page reports, tracked under its name. */
        @Override
        public void onEvent(String event) {
            trackEvent(event, null);
        }

        /** The extras the page was opened with (type, param). */
        @Override
        public String getParam(String key) {
            return activity.getIntent().getStringExtra(key);
        }
    }
}
