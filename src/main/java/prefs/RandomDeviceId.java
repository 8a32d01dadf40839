/*
 * String preference under key randomDeviceID that reads "" when absent. It supplies a random
 * string as its default value. Writes go through apply, so they are asynchronous.
 */
package prefs;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class RandomDeviceId extends PrefItem<String> {
    public RandomDeviceId(Future<SharedPreferences> future) {
        super(future, "randomDeviceID");
    }

    @Override
    public void writeValue(SharedPreferences.Editor editor, Object o) {
        writeString(editor, (String) o);
    }

    @Override
    public void readValue(SharedPreferences preferences) {
        // Returns an empty string, not null, when the key is missing.
        value = preferences.getString(key, "");
    }

    @Override
    public String createDefault() {
        // Generated by RandomUtils.randomString with argument 16.
        return cn.prisavan.android.utils.RandomUtils.randomString(16);
    }

    public void writeString(SharedPreferences.Editor editor, String value) {
        editor.putString(key, value);
        editor.apply();
    }
}
