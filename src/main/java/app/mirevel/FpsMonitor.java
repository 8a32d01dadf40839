/*
 * Samples the frame rate from HSTracker 3 seconds after each request and passes it to the caller's
 * callback from a task scheduled on TaskExecutor.
 */
package app.mirevel;

import com.zaldetec.juggle.datareport.core.HSTracker;

import java.util.concurrent.TimeUnit;

import app.core.TaskExecutor;

public class FpsMonitor {

    private long lastTimestamp = 0;
    private int frameCount = 0;

    public static FpsMonitor getInstance() { return InstanceHolder.INSTANCE; }

    private FpsMonitor() {}

    private static void notifyFps(FpsCallback callback){
        // A null callback makes the scheduled task do nothing.
        if(callback != null){
            callback.onFps(HSTracker.getFps());
        }
    }
    public void requestFps(FpsCallback callback){
        TaskExecutor.getInstance().schedule(() -> notifyFps(callback), 3, TimeUnit.SECONDS);
    }

    private static abstract class InstanceHolder {
        private static final FpsMonitor INSTANCE = new FpsMonitor();
    }


    public interface FpsCallback {
        void onFps(double fps);
    }
}
