/*
 * Integer preference under hs_sessionId that reads 0 when the key is absent and writes with apply;
 * it does not override defaultValue.
 */
package app.settings;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class SessionIdSetting extends PrefItem<Integer> {
    SessionIdSetting(Future<SharedPreferences> future) {
        super(future, "hs_sessionId");
    }

    @Override
    void save(SharedPreferences.Editor editor, Object o) {
        saveInt(editor, (Integer) o);
    }

    @Override
    void load(SharedPreferences sharedPreferences) {
        value = sharedPreferences.getInt(key, 0);
    }


    void saveInt(SharedPreferences.Editor editor, Integer value) {
        editor.putInt(key, value);
        editor.apply();
    }


}
