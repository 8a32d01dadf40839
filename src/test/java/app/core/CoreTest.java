/*
 * Exercises the core helpers: PrefsStore reads, writes and segments, TaskExecutor, StringUtils,
 * ConfigReader, MemoryMonitor and EventParams. setUp hands AppContextHolder the Robolectric
 * application before each case. PrefsStore is one shared instance. The init-wait case resets its
 * private static initialized flag and prefs field by reflection, then runs init on a context whose
 * getSharedPreferences blocks, to check that a concurrent read waits. Waits use latches or
 * deadlines of five seconds, so a stuck task fails the case instead of hanging it.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
    }

    @Test
    public void prefsStoreKeepsValuesInTheMmkvStore() {
        PrefsStore store = PrefsStore.getInstance();
        store.putString2("abtest", "bx7");
        store.putInt("clodStarNum", 3);
        // Three days plus one second ago, 3*86400000+1000 ms, which getDaysSinceFirstOpen counts
        // as 3 whole days.
        store.putLong("s_is_first_open_time", System.currentTimeMillis() - 3 * 86400000L - 1000);
        store.putBoolean("is_open_reela", true);

        assertEquals("bx7", store.getString2("abtest", ""));
        assertEquals(3, store.getInt("clodStarNum", 0));
        assertTrue(store.getBoolean("is_open_reela", false));
        // getAbTestValue returns what was stored under abtest above.
        assertEquals("bx7", store.getAbTestValue());
        assertEquals(3, store.getDaysSinceFirstOpen());
        // A null key yields an empty string even though a default is given; a missing key yields
        // the default.
        assertEquals("", store.getString2(null, "x"));
        assertEquals("d", store.getString2("missing", "d"));
    }

    @Test
    public void addedSegmentsReachTheSegmentReaders() {
        PrefsStore store = PrefsStore.getInstance();
        store.addSegment("seg_1010_3");
        assertTrue(store.getSegments().contains("seg_1010_3"));
        JSONObject json = new JSONObject();
        // putSegments writes the segments into the given object under s_ad_seg.
        store.putSegments(json);
        assertTrue(json.optString("s_ad_seg").contains("seg_1010_3"));
    }

    @Test
    public void taskExecutorRunsAndSchedules() throws Exception {
        // Two counts: one for the immediate task and one for the delayed task.
        CountDownLatch ran = new CountDownLatch(2);
        TaskExecutor.getInstance().execute(ran::countDown);
        // Start is taken before schedule, so the elapsed time covers the whole 100 ms delay.
        long start = System.nanoTime();
        TaskExecutor.getInstance().schedule(ran::countDown, 100, TimeUnit.MILLISECONDS);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(100));
    }

    @Test
    public void stringUtilsCompareTestAndSplit() {
        assertTrue(StringUtils.contentEquals("abc", new StringBuilder("abc")));
        assertFalse(StringUtils.contentEquals("abc", null));
        assertTrue(StringUtils.contentEquals(null, null));
        assertTrue(StringUtils.isBlank("  "));
        assertTrue(StringUtils.isEmpty(""));
        assertFalse(StringUtils.isNotEmpty(null));
        assertEquals(0, StringUtils.length(null));
        // Each character of the separator string, comma and space, splits, and runs of them give
        // no empty tokens, so "a, b,,c" becomes a, b, c.
        assertEquals(Arrays.asList("a", "b", "c"), Arrays.asList(StringUtils.split("a, b,,c", ", ")));
        // Empty input gives an empty array, while null input gives null.
        assertEquals(0, StringUtils.split("", ",").length);
        assertNull(StringUtils.split(null, ","));
    }

    @Test
    public void configReaderReadsSharedPreferencesAndManifestMetaData() throws Exception {
        // The LanType store maps to the shared preferences file lantype, where the assert after
        // the read finds the value.
        ConfigReader.write(app, ConfigReader.StoreType.LanType, "lan", "fr", ConfigReader.SourceType.SP);
        assertEquals("fr", ConfigReader.read(app, ConfigReader.StoreType.LanType, "lan", ConfigReader.SourceType.SP));
        assertEquals("fr", app.getSharedPreferences("lantype", 0).getString("lan", ""));
        // The same key in the IdfaS store is not found and read returns an empty string; an empty
        // key does the same.
        assertEquals("", ConfigReader.read(app, ConfigReader.StoreType.IdfaS, "lan", ConfigReader.SourceType.SP));
        assertEquals("", ConfigReader.read(app, ConfigReader.StoreType.LanType, "", ConfigReader.SourceType.SP));

        // Robolectric's package manager lets the case set the application meta-data that
        // ConfigReader reads for the ManifestXML source.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        info.metaData.putString("channel", "gp");
        assertEquals("gp", ConfigReader.read(app, ConfigReader.StoreType.Urls, "channel", ConfigReader.SourceType.ManifestXML));
        // an application that declares no meta-data at all
        info.metaData = null;
        assertEquals("", ConfigReader.read(app, ConfigReader.StoreType.Urls, "channel", ConfigReader.SourceType.ManifestXML));
    }

    /** A second thread that reads while init is still running waits for it, instead of finding no store. */
    @Test
    public void prefsReadDuringInitWaitsForIt() throws Exception {
        PrefsStore store = PrefsStore.getInstance();
        // the store is set up by the earlier calls; take it back to before init (no public path does)
        Field initialized = PrefsStore.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        // prefs is cleared, so a read that does not wait for init would find no store.
        Field prefs = PrefsStore.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(store, null);

        CountDownLatch inInit = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // getSharedPreferences signals inInit and then blocks until release, holding init partway
        // through.
        Context slow = new ContextWrapper(app) {
            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                inInit.countDown();
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                return super.getSharedPreferences(name, mode);
            }
        };
        Thread first = new Thread(() -> store.init(slow));
        first.start();
        // The first thread is now inside init.
        assertTrue(inInit.await(5, TimeUnit.SECONDS));
        String[] read = new String[1];
        Thread second = new Thread(() -> read[0] = store.getString2("during_init", "d"));
        second.start();
        // Gives the reader up to 500 ms to reach the store while init is still blocked; it should
        // wait rather than return.
        second.join(500);
        // Unblocks init, after which the reader finishes with the store in place.
        release.countDown();
        first.join(5000);
        second.join(5000);
        // the key is not stored: the default comes back from the store ("" would mean no store)
        assertEquals("d", read[0]);
    }

    @Test
    public void memoryMonitorTakesASnapshot() throws Exception {
        // a refresh that fails (no context to ask) does not stop the next one
        MemoryMonitor.getInstance().start(null);
        CountDownLatch failed = new CountDownLatch(1);
        // A task run on TaskExecutor after start(null), awaited before the baseline timestamp is
        // read.
        TaskExecutor.getInstance().execute(failed::countDown);
        assertTrue(failed.await(5, TimeUnit.SECONDS));
        long before = MemoryMonitor.getInstance().getPrimaryState().getTimestamp();
        // Two milliseconds pass so a newer snapshot's millisecond timestamp is strictly larger.
        Thread.sleep(2);

        MemoryMonitor.getInstance().start(app);
        long deadline = System.currentTimeMillis() + 5000;
        // Polls every 20 ms, for up to five seconds, until a snapshot newer than the baseline
        // appears.
        while (MemoryMonitor.getInstance().getPrimaryState().getTimestamp() == before && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        MemoryMonitor.MemorySnapshot snapshot = MemoryMonitor.getInstance().getPrimaryState();
        assertTrue(snapshot.getTimestamp() > before);
        assertTrue(snapshot.isValid());
        assertTrue(snapshot.getAvailMem() >= 0);
        // CPU use is a percentage, so it must lie from 0 to 100.
        assertTrue(snapshot.getCpuPercent() >= 0 && snapshot.getCpuPercent() <= 100);
    }

    @Test
    public void eventParamsBuildTheJsonTheCallersSend() throws Exception {
        // putIf stores its pair only when the flag is true; putStatus stores the enum's name, here
        // NEW.
        JSONObject json = new EventParams().putString("s_stage", "hsh5").putInt("n", 2).putBoolean("a3", true)
                .putNumber("s_ad_ecpm", 1.5).putIf(false, "skipped", 1).putIf(true, "kept", "y")
                .putStatus("s_request_status", Thread.State.NEW).build();
        assertEquals("hsh5", json.getString("s_stage"));
        assertEquals(2, json.getInt("n"));
        assertTrue(json.getBoolean("a3"));
        assertEquals(1.5, json.getDouble("s_ad_ecpm"), 0);
        assertFalse(json.has("skipped"));
        assertEquals("y", json.getString("kept"));
        assertEquals("NEW", json.getString("s_request_status"));
        Map<String, Object> map = new EventParams().put("k", "v").toMap();
        assertEquals("v", map.get("k"));
        // A NaN number is left out, so the key is absent.
        assertFalse(new EventParams().putNumber("bad", Double.NaN).build().has("bad"));
    }
}
