/*
 * Checks that the pref items read and write through one SharedPreferences file, handed over as an
 * already completed Future. Each read uses a new item object, so every value must come from the
 * file.
 */
package prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

// the plain Application: these library calls need no app start
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrefsPrefItemTest {

    @Test
    public void prefsAreSavedAndIdsKeptAcrossLoads() throws Exception {
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("prefs_test", Context.MODE_PRIVATE);
        Future<SharedPreferences> future = CompletableFuture.completedFuture(sp);

        // On an empty file the flag reads false.
        assertFalse(new PausePostFlag(future).getValue());
        new PausePostFlag(future).setValue(true);
        new SessionId(future).setValue(9);
        assertTrue(new PausePostFlag(future).getValue());
        assertEquals(Integer.valueOf(9), new SessionId(future).getValue());
        // An unset SuperProperties reads as an empty JSON object.
        assertEquals("{}", new SuperProperties(future).getValue().toString());

        // The first read creates an id and stores it under randomID; the next read and the raw
        // file must both return that same id.
        String id = new RandomId(future).getValue();
        assertEquals(id, new RandomId(future).getValue());
        assertEquals(id, sp.getString("randomID", null));

        RandomDeviceId device = new RandomDeviceId(future);
        // The default is written explicitly, then a new item must read it back as 16 letters and
        // digits.
        device.setValue(device.createDefault());
        assertTrue(new RandomDeviceId(future).getValue().matches("[0-9a-zA-Z]{16}"));
    }
}
