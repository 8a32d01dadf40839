/*
 * Long preference under hs_lastInstallTime; it reads 0 when the key is absent, defaults to 0, and
 * writes through a long put followed by apply.
 */
package app.settings;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class LastInstallTimeSetting extends PrefItem<Long> {

  public LastInstallTimeSetting(Future<SharedPreferences> future) {
    super(future, "hs_lastInstallTime");
  }

  /**
   * o must be a non-null Long; another type throws ClassCastException and null fails on unboxing.
   */
  @Override public void save(SharedPreferences.Editor editor, Object o) {
    saveLong(editor, (Long) o);
  }

  @Override public void load(SharedPreferences sharedPreferences) {
    value = sharedPreferences.getLong(key, 0);
  }

  @Override public Long defaultValue() {
    return 0L;
  }

  public void saveLong(SharedPreferences.Editor editor, Long value) {
    editor.putLong(key, value);
    // apply updates memory at once and writes to disk in the background.
    editor.apply();
  }
}
