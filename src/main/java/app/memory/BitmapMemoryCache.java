/*
 * Bitmap cache contract in which the caller hands over bitmaps without any size.
 */
package app.memory;

import android.graphics.Bitmap;

import coil.memory.MemoryCache;

import java.util.Map;

public interface BitmapMemoryCache {
    MemoryCache.b_2 get(MemoryCache.Key key);

    void set(MemoryCache.Key key, Bitmap bitmap, Map extras);

    void trimMemory(int level);
}
