/*
 * Adapts a SizedBitmapMemoryCache to the BitmapMemoryCache interface for writes only: set passes
 * each bitmap on with a size from coil.util.a_2.a, while get always returns null and trimMemory
 * does nothing.
 */
package app.memory;

import android.graphics.Bitmap;

import coil.memory.MemoryCache;

import java.util.Map;

public final class SizedMemoryCache implements BitmapMemoryCache {
    private final SizedBitmapMemoryCache delegate;

    public SizedMemoryCache(SizedBitmapMemoryCache sizedBitmapMemoryCache) {
        this.delegate = sizedBitmapMemoryCache;
    }

    @Override
    public void trimMemory(int level) {
    }

    @Override
    public MemoryCache.b_2 get(MemoryCache.Key key) {
        return null;
    }

    @Override
    public void set(MemoryCache.Key key, Bitmap bitmap, Map extras) {
        // The size argument is whatever coil.util.a_2.a computes from the bitmap itself; the key
        // and extras map pass through unchanged.
        this.delegate.setWithSize(key, bitmap, extras, coil.util.a_2.a(bitmap));
    }
}
