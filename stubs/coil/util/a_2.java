// Stand-in for Coil 2's bitmap helper under its minified name: a = allocationByteCountCompat.
package coil.util;

import android.graphics.Bitmap;

public final class a_2 {
    public static int a(Bitmap bitmap) {
        return bitmap.getAllocationByteCount();
    }
}
