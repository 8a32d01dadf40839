/*
 * Implements SizedBitmapMemoryCache by discarding everything: lookups always miss with null, and
 * stores and trims have no effect.
 */
package app.memory;

import android.graphics.Bitmap;

import coil.memory.MemoryCache;

import java.util.Map;

public final class NoOpMemoryCache implements SizedBitmapMemoryCache {
    @Override
    public void trimMemory(int level) {
    }

    @Override
    public MemoryCache.b_2 get(MemoryCache.Key key) {
        return null;
    }

    @Override
    public void setWithSize(MemoryCache.Key key, Bitmap bitmap, Map extras, int size) {
    }
}
