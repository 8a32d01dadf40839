/*
 * The weak cache: keeps each bitmap only as long as something else holds it; trimMemory drops
 * the entries whose bitmap is gone.
 */
package app.memory;

import android.graphics.Bitmap;

import coil.memory.MemoryCache;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class WeakMemoryCache implements SizedBitmapMemoryCache {
    /**
     * Guarded by this: every method is synchronized, because HashMap alone does not support
     * concurrent changes.
     */
    private final Map<MemoryCache.Key, Entry> entries = new HashMap<>();

    @Override
    public synchronized MemoryCache.b_2 get(MemoryCache.Key key) {
        // An entry whose bitmap has been collected is removed on lookup, so a miss also prunes the
        // map.
        Entry entry = entries.get(key);
        Bitmap bitmap = entry == null ? null : entry.bitmap.get();
        if (bitmap == null) {
            entries.remove(key);
            return null;
        }
        return new MemoryCache.b_2(bitmap, entry.extras);
    }

    @Override
    public synchronized void setWithSize(MemoryCache.Key key, Bitmap bitmap, Map extras, int size) {
        entries.put(key, new Entry(bitmap, extras));
    }

    @Override
    public synchronized void trimMemory(int level) {
        // Every level prunes the same way: only entries whose bitmap was collected are removed.
        entries.values().removeIf(entry -> entry.bitmap.get() == null);
    }

    private static final class Entry {
        final WeakReference<Bitmap> bitmap;
        final Map extras;

        Entry(Bitmap bitmap, Map extras) {
            this.bitmap = new WeakReference<>(bitmap);
            this.extras = extras;
        }
    }
}
