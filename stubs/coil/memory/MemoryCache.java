// Stand-in for Coil 2's coil.memory.MemoryCache under the minified names app.memory calls:
// a = trimMemory, b = get, c = set; Key (with copy b and extras c) and b_2 (the cached value).
package coil.memory;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.Objects;

public interface MemoryCache {
    void a(int level);

    b_2 b(Key key);

    void c(Key key, b_2 value);

    final class Key {
        private final String key;
        private final Map extras;

        public Key(String key, Map extras) {
            this.key = key;
            this.extras = extras;
        }

        /** The copy: mask bit 1 keeps this key's string, bit 2 keeps its extras. */
        public static Key b(Key from, String key, Map extras, int mask, Object unused) {
            return new Key((mask & 1) != 0 ? from.key : key, (mask & 2) != 0 ? from.extras : extras);
        }

        /** The extras. */
        public Map c() {
            return extras;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key && ((Key) o).key.equals(key) && Objects.equals(((Key) o).extras, extras);
        }

        @Override
        public int hashCode() {
            return key.hashCode() * 31 + Objects.hashCode(extras);
        }
    }

    final class b_2 {
        private final Bitmap bitmap;
        private final Map extras;

        public b_2(Bitmap bitmap, Map extras) {
            this.bitmap = bitmap;
            this.extras = extras;
        }

        /** The bitmap. */
        public Bitmap a() {
            return bitmap;
        }

        /** The extras. */
        public Map b() {
            return extras;
        }
    }
}
