package com.zaldetec.juggle.datareport.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Choreographer;

import org.json.JSONObject;

/**
 * The app's own "hs" event tracker. Once started it logs every tracked event and counts the main
 * thread's frames: one second of frames out of every two, so getFps answers the frame rate of the
 * last measured second without keeping a frame callback on every frame.
 */
public class HSTracker {
    private static final String TAG = "HSTracker";
    private static final long FPS_WINDOW_NANOS = 1_000_000_000L;
    private static final long FPS_PAUSE_MS = 1000L;
    private static HSTracker instance;
    private static volatile boolean initSdk = false;
    private static volatile double fps = 0;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** A new init stops the frame counting of the one before. */
    private volatile int generation = 0;

    public static synchronized HSTracker getInstance() {
        if (instance == null) {
            instance = new HSTracker();
        }
        return instance;
    }

    private HSTracker() {
    }

    public static boolean isInitSdk() {
        return initSdk;
    }

    /** Frames per second of the last measured second on the main thread; 0 before the first. */
    public static double getFps() {
        return fps;
    }

    /** Starts the tracker; the frame counting starts a pause later on the main thread. */
    public synchronized void init() {
        initSdk = true;
        final int gen = ++generation;
        mainHandler.postDelayed(() -> countFrames(gen), FPS_PAUSE_MS);
    }

    /** Counts the frames of one second, then pauses and starts again. */
    private void countFrames(final int gen) {
        if (gen != generation) return;
        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            private long startNanos = 0;
            private long lastNanos = 0;
            private int frames = 0;

            @Override
            public void doFrame(long frameTimeNanos) {
                if (gen != generation) return;
                if (frameTimeNanos <= lastNanos) {
                    // No time passed since the last frame (the clock stands still): not a new
                    // frame; counting starts again after the pause.
                    mainHandler.postDelayed(() -> countFrames(gen), FPS_PAUSE_MS);
                    return;
                }
                lastNanos = frameTimeNanos;
                if (startNanos == 0) {
                    startNanos = frameTimeNanos;
                } else {
                    frames++;
                }
                long elapsed = frameTimeNanos - startNanos;
                if (elapsed >= FPS_WINDOW_NANOS) {
                    fps = frames * 1e9 / elapsed;
                    mainHandler.postDelayed(() -> countFrames(gen), FPS_PAUSE_MS);
                } else {
                    Choreographer.getInstance().postFrameCallback(this);
                }
            }
        });
    }

    public void track(String eventName, JSONObject properties) {
        if (!initSdk) return;
        Log.i(TAG, eventName + " " + properties);
    }
}
