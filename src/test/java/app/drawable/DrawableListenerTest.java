/*
 * Checks that the static notify helpers of DrawableListener.DrawableListenerAdapter pass each
 * drawable to the matching callback of the given listener. A local listener records each call as a
 * word plus a name for the drawable. The record is compared with the call order: attach, update
 * and detach for the red drawable, then attach for the blue one.
 */
package app.drawable;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// the plain Application: these library calls need no app start
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DrawableListenerTest {

    @Test
    public void notifyHelpersHandEachDrawableToTheMatchingCallbackInOrder() {
        // Two distinct drawables; name tells them apart by identity, and any other drawable would
        // show as other.
        Drawable red = new ColorDrawable(Color.RED);
        Drawable blue = new ColorDrawable(Color.BLUE);
        List<String> heard = new ArrayList<>();
        DrawableListener listener = new DrawableListener() {
            @Override
            public void onDrawableAttached(Drawable drawable) {
                heard.add("attached " + name(drawable));
            }

            @Override
            public void onDrawableDetached(Drawable drawable) {
                heard.add("detached " + name(drawable));
            }

            @Override
            public void onDrawableUpdated(Drawable drawable) {
                heard.add("updated " + name(drawable));
            }

            private String name(Drawable drawable) {
                // Compares references, not colours.
                return drawable == red ? "red" : drawable == blue ? "blue" : "other";
            }
        };

        DrawableListener.DrawableListenerAdapter.notifyAttached(listener, red);
        DrawableListener.DrawableListenerAdapter.notifyUpdated(listener, red);
        DrawableListener.DrawableListenerAdapter.notifyDetached(listener, red);
        DrawableListener.DrawableListenerAdapter.notifyAttached(listener, blue);

        // Each helper call must add exactly one entry in call order; a call to the wrong callback,
        // or a second call, would change the list.
        assertEquals(Arrays.asList("attached red", "updated red", "detached red", "attached blue"), heard);
    }
}
