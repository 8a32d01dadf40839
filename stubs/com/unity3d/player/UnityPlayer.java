// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer): a plain FrameLayout that
// takes the activity's lifecycle calls, and UnitySendMessage, which prints one line per message and keeps
// it so a caller (the start runner, a test) can read what the game would have received. The engine
// lifecycle calls have nothing to drive here.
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
        private final String gameObject;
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

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(context);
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

    public void newIntent(Intent intent) {
    }

    public void destroy() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public boolean injectEvent(InputEvent event) {
        return true;
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void lowMemory() {
    }
}
