/*
 * Bitmap cache contract in which every store also carries an int size from the caller.
 */
package app.memory;

import android.graphics.Bitmap;

import coil.memory.MemoryCache;

import java.util.Map;

public interface SizedBitmapMemoryCache {
    MemoryCache.b_2 get(MemoryCache.Key key);

    void setWithSize(MemoryCache.Key key, Bitmap bitmap, Map extras, int size);

    void trimMemory(int level);
}
