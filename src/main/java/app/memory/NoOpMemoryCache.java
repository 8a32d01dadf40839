/*
 * Implements SizedBitmapMemoryCache by discarding everything: lookups always miss with null, and
 * stores and trims have no effect.
 */
package app.memory;

import android.graphics.Bitmap;

import coil.memory.MemoryCache;

import java.util.Map;

public final class NoOpMemoryCache implements SizedBitmapMemoryCache {
    @Override // app.memory.SizedBitmapMemoryCache
    public void trimMemory(int level) {
    }

    @Override // app.memory.SizedBitmapMemoryCache
    public MemoryCache.b_2 get(MemoryCache.Key key) {
        return null;
    }

    @Override // app.memory.SizedBitmapMemoryCache
    public void setWithSize(MemoryCache.Key key, Bitmap bitmap, Map extras, int size) {
    }
}
