/*
 * Builds the H5 page activities through Robolectric with the extras the bridge sends, then checks
 * several behaviours. These are the URL each page loads, the loading and error overlays, the
 * offline countdown that closes the page, renderer loss, and closing. Most tests take the
 * WebViewClient that the shadow recorded and call its callbacks by hand, in the order a real load
 * would. They then idle the main looper so that the work the activity posted runs before the views
 * are read. Time-outs and countdowns are driven by idleFor, which moves the looper's simulated
 * clock forward.
 */
package org.cocos2dx.javascript.h5;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.unity3d.player.JfeedbackActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Map;

import network.ApiUrls;
import webview.PageKind;
import webview.R;

@RunWith(RobolectricTestRunner.class)
public class ScreensWebPageTest {

    @After
    public void tearDown() {
        // Only the offline test sets this property; clearing it after every test keeps it from
        // reaching the others.
        System.clearProperty("robolectric.useRealCountDownTimer");
    }

    /** The intents SDKBridge (and the launcher shortcut) send. */
    private static <T extends Activity> T open(Class<T> type, String pageType, String param, int channel) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("type", pageType);
        // A null param or a channel of 0 leaves that extra out: reela gets an empty param and
        // loads /reela?param=, while the shortcut gets only channel 1 and loads
        // /feedbook?channel=1.
        if (param != null) intent.putExtra("param", param);
        if (channel != 0) intent.putExtra("channel", channel);
        // setup() takes the activity through create, start and resume, so onCreate has already
        // asked for the page when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static HsWebActivity openReela() {
        return open(HsWebActivity.class, PageKind.reela.name(), "", 0);
    }

    private static WebView web(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * A request that reports itself as the main frame, so an HTTP error on it counts as a failure
     * of the whole page.
     */
    private static WebResourceRequest mainFrame(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void eachPageTypeOpensItsPageFromTheServerSetting() {
        String server = ApiUrls.SCHEME + ApiUrls.HOST;
        HsWebActivity reela = openReela();
        assertEquals(server + "/reela?param=", shadowOf(web(reela)).getLastLoadedUrl());
        // The activity itself is the JavaScript interface that the page reaches as hsh5Message.
        assertSame(reela, shadowOf(web(reela)).getJavascriptInterface("hsh5Message"));
        JfeedbackActivity shortcut = open(JfeedbackActivity.class, "feedbook", null, 1);
        assertEquals(server + "/feedbook?channel=1", shadowOf(web(shortcut)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, visibility(shortcut, R.id.loadingLayout));
    }

    /** A WebView that has loaded its page fully (the shadow's own WebView reports no progress). */
    @Implements(WebView.class)
    public static class FullyLoadedWebView extends ShadowWebView {
        @Implementation
        protected int getProgress() {
            // Fixed at 100 so that onPageFinished counts as a complete load;
            // unfinishedLoadGivesWayAtTheTimeOut runs without this shadow and so has to wait for
            // the time-out.
            return 100;
        }
    }

    @Test
    @Config(shadows = FullyLoadedWebView.class)
    public void loadingGivesWayToThePageOrToTheErrorView() {
        HsWebActivity ok = openReela();
        WebViewClient client = shadowOf(web(ok)).getWebViewClient();
        client.onPageStarted(web(ok), "u", null);
        client.onPageFinished(web(ok), "u");
        // Runs the work the callbacks posted to the main looper; without it the overlays would
        // still show their old state.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, visibility(ok, R.id.loadingLayout));
        assertEquals(View.GONE, visibility(ok, R.id.errorLayout));

        HsWebActivity failed = openReela();
        client = shadowOf(web(failed)).getWebViewClient();
        client.onPageStarted(web(failed), "u", null);
        // A 404 on the main frame before onPageFinished must leave the error view up once loading
        // ends.
        client.onReceivedHttpError(web(failed), mainFrame("u"), new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        client.onPageFinished(web(failed), "u");
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, visibility(failed, R.id.loadingLayout));
        assertEquals(View.VISIBLE, visibility(failed, R.id.errorLayout));
    }

    @Test
    public void offlineShowsTheErrorViewCountingDownThenCloses() {
        System.setProperty("robolectric.useRealCountDownTimer", "true");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network is set before the activity opens, so the page starts offline and goes
        // straight to the error view.
        shadowOf(cm).setActiveNetworkInfo(null);
        HsWebActivity page = openReela();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, visibility(page, R.id.loadingLayout));
        assertEquals(View.VISIBLE, visibility(page, R.id.errorLayout));
        // After 1.5 s the countdown is running; the pattern accepts any count from 1 to 5, since
        // the exact figure depends on when the timer ticked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        String text = ((TextView) page.findViewById(R.id.errorDesc)).getText().toString();
        assertTrue(text, text.matches("(?s).*close in \\([1-5]\\) seconds.*"));
        assertFalse(page.isFinishing());
        // Another 6 s, for 7.5 s in all, runs the countdown out, and the page then finishes.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(page.isFinishing());
    }

    /** A renderer that is gone takes its WebView with it, as the client's "handled" answer says. */
    @Test
    public void goneRendererTakesTheWebViewOut() {
        HsWebActivity page = openReela();
        WebView web = web(page);
        // Passed a null detail; the client answers true and must already have removed the WebView
        // from its parent and destroyed it.
        assertTrue(shadowOf(web).getWebViewClient().onRenderProcessGone(web, null));
        assertNull(web.getParent());
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void closeButtonAndBackKeyFinish() {
        HsWebActivity page = openReela();
        page.findViewById(R.id.ivClose).performClick();
        assertTrue(page.isFinishing());

        HsWebActivity back = openReela();
        // A second activity, because the first one is already finishing; the back key-down alone
        // must finish it.
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(back.isFinishing());
    }

    /** A page that finishes without reporting full progress gives way at the load time-out. */
    @Test
    public void unfinishedLoadGivesWayAtTheTimeOut() {
        HsWebActivity page = openReela();
        WebViewClient client = shadowOf(web(page)).getWebViewClient();
        client.onPageStarted(web(page), "u", null);
        client.onPageFinished(web(page), "u");
        // Without the FullyLoadedWebView shadow the progress stays below full, so after 5 s of
        // simulated time the overlay is still up.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, visibility(page, R.id.loadingLayout));
        // By 10 s in all the load time-out has fired, hiding the overlay without showing the error
        // view.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, visibility(page, R.id.loadingLayout));
        assertEquals(View.GONE, visibility(page, R.id.errorLayout));
    }
}
