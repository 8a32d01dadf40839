// Stand-in for the Unity engine's IUnityPlayerLifecycleEvents: the callbacks the player makes on its host
// activity when the engine unloads or quits.
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
