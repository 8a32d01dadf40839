/*
 * Caches one preference value behind a Future of SharedPreferences, locking on that Future so all
 * items built on it share one lock. getValue reads storage once, and readValue writes the default
 * back when the key is absent. setValue updates the cache and saves at once. The base read and
 * write treat the value as a String.
 */
package prefs;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

/**
 * One value kept in SharedPreferences under one key: loaded on the first read, saved on every
 * set, and createDefault() when the file holds nothing for it.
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
                // When the Future fails, the default is returned but loaded stays false, so the
                // next read tries storage again.
                if (preferences == null) {
                    return createDefault();
                }
                loaded = true;
                readValue(preferences);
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
                writeValue(preferences.edit(), value);
            }
        }
    }

    void writeValue(SharedPreferences.Editor editor, Object o) {
        editor.putString(key, (String) o);
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    void readValue(SharedPreferences preferences) {
        String stored = preferences.getString(key, null);
        if (stored == null) {
            // setValue takes the same lock again, which Java monitors allow.
            setValue(createDefault());
        } else {
            value = (T) stored;
        }
    }

    T createDefault() {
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
