/*
 * String preference under hs_randomID that relies on PrefItem for storage and only supplies a
 * random UUID string as its default.
 */
package app.settings;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.Future;

/**
 * 随机id
 */
public class RandomIdSetting extends PrefItem<String> {

    public RandomIdSetting(Future<SharedPreferences> future) {
        super(future, "hs_randomID");
    }

    @Override
    String defaultValue() {
        // Evaluated on each call, giving a 36-character string in 8-4-4-4-12 hex groups.
        return UUID.randomUUID().toString();
    }
}
