/*
 * Every read and write locks on the future, so items sharing one preferences future run one at a
 * time. getValue loads only once, through load. When the key is absent, load writes defaultValue
 * back through setValue. If the future fails, the default is returned and the item is not marked
 * loaded, so the next read tries again. The base save and load handle String values only.
 */
package app.settings;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

/**
 * One value kept in SharedPreferences under one key: loaded on the first read, saved on every
 * set, and defaultValue() when the file holds nothing for it.
 */
public abstract class PrefItem<T> {
    private final Future<SharedPreferences> future;
    final String key;
    T value;
    private boolean loaded;

    PrefItem(Future<SharedPreferences> future, String key) {
        this.future = future;
        this.key = key;
    }

    public T getValue() {
        synchronized (future) {
            if (!loaded) {
                SharedPreferences preferences = preferences();
                if (preferences == null) {
                    return defaultValue();
                }
                loaded = true;
                load(preferences);
            }
            return value;
        }
    }

    public void setValue(T value) {
        synchronized (future) {
            this.value = value;
            loaded = true;
            SharedPreferences preferences = preferences();
            if (preferences != null) {
                save(preferences.edit(), value);
            }
        }
    }

    void save(SharedPreferences.Editor editor, Object o) {
        editor.putString(key, (String) o);
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    void load(SharedPreferences sharedPreferences) {
        String stored = sharedPreferences.getString(key, null);
        if (stored == null) {
            // setValue locks the future again, which this thread already holds through getValue;
            // Java monitors are reentrant, so it proceeds.
            setValue(defaultValue());
        } else {
            value = (T) stored;
        }
    }

    T defaultValue() {
        return null;
    }

    private SharedPreferences preferences() {
        try {
            return future.get();
        } catch (Exception e) {
            return null;
        }
    }
}
