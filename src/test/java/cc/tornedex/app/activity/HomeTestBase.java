/*
 * Base class for the home-area tests. Its rule gives each test a fresh cloud server. Before every
 * test it resets the static settings, shared data, outlet list, Facebook session and recreate
 * flag, because static fields outlive a single test in the same JVM. Two helpers pump
 * Robolectric's main looper, and text() reads a TextView.
 */
package cc.tornedex.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.Session;

import org.junit.Before;
import org.junit.Rule;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cc.tornedex.app.CloudServerRule;
import cc.tornedex.app.store.AppData;
import cc.tornedex.app.store.OutletStore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home-area tests: the replacement server, and the app's static state as on a fresh start. */
abstract class HomeTestBase {
    static final String EMAIL = "meiling.chen@example.com"; // stubs/facebook-profile.json
    @Rule
    public final CloudServerRule cloud = new CloudServerRule();
    Context ctx;

    @Before
    public void freshStart() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        OutletStore.resetSettings();
        AppData.reset();
        OutletStore.loadOutlets(ctx);
        Session.setActiveSession(null);
        Session.setDeclinedPermissions();
        MainActivity.needsRecreate = false;
    }

    /**
     * Polls for up to 20 seconds of wall time and fails with "timed out" after that. Each round
     * moves the main looper's clock on by 100 ms so delayed posts run, then sleeps 10 ms so
     * background threads can make progress.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /**
     * Moves the main looper on by one simulated second, which runs every post due within that
     * time.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
