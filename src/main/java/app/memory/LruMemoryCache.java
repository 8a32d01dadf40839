/*
 * The strong cache: bitmaps held in LRU order up to maxSize bytes. What it evicts (by size or by
 * trimMemory) goes on to the weak cache; a bitmap larger than the whole cache goes there at once.
 */
package app.memory;

import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;
import android.util.LruCache;

import coil.memory.MemoryCache;

import java.util.Map;

public final class LruMemoryCache implements BitmapMemoryCache {
    private final SizedBitmapMemoryCache weakCache;
    private final LruCache<MemoryCache.Key, Entry> cache;

    /**
     * maxSize is counted in the sizes stored in each Entry. Every removal LruCache makes to free
     * room, including evictAll and trimToSize, passes the entry on to weakCache. Explicit removes
     * and replacements do not pass it on.
     */
    public LruMemoryCache(int maxSize, SizedBitmapMemoryCache weakCache) {
        this.weakCache = weakCache;
        this.cache = new LruCache<MemoryCache.Key, Entry>(maxSize) {
            @Override
            protected int sizeOf(MemoryCache.Key key, Entry entry) {
                return entry.size;
            }

            @Override
            protected void entryRemoved(boolean evicted, MemoryCache.Key key, Entry oldValue, Entry newValue) {
                if (evicted) {
                    LruMemoryCache.this.weakCache.setWithSize(key, oldValue.bitmap, oldValue.extras, oldValue.size);
                }
            }
        };
    }

    @Override
    public MemoryCache.b_2 get(MemoryCache.Key key) {
        Entry entry = cache.get(key);
        return entry == null ? null : new MemoryCache.b_2(entry.bitmap, entry.extras);
    }

    @Override
    public void set(MemoryCache.Key key, Bitmap bitmap, Map extras) {
        // The size is computed once and stored in the Entry, so sizeOf reports the same number
        // whenever the entry is evicted.
        int size = coil.util.a_2.a(bitmap);
        if (size <= cache.maxSize()) {
            cache.put(key, new Entry(bitmap, extras, size));
        } else {
            // A bitmap larger than the whole cache cannot fit. Any older entry under the key is
            // dropped without reaching weakCache, because remove is not an eviction, and the new
            // bitmap goes straight to weakCache.
            cache.remove(key);
            weakCache.setWithSize(key, bitmap, extras, size);
        }
    }

    @Override
    public void trimMemory(int level) {
        // Levels of TRIM_MEMORY_BACKGROUND (40) and above evict everything. RUNNING_LOW (10) and
        // RUNNING_CRITICAL (15) halve the cache, for example 8 MB held becomes 4 MB. UI_HIDDEN
        // (20) and RUNNING_MODERATE (5) change nothing.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            cache.evictAll();
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW && level < ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            cache.trimToSize(cache.size() / 2);
        }
    }

    private static final class Entry {
        final Bitmap bitmap;
        final Map extras;
        final int size;

        Entry(Bitmap bitmap, Map extras, int size) {
            this.bitmap = bitmap;
            this.extras = extras;
            this.size = size;
        }
    }
}
