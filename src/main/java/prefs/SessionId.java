/*
 * Integer preference under key sessionId that reads 0 when absent. Its package-private constructor
 * limits creation to the prefs package.
 */
package prefs;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class SessionId extends PrefItem<Integer> {
    SessionId(Future<SharedPreferences> future) {
        super(future, "sessionId");
    }

    @Override
    void writeValue(SharedPreferences.Editor editor, Object o) {
        // A null Integer throws when unboxed in putInt.
        writeInt(editor, (Integer) o);
    }

    @Override
    void readValue(SharedPreferences preferences) {
        value = preferences.getInt(key, 0);
    }

    void writeInt(SharedPreferences.Editor editor, Integer value) {
        editor.putInt(key, value);
        editor.apply();
    }
}
