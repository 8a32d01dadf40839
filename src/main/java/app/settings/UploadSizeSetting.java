/*
 * Integer preference under hs_uploadSize whose fallback for an absent key is the value passed to
 * its package-level constructor.
 */
package app.settings;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class UploadSizeSetting extends PrefItem<Integer> {
    private final int defaultValue;

    UploadSizeSetting(Future<SharedPreferences> future, int defaultValue) {
        super(future, "hs_uploadSize");
        this.defaultValue = defaultValue;
    }

    @Override
    void save(SharedPreferences.Editor editor, Object o) {
        saveInt(editor, (Integer) o);
    }

    @Override
    void load(SharedPreferences sharedPreferences) {
        value = sharedPreferences.getInt(key, defaultValue);
    }


    void saveInt(SharedPreferences.Editor editor, Integer value) {
        editor.putInt(key, value);
        editor.apply();
    }
}
