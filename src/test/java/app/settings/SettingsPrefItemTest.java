/*
 * Checks settings items that each wrap one SharedPreferences key and reach it through a Future. A
 * value set through one instance is read back by a new instance over the same preferences.
 * Generated ids are saved the first time they are read. Unset values, and preferences that cannot
 * be read, fall back to defaults.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.junit.Before;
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
public class SettingsPrefItemTest {
    private SharedPreferences sp;
    private Future<SharedPreferences> future;

    @Before
    public void setUp() {
        sp = RuntimeEnvironment.getApplication().getSharedPreferences("settings_test", Context.MODE_PRIVATE);
        // An already completed future, so every item gets the preferences without waiting.
        future = CompletableFuture.completedFuture(sp);
    }

    @Test
    public void savedSettingsReadBackThroughNewInstances() throws Exception {
        new OptOutFlagSetting(future).setValue(true);
        new SessionIdSetting(future).setValue(42);
        new LoginIdSetting(future).setValue("user-7");
        new SuperPropertiesSetting(future).setValue(new JSONObject().put("vip", 2));

        assertTrue(new OptOutFlagSetting(future).getValue());
        assertEquals(Integer.valueOf(42), new SessionIdSetting(future).getValue());
        assertEquals("user-7", new LoginIdSetting(future).getValue());
        assertEquals(2, new SuperPropertiesSetting(future).getValue().getInt("vip"));
        // The login id sits in the preferences as a plain string under "hs_loginID".
        assertEquals("user-7", sp.getString("hs_loginID", null));
    }

    @Test
    public void randomIdIsMadeOnceAndKeptAcrossLoads() {
        String id = new RandomIdSetting(future).getValue();
        // The first read generates a 36-character id and saves it; a second instance reads back
        // that same value instead of making a new one.
        assertEquals(36, id.length());
        assertEquals(id, new RandomIdSetting(future).getValue());
        assertEquals(id, sp.getString("hs_randomID", null));

        RandomDeviceIdSetting device = new RandomDeviceIdSetting(future);
        // Unlike the random id, the device id is not generated on read: it stays empty until set.
        assertEquals("", device.getValue());
        // defaultValue() produces a fresh 16-character alphanumeric id, and setValue stores it.
        device.setValue(device.defaultValue());
        String deviceId = new RandomDeviceIdSetting(future).getValue();
        assertTrue(deviceId.matches("[0-9a-zA-Z]{16}"));
        // Another defaultValue() call gives a different id, so each call makes a new one and only
        // the stored id stays fixed.
        assertNotEquals(deviceId, device.defaultValue());
    }

    @Test
    public void unsetSettingsFallBackToTheirDefaults() {
        // 500 is the default passed to the constructor, and it is returned while the key is unset.
        assertEquals(Integer.valueOf(500), new MaxCacheSizeSetting(future, 500).getValue());
        assertEquals(0, new SuperPropertiesSetting(future).getValue().length());
        // the {} default was saved, so a later load parses it
        assertEquals("{}", sp.getString("hs_superProperties", null));

        CompletableFuture<SharedPreferences> broken = new CompletableFuture<>();
        broken.completeExceptionally(new IllegalStateException("no file"));
        // A future that fails gives the default 0 rather than throwing.
        assertEquals(Long.valueOf(0L), new LastInstallTimeSetting(broken).getValue());
    }
}
