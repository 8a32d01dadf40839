/*
 * Declares the single callback through which ListenerDispatcher delivers each ad event and its
 * AdInfo.
 */
package app.mirevel;

import adinfo.AdInfo;

public interface AdEventListener {
    void onEvent(AdEventType type, AdInfo adInfo);
}
