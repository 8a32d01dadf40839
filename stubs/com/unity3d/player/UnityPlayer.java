// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer): a plain FrameLayout that
// takes the activity's lifecycle calls, and UnitySendMessage, which prints one line per message and keeps
// it so a caller (the start runner, a test) can read what the game would have received.
package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    /** One message the Java side sent to a game object. */
    public static final class Message {
        public final String gameObject;
        public final String method;
        public final String payload;

        Message(String gameObject, String method, String payload) {
            this.gameObject = gameObject;
            this.method = method;
            this.payload = payload;
        }

        @Override
        public String toString() {
            return gameObject + "." + method + "(" + payload + ")";
        }
    }

    private static final List<Message> messages = new ArrayList<>();

    private final IUnityPlayerLifecycleEvents lifecycleEvents;
    private final List<String> calls = new ArrayList<>();

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(context);
        this.lifecycleEvents = lifecycleEvents;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String gameObject, String method, String payload) {
        Message message = new Message(gameObject, method, payload);
        synchronized (messages) {
            messages.add(message);
        }
        System.out.println("[UnitySendMessage] " + message);
    }

    /** The messages sent so far, oldest first. */
    public static List<Message> sentMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    public static void clearSentMessages() {
        synchronized (messages) {
            messages.clear();
        }
    }

    /** The lifecycle calls this player received, in order (e.g. "onPause"). */
    public List<String> receivedCalls() {
        return new ArrayList<>(calls);
    }

    public void newIntent(Intent intent) {
        calls.add("newIntent");
    }

    public void destroy() {
        calls.add("destroy");
    }

    public void onPause() {
        calls.add("onPause");
    }

    public void onResume() {
        calls.add("onResume");
    }

    public void onStart() {
        calls.add("onStart");
    }

    public void onStop() {
        calls.add("onStop");
    }

    public void configurationChanged(Configuration newConfig) {
        calls.add("configurationChanged");
    }

    public boolean injectEvent(InputEvent event) {
        calls.add("injectEvent");
        return true;
    }

    public void windowFocusChanged(boolean hasFocus) {
        calls.add("windowFocusChanged");
    }

    public void lowMemory() {
        calls.add("lowMemory");
    }
}
