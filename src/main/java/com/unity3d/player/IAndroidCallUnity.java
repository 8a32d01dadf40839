package com.unity3d.player;

/**
 * The game's side of the bridge: Unity implements this (an AndroidJavaProxy) and hands it to
 * SDKBridge.GameInit, and Java calls it when the activity pauses, resumes or stops, or when the
 * remote A/B config changes.
 */
public interface IAndroidCallUnity {
    void OnApplicationPause();

    void OnApplicationFocus();

    void OnApplicationStop();

    void OnRemoteAbConfigChange();
}
