package cc.tornedex.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.Session;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cc.tornedex.app.store.AppData;
import cc.tornedex.app.store.OutletStore;
import cc.tornedex.stubs.CloudServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home-area tests: the replacement server, and the app's static state as on a fresh start. */
abstract class HomeTestBase {
    static final String EMAIL = "meiling.chen@example.com"; // stubs/facebook-profile.json
    CloudServer server;
    Context ctx;

    @Before
    public void startServer() throws Exception {
        server = CloudServer.start(0);
        System.setProperty("tornedex.server", server.baseUrl());
        ctx = RuntimeEnvironment.getApplication();
        OutletStore.resetSettings();
        AppData.reset();
        OutletStore.loadOutlets(ctx);
        Session.setActiveSession(null);
        Session.setDeclinedPermissions();
        MainActivity.needsRecreate = false;
    }

    @After
    public void stopServer() {
        System.clearProperty("tornedex.server");
        server.stop();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
