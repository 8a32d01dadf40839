/*
 * String preference under hs_networkTypePolicy whose fallback for an absent key is the value
 * supplied at construction.
 */
package app.settings;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class NetworkTypePolicySetting extends PrefItem<String> {
    private final String defaultValue;

    NetworkTypePolicySetting(Future<SharedPreferences> future, String defaultValue) {
        super(future, "hs_networkTypePolicy");
        this.defaultValue = defaultValue;
    }

    @Override
    void save(SharedPreferences.Editor editor, Object o) {
        // Saving null removes the key in SharedPreferences, so the next load returns the
        // constructor's default.
        saveString(editor, (String) o);
    }

    @Override
    void load(SharedPreferences sharedPreferences) {
        value = sharedPreferences.getString(key, defaultValue);
    }


    void saveString(SharedPreferences.Editor editor, String value) {
        editor.putString(key, value);
        editor.apply();
    }

}
