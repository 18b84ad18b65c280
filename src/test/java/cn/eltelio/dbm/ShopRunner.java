/*
 * Sets up and tears down each shop test. The constructor writes a temporary seed made of the
 * shipped seed plus the test's lines, starts the stub server on it and points ApiClient at the
 * server's port. start and follow build screens through Robolectric and record their controllers.
 * stop destroys those screens, stops the server and drains outstanding requests. Tests must call
 * stop from @After, because the API host and the PayManager flag are static and would otherwise
 * carry into the next test.
 */
package cn.eltelio.dbm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import cn.eltelio.zqb.AppRunner;
import cn.eltelio.zqb.network.ApiClient;
import server.StubServer;
import unnamed.PayManager;

/** Test support for the shop's screens: the stub server, screens started by Intent and ended after, waiting. */
final class ShopRunner {
    /**
     * Every controller that start built, so stop can take each one through pause, stop and
     * destroy.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    final StubServer server;

    /** A stub server seeded from the shipped seed with the given lines added, which the app asks. */
    ShopRunner(String... extraSeedLines) throws Exception {
        Path seed = Files.createTempFile("seed", ".txt");
        List<String> lines = new ArrayList<>(Files.readAllLines(Paths.get("stubs/server/seed.txt")));
        lines.addAll(List.of(extraSeedLines));
        Files.write(seed, lines);
        // Port 0 lets the server pick a free port; server.port() reports the bound port, which is
        // why the host is set only after the server starts.
        server = new StubServer(0, seed);
        ApiClient.setHost("http://127.0.0.1:" + server.port() + "/");
    }

    /** Starts the screen as another screen would, with the intent's extras. */
    <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The screen the activity asked for last, started from its intent. */
    <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Comparing class names makes the wrong screen fail here, with the component in the
        // message, rather than later with a cast error.
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent.getComponent());
        }
        return start(type, intent);
    }

    /** Ends the screens (so none stays with the interval timer) and the server, and drops a paid answer no payment took. */
    void stop() {
        for (ActivityController<?> controller : started) {
            // A screen that is already destroyed, such as one the test finished, is skipped, so
            // each screen is destroyed at most once.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        server.stop();
        AppRunner.endRequests();
        // testPaid is private, so it is reset by reflection; as a static it would otherwise stay
        // set for the next test.
        ReflectionHelpers.setStaticField(PayManager.class, "testPaid", false);
    }

    /**
     * Runs the main looper, its clock keeping pace with real time (the countdowns read the real
     * clock), until the supplier gives something other than null or false (10 s at most).
     */
    static <T> T waitFor(Supplier<T> condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            // idleFor moves the looper clock forward 20 ms and runs what falls due, and the 20 ms
            // sleep keeps the real clock in step; 500 rounds of both add up to about 10 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T value = condition.get();
            // Boolean.FALSE counts as not yet, so conditions that return a boolean and conditions
            // that return a value share the same loop.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
