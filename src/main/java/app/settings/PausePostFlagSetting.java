/*
 * Boolean preference under hs_pausePostFlag that reads false when the key is absent and writes
 * with apply.
 */
package app.settings;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class PausePostFlagSetting extends PrefItem<Boolean> {
    public PausePostFlagSetting(Future<SharedPreferences> future) {
        super(future, "hs_pausePostFlag");
    }

    @Override
    protected void save(SharedPreferences.Editor editor, Object o) {
        saveBoolean(editor, (Boolean) o);
    }

    @Override
    protected void load(SharedPreferences sharedPreferences) {
        value = sharedPreferences.getBoolean(key, false);
    }

    protected void saveBoolean(SharedPreferences.Editor editor, Boolean value) {
        editor.putBoolean(key, value);
        editor.apply();
    }
}
