package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import configserver.ConfigServer;
import network.ApiUrls;

/**
 * Launches the app for the [start] tests as the start command does: the config server stand-in on a
 * free port, then the launcher activity. The bridge's process-wide state is cleared first, since
 * Robolectric keeps static state between tests of one run.
 */
final class StartHarness {

    static ConfigServer server;

    static ActivityController<UnityPlayerActivity> launch() throws Exception {
        return launch(new File("stubs/configserver/data"));
    }

    static ActivityController<UnityPlayerActivity> launch(File data) throws Exception {
        stop();
        server = new ConfigServer(0, data);
        server.start();
        ApiUrls.HOST = "localhost:" + server.getPort();
        setStatic("sdkManager", null);
        setStatic("_callUnity", null);
        ((AtomicBoolean) field("isSdkInit").get(null)).set(false);
        UnityPlayer.clearSentMessages();
        SDKManager.maxInterstitialId = "";
        SDKManager.maxRewardId = "";
        SDKManager.maxBannerId = "";
        SDKManager.bannerShowed = false;
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), UnityPlayerActivity.class);
        return Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup();
    }

    static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** A copy of the stand-in server's data with one reply file replaced. */
    static File dataWith(String fileName, String reply) throws IOException {
        File dir = Files.createTempDirectory("start-data").toFile();
        for (File f : new File("stubs/configserver/data").listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        }
        Files.write(new File(dir, fileName).toPath(), reply.getBytes("UTF-8"));
        return dir;
    }

    /** Runs the main looper (its clock in step with real time) until the condition holds or time runs out. */
    static boolean await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The first message to the game with this method name, waiting for it up to timeoutMs. */
    static UnityPlayer.Message awaitMessage(String method, long timeoutMs) throws InterruptedException {
        UnityPlayer.Message[] found = new UnityPlayer.Message[1];
        await(() -> {
            for (UnityPlayer.Message m : UnityPlayer.sentMessages()) {
                if (m.method.equals(method)) {
                    found[0] = m;
                    return true;
                }
            }
            return false;
        }, timeoutMs);
        return found[0];
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field f = SDKBridge.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void setStatic(String name, Object value) throws Exception {
        field(name).set(null, value);
    }

    private StartHarness() {
    }
}
