/*
 * Robolectric tests that start the app through StartHarness.launch and check what the game and the
 * host see after it: the Unity view under the splash until HideSplash, a second non-root launch
 * finishing itself, banner calls made before the ad setup, lifecycle steps reaching the registered
 * IAndroidCallUnity, the feedback shortcut starting JfeedbackActivity, haptic calls reaching the
 * shadow vibrator, and a Unity stack trace becoming Bugsnag frames. Each launch starts its own
 * config server and clears the bridge's static state. tearDown stops that server after every test.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;

import com.bugsnag.android.Bugsnag;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVibrator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartDeviceShadow.class)
public class StartLaunchTest {

    /**
     * The server must be stopped here so the next test's launch can start a new one on a fresh
     * port; launch also calls stop first.
     */
    @After
    public void tearDown() {
        StartHarness.stop();
    }

    @Test
    public void launcherShowsTheUnityViewUnderTheSplashUntilHideSplash() throws Exception {
        // launch returns a controller after setup, so create, start and resume have already run
        // when get() is called.
        UnityPlayerActivity activity = StartHarness.launch().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content view's order matters: child 0 is the UnityPlayer and child 1 is the splash
        // drawn over it.
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        View splash = content.getChildAt(1);
        assertEquals(View.VISIBLE, splash.getVisibility());

        UnityPlayerActivity.HideSplash();
        // The splash only becomes GONE once the main looper has run, so the test advances it by
        // 400 ms after the static HideSplash call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, splash.getVisibility());
    }

    /** A second launch that lands on the running task closes itself and leaves the splash to HideSplash. */
    @Test
    public void secondLaunchOntoTheTaskLeavesTheSplashToHideSplash() throws Exception {
        UnityPlayerActivity activity = StartHarness.launch().get();
        View splash = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
        // The second controller is built without setup so its task-root flag can be changed before
        // create runs.
        ActivityController<UnityPlayerActivity> second = Robolectric.buildActivity(UnityPlayerActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), UnityPlayerActivity.class));
        // This must come before create: the activity has to be a non-root member of the task when
        // it is created, and the next assertion expects it to be finishing.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.create();
        assertTrue(second.get().isFinishing());

        // HideSplash is static, so it still reaches the first activity's splash even though the
        // second activity has closed.
        UnityPlayerActivity.HideSplash();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, splash.getVisibility());
    }

    /** The game may pause and resume the banner before the delayed ad setup has run. */
    @Test
    public void bannerPauseAndResumeBeforeTheAdSetup() throws Exception {
        StartHarness.launch();
        // This test has no assertion; it passes when neither call throws. The main looper is not
        // advanced after launch, so the delayed ad setup has not run yet.
        SDKBridge.pauseBanner();
        SDKBridge.resumeBanner();
    }

    @Test
    public void pauseResumeAndStopReachTheGame() throws Exception {
        ActivityController<UnityPlayerActivity> controller = StartHarness.launch();
        List<String> heard = new ArrayList<>();
        // The callback records each notification in order so the whole sequence can be compared at
        // the end.
        SDKBridge.GameInit(new IAndroidCallUnity() {
            public void OnApplicationPause() { heard.add("pause"); }
            public void OnApplicationFocus() { heard.add("focus"); }
            public void OnApplicationStop() { heard.add("stop"); }
            public void OnRemoteAbConfigChange() { heard.add("ab"); }
        });
        // Four steps give four entries: pause gives "pause", resume gives "focus", the second
        // pause gives "pause", and stop gives "stop"; "ab" must not appear.
        controller.pause().resume().pause().stop();
        assertEquals(List.of("pause", "focus", "pause", "stop"), heard);
    }

    @Test
    public void feedbackShortcutOpensTheFeedbackPage() throws Exception {
        ActivityController<UnityPlayerActivity> controller = StartHarness.launch();
        Intent shortcut = new Intent(Intent.ACTION_VIEW).setClass(RuntimeEnvironment.getApplication(), UnityPlayerActivity.class)
                .putExtra("short_cut_action", "short_cut_feedback");
        // newIntent delivers the shortcut intent to the already running activity, as a launcher
        // shortcut would on an open task.
        controller.newIntent(shortcut);

        // getNextStartedActivity takes the next intent that the app passed to startActivity, so
        // its component and extras can be read.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(JfeedbackActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("feedbook", started.getStringExtra("type"));
        assertEquals(1, started.getIntExtra("channel", 0));
    }

    @Test
    public void hapticCallsReachTheVibrator() throws Exception {
        UnityPlayerActivity activity = StartHarness.launch().get();
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        // The shadow vibrator only reports hardware after this call, so it is set before any
        // haptic call.
        vibrator.setHasVibrator(true);

        SDKBridge.callNativeVibrateByType(VibrationEffect.EFFECT_HEAVY_CLICK);
        assertTrue(vibrator.isVibrating());

        SDKBridge.vibrateCancel();
        assertTrue(vibrator.isCancelled());
        assertFalse(vibrator.isVibrating());

        // The timings and amplitudes arrays both have three entries, so they pair up as three
        // steps.
        SDKBridge.vibrateRepeat("{\"timings\":[0,40,60],\"amplitudes\":[0,255,128]}");
        assertTrue(vibrator.isVibrating());
    }

    /** Unity sends its stack trace with real line breaks: each line becomes one frame. */
    @Test
    public void unityStackTraceIsSplitIntoFrames() throws Exception {
        StartHarness.launch();
        // In Java source "\\n" is a backslash followed by n, and the JSON parser turns that into a
        // real line break. The three lines of stackTrace therefore give three frames.
        SDKBridge.callBugNotifyMsg("s_bug_notify_msg",
                "{\"condition\":\"NullReferenceException\",\"stackTrace\":\"Game.Board.Deal ()\\nGame.Board.Start ()\\nUnityEngine.Setup ()\"}");
        // The last entry is used because the launch itself may already have notified other errors.
        List<Throwable> notified = Bugsnag.notifiedErrors();
        Throwable last = notified.get(notified.size() - 1);
        assertEquals("NullReferenceException", last.getMessage());
        assertEquals(3, last.getStackTrace().length);
        // Each line is kept as a frame's class name, so the middle line "Game.Board.Start ()" is
        // at index 1.
        assertEquals("Game.Board.Start ()", last.getStackTrace()[1].getClassName());
    }
}
