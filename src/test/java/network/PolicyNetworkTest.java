/*
 * Runs the config, csr and info fetch models against a local ConfigServer that answers from JSON
 * files in a temporary directory. setUp writes one response file per model, starts the server and
 * points ApiUrls at it. tearDown stops the server and puts the saved host back. Each fetch reports
 * through a callback, so the tests block on a CountDownLatch that either callback releases. They
 * then check the payload handed to the callback and the parameters the server last decoded, found
 * in lastParams.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ads.config.ConfigModel;
import ads.config.CsrModel;
import ads.config.InfoModel;
import com.unity3d.player.App;
import configserver.ConfigServer;

/** The plain Application: the app's own starts every SDK and the frame counter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PolicyNetworkTest {
    private File dir;
    private ConfigServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Read when the test instance is built, before setUp repoints HOST, so tearDown can restore
     * it; JUnit builds one instance per test.
     */
    private final String host = ApiUrls.HOST;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("config-server").toFile();
        write("date.json", "{\"code\":0,\"data\":{\"oprtype\":\"c\"}}");
        write("scheme2.json", "{\"code\":0,\"data\":7}");
        write("info.json", "{\"code\":0,\"data\":{\"ad_info\":{\"abtest\":\"each\"}}}");
        // Given port 0, the port is read back from getPort after start, so HOST can only be set
        // once the server is running.
        server = new ConfigServer(0, dir);
        server.start();
        ApiUrls.SCHEME = "http://";
        ApiUrls.HOST = "localhost:" + server.getPort();
    }

    @After
    public void tearDown() {
        server.stop();
        ApiUrls.HOST = host;
        // A static field that the info test sets to organic; it is reset so the tests that follow
        // start from the empty value.
        App.mediaSoure = "";
    }

    private void write(String name, String json) throws Exception {
        Files.write(new File(dir, name).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Result of a fetch: [0] = success data or null, [1] = failure data or null. */
    private JSONObject[] fetchConfig() throws Exception {
        // An array, because the anonymous callback can only capture effectively final locals but
        // may still fill their elements.
        JSONObject[] result = new JSONObject[2];
        // A count of one, so whichever callback comes first releases the wait; a countDown before
        // await returns also makes the callback's writes visible to this thread.
        CountDownLatch done = new CountDownLatch(1);
        new ConfigModel().fetch(context, new ConfigModel.ConfigCallback() {
            @Override
            public void onSuccess(JSONObject r) {
                result[0] = r;
                done.countDown();
            }

            @Override
            public void onFailure(JSONObject e) {
                result[1] = e;
                done.countDown();
            }
        });
        // Fails the test if neither callback ran within ten seconds, rather than hanging.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void configFetchPlan1GoesThroughCodecToServerAndBack() throws Exception {
        JSONObject[] result = fetchConfig();
        // If the fetch went to onFailure, result[0] is null and this line throws rather than
        // failing an assertion.
        assertEquals("c", result[0].getJSONObject("data").getString("oprtype"));
        // the server decoded the encoded form parameters
        assertEquals("v1", new JSONObject(server.lastParams).getString("api_version"));
    }

    @Test
    public void csrFetchSendsJsonAndReadsJson() throws Exception {
        CsrModel model = new CsrModel();
        model.bundleId = "com.unity3d.player";
        model.disposeId = "k_3";
        JSONObject[] result = new JSONObject[1];
        CountDownLatch done = new CountDownLatch(1);
        model.fetch(context, new CsrModel.CsrCallback() {
            @Override
            public void onSuccess(JSONObject r) {
                result[0] = r;
                done.countDown();
            }

            @Override
            public void onFailure(JSONObject e) {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // scheme2.json holds data 7, so this shows the csr request reached the server and its JSON
        // answer came back intact.
        assertEquals(7, result[0].getInt("data"));
        assertEquals("k_3", new JSONObject(server.lastParams).getString("dispose_id"));
    }

    @Test
    public void serverErrorCodeAndUnreachableServerGoToOnFailure() throws Exception {
        // Rewritten after the server started, so the test relies on the file being read on each
        // request; the nonzero code must reach onFailure carrying the server's msg.
        write("date.json", "{\"code\":3,\"msg\":\"bad\"}");
        JSONObject[] result = fetchConfig();
        assertEquals(null, result[0]);
        assertEquals("bad", result[1].getString("msg"));

        // With the server down the connection fails, and onFailure is still expected, with a code
        // other than 0.
        server.stop();
        result = fetchConfig();
        assertEquals(null, result[0]);
        assertNotEquals(0, result[1].getInt("code"));
    }

    @Test
    public void infoFetchSendsTheUserFieldsAndReadsTheAdConfig() throws Exception {
        // Sent to the server as media_source, as the last assertion checks.
        App.mediaSoure = "organic";
        InfoModel model = new InfoModel();
        model.country = "US";
        JSONObject[] result = new JSONObject[1];
        CountDownLatch done = new CountDownLatch(1);
        model.fetch(context, new InfoModel.InfoCallback() {
            @Override
            public void onSuccess(JSONObject r) {
                result[0] = r;
                done.countDown();
            }

            @Override
            public void onFailure(JSONObject e) {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("each", result[0].getJSONObject("data").getJSONObject("ad_info").getString("abtest"));
        JSONObject sent = new JSONObject(server.lastParams);
        assertEquals("US", sent.getString("country"));
        assertEquals("organic", sent.getString("media_source"));
    }
}
