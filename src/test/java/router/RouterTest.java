/*
 * Checks that Router resolves a PluginCall by name to the entry in its static plugins map and runs
 * the provider class named there. init fills the map from the properties resource, and tests that
 * add entries by hand rely on tearDown to clear it. The EchoProvider result spells out the target,
 * the n parameter and whether a context arrived. Each assertion can therefore show which inputs
 * reached the provider.
 */
package router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

// the plain Application: these library calls need no app start
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouterTest {

    /** Named under "echo" in src/test/resources/router/providers.properties. */
    public static class EchoProvider implements PluginProvider {
        @Override
        public Object invoke(Context context, PluginCall call) {
            return call.getTarget() + ":" + call.params.get("n") + ":" + (context != null);
        }
    }

    @After
    public void tearDown() {
        // The map is static and outlives the test, so entries put here would otherwise reach the
        // next test.
        Router.plugins.clear();
    }

    @Test
    public void routedCallReachesTheProvider() {
        Context context = RuntimeEnvironment.getApplication();
        Router.init(context);
        PluginCall call = new PluginCall("echo").putInt("n", 3).setTarget("ping");
        // route finds echo and marks the call as a PROVIDER; invoke with the context then gives
        // ping:3:true.
        assertTrue(Router.route(call));
        assertSame(PluginType.PROVIDER, call.getProvider());
        assertEquals("ping:3:true", call.invoke(context));
        // unrouted calls are routed on invoke
        assertEquals("x:null:false", new PluginCall("echo").setTarget("x").call());
    }

    @Test
    public void unknownDisabledAndShadowedPluginsGiveNoResult() {
        Router.init(RuntimeEnvironment.getApplication());
        PluginCall unknown = new PluginCall("nope");
        // An unknown name is not routed, and its call gives null instead of throwing.
        assertFalse(Router.route(unknown));
        assertNull(unknown.call());

        // Replaces echo with a PLUGIN-type entry for the same class; routing still succeeds, but
        // call gives null.
        Router.plugins.put("echo", PluginInfo.create(PluginType.PLUGIN, "echo", RouterTest.EchoProvider.class.getName(), false));
        PluginCall shadowed = new PluginCall("echo");
        assertTrue(Router.route(shadowed));
        assertSame(PluginType.PLUGIN, shadowed.getProvider());
        assertNull(shadowed.call());

        // A class name that does not exist also gives null from call.
        Router.plugins.put("bad", PluginInfo.create(PluginType.PROVIDER, "bad", "router.NoSuchProvider", true));
        assertNull(new PluginCall("bad").call());
    }
}
