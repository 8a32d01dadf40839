/*
 * Boolean preference under key pausePostFlag that reads false when absent. Writes are applied
 * asynchronously through the given editor.
 */
package prefs;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class PausePostFlag extends PrefItem<Boolean> {
    public PausePostFlag(Future<SharedPreferences> future) {
        super(future, "pausePostFlag");
    }

    @Override
    protected void writeValue(SharedPreferences.Editor editor, Object o) {
        // A non-Boolean argument throws ClassCastException, and a null Boolean throws when unboxed
        // in putBoolean.
        writeBoolean(editor, (Boolean) o);
    }

    @Override
    protected void readValue(SharedPreferences preferences) {
        value = preferences.getBoolean(key, false);
    }

    protected void writeBoolean(SharedPreferences.Editor editor, Boolean value) {
        editor.putBoolean(key, value);
        editor.apply();
    }
}
