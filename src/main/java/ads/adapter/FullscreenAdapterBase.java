/*
 * Adds the load and show strategy selectors for fullscreen formats, both defaulting to 1.
 */
package ads.adapter;

import android.app.Activity;

public abstract class FullscreenAdapterBase extends AdapterBase {
    public FullscreenAdapterBase(Activity activity){
        super(activity);
    }
    protected int loadType = 1;
    protected int showType = 1;

}
