/*
 * Delivers each event to every registered listener in the order they were added. A listener added
 * twice receives each event twice.
 */
package app.mirevel;

import java.util.ArrayList;
import java.util.List;

import adinfo.AdInfo;

public class ListenerDispatcher {
    private final List<AdEventListener> listeners = new ArrayList<>();

    public void dispatch(AdEventType type, AdInfo adInfo) {
        for (AdEventListener l : listeners) {
            l.onEvent(type, adInfo);
        }
    }

    public void addListener(AdEventListener listener) {
        listeners.add(listener);
    }
}
