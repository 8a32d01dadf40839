/*
 * Checks a two-tier bitmap memory cache: a byte-bounded LRU cache that hands what it drops to a
 * weak cache, and a composite built over the two. The first case traces eviction order, three trim
 * levels and an entry larger than the whole LRU capacity. The second stores and reads back through
 * the composite, trims everything, and then runs a pair of caches that hold nothing.
 */
package app.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;

import coil.memory.MemoryCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Map;

// the plain Application: these library calls need no app start
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MemoryCacheTest {
    /**
     * Every key and every stored entry carries this same map, so a key rebuilt by key() with the
     * same name matches the one used to store.
     */
    private static final Map EXTRAS = Collections.singletonMap("w", "10");

    private static MemoryCache.Key key(String name) {
        return new MemoryCache.Key(name, EXTRAS);
    }

    private static Bitmap bitmap() {
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888); // 400 bytes
    }

    @Test
    public void lruEvictsTheOldestIntoTheWeakCacheAndTrimMemoryEmptiesIt() {
        WeakMemoryCache weak = new WeakMemoryCache();
        // A capacity of 1000 bytes holds two 400-byte bitmaps; a third (1200 bytes) has to push
        // one out.
        LruMemoryCache lru = new LruMemoryCache(1000, weak);
        Bitmap a = bitmap();
        Bitmap b = bitmap();
        Bitmap c = bitmap();
        lru.set(key("a"), a, EXTRAS);
        lru.set(key("b"), b, EXTRAS);
        // Reading a makes b the least recently used, so adding c evicts b rather than a.
        lru.get(key("a"));
        lru.set(key("c"), c, EXTRAS);

        assertNull(lru.get(key("b")));
        // The evicted b is still reachable through the weak cache.
        assertSame(b, weak.get(key("b")).a());
        assertSame(a, lru.get(key("a")).a());

        // UI_HIDDEN leaves the LRU contents as they are.
        lru.trimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertSame(c, lru.get(key("c")).a());
        // RUNNING_LOW drops a but keeps c, which was read just above and so is the more recently
        // used of the two.
        lru.trimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertNull(lru.get(key("a")));
        assertSame(c, lru.get(key("c")).a());
        // BACKGROUND clears the LRU cache, but c still lives in the weak cache.
        lru.trimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        assertNull(lru.get(key("c")));
        assertSame(c, weak.get(key("c")).a());

        // 20 x 20 x 4 bytes is 1600 bytes, more than the whole 1000-byte capacity, so the LRU
        // cache never keeps it and it lands in the weak cache at once.
        Bitmap big = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        lru.set(key("big"), big, EXTRAS);
        assertNull(lru.get(key("big")));
        assertSame(big, weak.get(key("big")).a());
    }

    @Test
    public void compositeStoresInPrimaryAndLooksUpBoth() {
        WeakMemoryCache weak = new WeakMemoryCache();
        LruMemoryCache strong = new LruMemoryCache(1000, weak);
        // The composite gets the LRU cache first and the weak cache second, and the LRU cache
        // spills into that same weak cache.
        CompositeMemoryCache cache = new CompositeMemoryCache(strong, weak);
        Bitmap a = bitmap();
        cache.c(key("a"), new MemoryCache.b_2(a, EXTRAS));
        MemoryCache.b_2 hit = cache.b(key("a"));
        assertSame(a, hit.a());
        // The entry comes back with the same bitmap and the same extras map it was stored with.
        assertEquals(EXTRAS, hit.b());

        // After a full trim the LRU cache is empty, yet the composite still finds the bitmap
        // through the weak cache.
        cache.a(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        assertNull(strong.get(key("a")));
        assertSame(a, cache.b(key("a")).a());
        assertNull(cache.b(key("none")));

        // the no-op pair: the sized adapter hands stores to a cache that keeps nothing
        CompositeMemoryCache empty = new CompositeMemoryCache(new SizedMemoryCache(new NoOpMemoryCache()), new NoOpMemoryCache());
        empty.c(key("a"), new MemoryCache.b_2(a, EXTRAS));
        // Nothing written to the pair can be read back.
        assertNull(empty.b(key("a")));
    }
}
