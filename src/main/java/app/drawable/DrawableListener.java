/*
 * Callbacks for when a Drawable is attached, updated or detached; the nested adapter's static
 * notify helpers hand the drawable on to the listener's matching callback.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

public interface DrawableListener {

    void onDrawableAttached(Drawable drawable);

    void onDrawableDetached(Drawable drawable);

    void onDrawableUpdated(Drawable drawable);

    abstract class DrawableListenerAdapter {

        public static void notifyAttached(DrawableListener listener, Drawable drawable) {
            listener.onDrawableAttached(drawable);
        }

        public static void notifyUpdated(DrawableListener listener, Drawable drawable) {
            listener.onDrawableUpdated(drawable);
        }

        public static void notifyDetached(DrawableListener listener, Drawable drawable) {
            listener.onDrawableDetached(drawable);
        }

    }
}
