/*
 * Joins two caches behind coil's MemoryCache interface: trims reach both, lookups try primary then
 * secondary, and stores go to primary only.
 */
package app.memory;

import coil.memory.MemoryCache;

public final class CompositeMemoryCache implements MemoryCache {
    private final BitmapMemoryCache primary;
    private final SizedBitmapMemoryCache secondary;

    public CompositeMemoryCache(BitmapMemoryCache primary, SizedBitmapMemoryCache secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public void a(int level) {
        // Both caches see the same trim level; primary is trimmed first.
        this.primary.trimMemory(level);
        this.secondary.trimMemory(level);
    }

    @Override
    public MemoryCache.b_2 b(MemoryCache.Key key) {
        MemoryCache.b_2 result = this.primary.get(key);
        // Secondary is consulted only when primary returns null, so a primary hit hides any
        // secondary entry for the same key.
        return result == null ? this.secondary.get(key) : result;
    }

    @Override
    public void c(MemoryCache.Key key, MemoryCache.b_2 value) {
        // The stored key is rebuilt from the original through Key.b, with coil.util.c_2.b applied
        // to key.c(). Secondary never receives puts from here; it is reached only through lookups
        // and trims.
        MemoryCache.Key primaryKey = MemoryCache.Key.b(key, null, coil.util.c_2.b(key.c()), 1, null);
        this.primary.set(primaryKey, value.a(), coil.util.c_2.b(value.b()));
    }
}
