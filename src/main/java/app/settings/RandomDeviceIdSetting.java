/*
 * String preference under hs_randomDeviceID that reads and writes a plain string and offers a
 * random string as its default.
 */
package app.settings;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

import cn.prisavan.android.utils.RandomUtils;

public class RandomDeviceIdSetting extends PrefItem<String> {

    public RandomDeviceIdSetting(Future<SharedPreferences> future) {
        super(future, "hs_randomDeviceID");
    }

    @Override
    public void save(SharedPreferences.Editor editor, Object o) {
        saveString(editor, (String) o);
    }

    @Override
    public void load(SharedPreferences sharedPreferences) {
        // A missing key loads the fallback given here, not defaultValue().
        value = sharedPreferences.getString(key, "");
    }

    @Override
    public String defaultValue() {
        // Calls RandomUtils.randomString(16) every time it is asked and caches nothing.
        return RandomUtils.randomString(16);
    }

    public void saveString(SharedPreferences.Editor editor, String value) {
        editor.putString(key, value);
        editor.apply();
    }
}
