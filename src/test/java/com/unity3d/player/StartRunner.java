/*
 * Runs a whole app session under Robolectric from system properties. It starts ConfigServer on a
 * free port and points ApiUrls.HOST at it, registers the Play Store package, resolves and launches
 * the manifest's launcher activity, registers game callbacks, and then runs the calls in
 * start.calls in order, with looper time between them. runLooper advances the main looper in 20 ms
 * steps that keep pace with real time. After each step, report opens the app's started activities
 * and prints the state of pages, the screen and shortcuts, but only where it differs from what was
 * printed last. invoke finds each call by reflection and converts its text arguments.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import configserver.ConfigServer;
import network.ApiUrls;

/**
 * The start command: launches the app as Android would (Robolectric is the host): the Application
 * from the manifest, then the launcher activity with the Unity stand-in. It then makes the Unity
 * side's calls given in -Dstart.calls and runs the main looper for -Dstart.seconds, printing what
 * comes back: each UnitySendMessage, the analytics events, the activities started. It plays the rest of
 * the host as well: it opens the app's own pages that the app starts, has the Play Store installed,
 * hands a launcher shortcut's intent to the running activity ("shortcut ID"), and prints the views
 * over the game, the pages, the published shortcuts and the vibrator's requests as they change.
 *
 * <pre>
 * mvn -B test -Dtest=StartRunner -Dsurefire.failIfNoSpecifiedTests=false \
 *     -Dstart.calls='AdInit; wait 3; LoadInterAd; wait 2; callNativeAd(inter,level_1)' -Dstart.seconds=20
 * </pre>
 * A call is an SDKBridge static (or an UnityPlayerActivity method, e.g. HideSplash) with its
 * arguments in brackets, separated by commas; "wait N" runs the looper N seconds. The config server
 * stand-in answers from -Dstart.data (default stubs/configserver/data) on a free local port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartDeviceShadow.class, StartDeviceShadow.Vibrator.class})
public class StartRunner {

    private Application application;
    // The launcher's controller is used by report to read the content view, by useShortcut to
    // deliver intents, and to close the session.
    private ActivityController<? extends Activity> launcher;
    // This is read from UnityPlayerActivity's static loadingView. report compares views to it by
    // identity to label one of them "splash".
    private View splash;
    // Holds controllers for this app's activities that the app started. report destroys and
    // removes the ones that are finishing.
    private final List<ActivityController<? extends Activity>> pages = new ArrayList<>();
    // Maps each key to the text last printed for it. The keys are a page activity, the launcher's
    // content view, and ShortcutManager.class.
    private final Map<Object, String> shown = new HashMap<>();

    @Test
    public void run() throws Exception {
        // Defaults: no calls, a 40 second final run, and the stub data directory.
        String calls = System.getProperty("start.calls", "");
        long seconds = Long.parseLong(System.getProperty("start.seconds", "40"));
        File data = new File(System.getProperty("start.data", "stubs/configserver/data"));

        // Port 0 lets the server pick a free port; getPort reads the chosen one. HOST is set
        // before the launch so the app's first requests reach this server.
        ConfigServer server = new ConfigServer(0, data);
        server.start();
        ApiUrls.HOST = "localhost:" + server.getPort();
        try {
            application = RuntimeEnvironment.getApplication();
            print("[host] application " + application.getClass().getName());
            // Registering a package named com.android.vending makes the package manager report the
            // Play Store as installed.
            PackageInfo store = new PackageInfo();
            store.packageName = "com.android.vending";
            shadowOf(application.getPackageManager()).installPackage(store);
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(application.getPackageName());
            // A MAIN/LAUNCHER intent limited to this package resolves to the manifest's launcher
            // entry. Its class name is then loaded and launched.
            ResolveInfo launcherEntry = application.getPackageManager().resolveActivity(launch, 0);
            Class<? extends Activity> launcherClass = Class.forName(launcherEntry.activityInfo.name).asSubclass(Activity.class);
            launch.setClassName(application, launcherClass.getName());
            print("[host] launch " + launcherClass.getName());
            launcher = Robolectric.buildActivity(launcherClass, launch).setup();
            Activity activity = launcher.get();
            // loadingView is a private static field, so it is made accessible and read with a null
            // receiver.
            Field loadingView = UnityPlayerActivity.class.getDeclaredField("loadingView");
            loadingView.setAccessible(true);
            splash = (View) loadingView.get(null);
            // The game registers its callbacks once the engine has started.
            SDKBridge.GameInit(new IAndroidCallUnity() {
                @Override
                public void OnApplicationPause() {
                    print("[game] OnApplicationPause");
                }

                @Override
                public void OnApplicationFocus() {
                    print("[game] OnApplicationFocus");
                }

                @Override
                public void OnApplicationStop() {
                    print("[game] OnApplicationStop");
                }

                @Override
                public void OnRemoteAbConfigChange() {
                    print("[game] OnRemoteAbConfigChange");
                }
            });
            report();
            // Calls are separated by semicolons. For example, "AdInit; wait 3; LoadInterAd" gives
            // a call, then 3000 ms of looper time, then another call. After each call or shortcut
            // the looper runs 50 ms so that posted work runs and is reported.
            for (String call : calls.split(";")) {
                call = call.trim();
                if (call.isEmpty()) {
                    continue;
                }
                if (call.startsWith("wait ")) {
                    // substring(5) drops the "wait " prefix; substring(9) below drops "shortcut ".
                    runLooper(Long.parseLong(call.substring(5).trim()) * 1000);
                } else if (call.startsWith("shortcut ")) {
                    useShortcut(call.substring(9).trim());
                    runLooper(50);
                } else {
                    invoke(activity, call);
                    runLooper(50);
                }
            }
            // After the calls, the session runs for start.seconds. The launcher is then paused,
            // stopped and destroyed so the game callbacks print, and 200 ms more let posted work
            // finish.
            runLooper(seconds * 1000);
            print("[host] leave " + launcherClass.getName());
            launcher.pause().stop().destroy();
            runLooper(200);
        } finally {
            // The finally block stops the server even when a call or a step throws.
            server.stop();
        }
    }

    /** Runs the main looper for the given real time, keeping its clock in step, and reports what the host shows. */
    private void runLooper(long millis) throws InterruptedException, ClassNotFoundException {
        // Math.max turns a negative time into zero, and do-while makes at least one step even for
        // 0 ms. Each step advances the looper by 20 ms and then sleeps at least 20 ms of real
        // time, so the looper clock never runs ahead of real time.
        long end = System.currentTimeMillis() + Math.max(0, millis);
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            report();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        // idle runs the tasks due at the current looper time without moving the clock, which
        // catches work posted during the last report.
        shadowOf(Looper.getMainLooper()).idle();
        report();
    }

    private void report() throws ClassNotFoundException {
        // Started activities are opened first so that pages they create are included in this same
        // report.
        openStartedActivities();
        // The loop works on a copy because pages.remove inside a loop over the list itself would
        // break the iteration.
        for (ActivityController<? extends Activity> page : new ArrayList<>(pages)) {
            Activity activity = page.get();
            if (activity.isFinishing()) {
                page.pause().stop().destroy();
                pages.remove(page);
                print("[activity] finished " + activity.getClass().getName());
                continue;
            }
            // Only pages with a webView are reported. The line names the URL last loaded and which
            // of the loading, error and page views are shown.
            WebView web = activity.findViewById(R.id.webView);
            if (web != null) {
                StringBuilder line = new StringBuilder("[page] ").append(activity.getClass().getSimpleName())
                        .append(' ').append(shadowOf(web).getLastLoadedUrl()).append(" shows");
                line.append(shows(activity, R.id.loadingLayout, " loading")).append(shows(activity, R.id.errorLayout, " error"))
                        .append(shows(activity, R.id.webView, " page"));
                printChanged(activity, line.toString());
            }
        }
        // Builds one line per view over the game, skipping the UnityPlayer. The splash is named by
        // identity, and other views by class name.
        StringBuilder screen = new StringBuilder();
        ViewGroup content = launcher.get().findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View view = content.getChildAt(i);
            if (view instanceof UnityPlayer) {
                continue;
            }
            screen.append(screen.length() == 0 ? "" : "\n").append("[screen] ")
                    .append(view == splash ? "splash" : view.getClass().getSimpleName());
            try {
                // Any view with a public getAdUnitId is treated as an ad and its unit is appended.
                // Reflection means no ad class has to be named.
                Object unit = view.getClass().getMethod("getAdUnitId").invoke(view);
                screen.append(' ').append(unit);
            } catch (ReflectiveOperationException noUnit) {
                // a view that is not an ad has no unit id
            }
            screen.append(view.getVisibility() == View.VISIBLE ? " visible" : view.getVisibility() == View.GONE ? " gone" : " invisible");
        }
        // The content view is the key, so the screen is printed only when it changes; with no
        // views over the game the line is "nothing over the game".
        printChanged(content, screen.length() == 0 ? "[screen] nothing over the game" : screen.toString());
        StringBuilder shortcuts = new StringBuilder();
        for (ShortcutInfo shortcut : application.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            shortcuts.append(shortcuts.length() == 0 ? "" : "\n").append("[shortcut] ").append(shortcut.getId())
                    .append(" \"").append(shortcut.getShortLabel()).append('"');
        }
        // Shortcuts are printed when some exist, or when some were printed before. A drop to zero
        // therefore prints "[shortcut] none" once, and a session that never publishes any prints
        // nothing.
        if (shortcuts.length() > 0 || shown.containsKey(ShortcutManager.class)) {
            printChanged(ShortcutManager.class, shortcuts.length() == 0 ? "[shortcut] none" : shortcuts.toString());
        }
    }

    private void printChanged(Object key, String lines) {
        // Map.put returns the previous value, which is null the first time. A new or different
        // text is printed, and a repeated one is skipped.
        if (!lines.equals(shown.put(key, lines))) {
            print(lines);
        }
    }

    private static String shows(Activity activity, int id, String name) {
        View view = activity.findViewById(id);
        // isShown is false unless the view and all its ancestors are visible and attached, so a
        // hidden parent hides the name.
        return view != null && view.isShown() ? name : "";
    }

    /** Hands the published shortcut's intent to the running (singleTask) launcher activity, as the launcher does. */
    private void useShortcut(String id) {
        // Only dynamic shortcuts are searched. The first one with a matching id has its intent
        // delivered through newIntent.
        for (ShortcutInfo shortcut : application.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            if (shortcut.getId().equals(id)) {
                launcher.newIntent(shortcut.getIntent());
                print("[call] shortcut " + id);
                return;
            }
        }
        print("[call] shortcut " + id + " -> no such shortcut");
    }

    /** Opens each activity of this app that was started, as Android does; an intent for another app is only printed. */
    private void openStartedActivities() throws ClassNotFoundException {
        Intent started;
        // Drains the queue of started intents. Each one is printed with its component class, or
        // its action when it has none, followed by its data and extras.
        while ((started = shadowOf(application).getNextStartedActivity()) != null) {
            StringBuilder line = new StringBuilder("[activity] started ");
            line.append(started.getComponent() != null ? started.getComponent().getClassName() : started.getAction());
            if (started.getData() != null) {
                line.append(' ').append(started.getData());
            }
            Bundle extras = started.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    line.append(' ').append(key).append('=').append(extras.get(key));
                }
            }
            print(line.toString());
            ResolveInfo target = application.getPackageManager().resolveActivity(started, 0);
            // Only intents that resolve to an activity in this app's package are built and set up
            // as pages; intents for other packages are only printed.
            if (target != null && target.activityInfo.packageName.equals(application.getPackageName())) {
                Class<? extends Activity> type = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
                // setup runs create, start and resume so the next report can read the page's
                // views.
                pages.add(Robolectric.buildActivity(type, started).setup());
            }
        }
    }

    private void invoke(Activity activity, String call) throws Exception {
        // Parses "name(args)"; with no bracket, the whole call is the name and there are no
        // arguments. For example, "callNativeAd(inter,level_1)" gives the name callNativeAd and
        // the arguments [inter, level_1]. lastIndexOf(')') keeps any closing brackets inside the
        // arguments.
        int open = call.indexOf('(');
        String name = open < 0 ? call : call.substring(0, open).trim();
        List<String> args = open < 0 ? new ArrayList<>() : splitArgs(call.substring(open + 1, call.lastIndexOf(')')));
        // SDKBridge is searched first, then the activity's class chain. A method matches by name
        // and by argument count.
        Method method = find(SDKBridge.class, name, args.size());
        if (method == null) {
            method = find(activity.getClass(), name, args.size());
        }
        if (method == null) {
            print("[call] " + call + " -> no such call");
            return;
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            values[i] = convert(args.get(i), types[i]);
        }
        // Static methods are invoked with a null receiver; instance methods run on the launcher
        // activity.
        Object target = Modifier.isStatic(method.getModifiers()) ? null : activity;
        Object result = method.invoke(target, values);
        // The result is printed after the arrow unless the method returns void.
        print("[call] " + call + (method.getReturnType() == void.class ? "" : " -> " + result));
    }

    private static Method find(Class<?> type, String name, int arity) {
        // Walks up the superclasses, stopping before Object. It accepts only public methods whose
        // parameters are all String or primitive. Among overloads with the same count, the first
        // found wins, and getDeclaredMethods lists methods in no fixed order.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == arity && Modifier.isPublic(m.getModifiers())) {
                    boolean simple = true;
                    for (Class<?> p : m.getParameterTypes()) {
                        simple &= p == String.class || p.isPrimitive();
                    }
                    if (simple) {
                        return m;
                    }
                }
            }
        }
        return null;
    }

    private static Object convert(String text, Class<?> type) {
        // Numeric types use the standard parse methods, which throw NumberFormatException on bad
        // text. Boolean.parseBoolean gives true only for "true" in any case. Any other type
        // receives the text unchanged.
        if (type == int.class) {
            return Integer.parseInt(text);
        } else if (type == long.class) {
            return Long.parseLong(text);
        } else if (type == float.class) {
            return Float.parseFloat(text);
        } else if (type == double.class) {
            return Double.parseDouble(text);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(text);
        }
        return text;
    }

    /** Splits on the commas outside brackets, braces and quotes, so JSON arguments stay whole. */
    private static List<String> splitArgs(String text) {
        // Quotes toggle the quoted state and are kept in the argument text; braces and brackets
        // change the depth. For example, {"a":1,"b":2},x gives two arguments: {"a":1,"b":2} and x.
        List<String> args = new ArrayList<>();
        int depth = 0;
        boolean quoted = false;
        StringBuilder current = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && (c == '{' || c == '[')) {
                depth++;
            } else if (!quoted && (c == '}' || c == ']')) {
                depth--;
            } else if (!quoted && depth == 0 && c == ',') {
                args.add(current.toString().trim());
                current.setLength(0);
                continue;
            }
            current.append(c);
        }
        // Empty text gives no arguments, so "Foo()" matches a method with none. A trailing comma,
        // as in "a,", gives "a" and an empty string.
        if (current.length() > 0 || !args.isEmpty()) {
            args.add(current.toString().trim());
        }
        return args;
    }

    private static void print(String line) {
        // All output goes to standard output, which is the test run's console.
        System.out.println(line);
    }
}
