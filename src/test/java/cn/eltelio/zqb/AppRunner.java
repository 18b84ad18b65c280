/*
 * Helpers for the zqb tests. They provide a stub server seeded per test, a reset of the statics
 * that a new process starts without, draining of the HTTP worker pool, a looper-driven waitFor,
 * and depth-first searches over a screen's views. A test calls saveHosts and startServer before
 * starting its activity, and stop in its tearDown; stop stops the server, lets pending requests
 * call back and destroys a main screen left open. texts and show both walk views through collect;
 * show limits the walk to what is on screen and also saves a PNG.
 */
package cn.eltelio.zqb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.xd.sdk.network.AsyncHttp;

import cn.eltelio.zqb.tools.AccountUtils;
import cn.eltelio.zqb.tools.LocalConfig;
import kf156.application.MyApplication;
import server.StubServer;

/** Test support: the stub server, the saved setting that points at it, waiting, and reading screens. */
public final class AppRunner {

    private AppRunner() {
    }

    /**
     * A stub server on a free port, seeded from the shipped seed with the given lines added (later lines win);
     * the hosts entry of the 专题 tab's site leads the web pages to it.
     */
    static StubServer startServer(String... extraSeedLines) throws Exception {
        // A fresh temp file for each call keeps the shipped seed unchanged across tests.
        Path seed = Files.createTempFile("seed", ".txt");
        List<String> lines = new ArrayList<>(Files.readAllLines(Paths.get("stubs/server/seed.txt")));
        lines.addAll(List.of(extraSeedLines));
        Files.write(seed, lines);
        StubServer server = new StubServer(0, seed);
        BrowserShadow.hosts.put("api.example", new InetSocketAddress("127.0.0.1", server.port()));
        return server;
    }

    /** What the app keeps between runs, as a fresh install with the given config hosts saved; a process starts without state. */
    static void saveHosts(String... hosts) {
        // Clearing these statics makes the next screen read its config, user, instance and account
        // state afresh; only the LocalConfig saved below carries over.
        MyApplication.config = null;
        MyApplication.currentUser = null;
        MainActivity.instance = null;
        AccountUtils.localConfig = null;
        AccountUtils.installedApps = null;
        LocalConfig local = new LocalConfig();
        local.hosts = hosts;
        LocalConfig.save(RuntimeEnvironment.getApplication(), local);
    }

    /** Stops the server and ends a main screen left open, as the process's end would (its download handler goes). */
    static void stop(StubServer server) {
        server.stop();
        endRequests();
        if (MainActivity.instance != null) {
            // onDestroy is called by reflection because the test holds no controller for this
            // screen; clearing instance afterwards lets the next test start without it.
            ReflectionHelpers.callInstanceMethod(MainActivity.instance, "onDestroy");
            MainActivity.instance = null;
        }
    }

    /** Lets the app's requests still under way end, their callbacks running now rather than in the next test. */
    public static void endRequests() {
        // Reads AsyncHttp's private WORKERS pool and polls its active count every 10 ms, up to 500
        // times (about 5 s). It then idles the main looper so the callbacks those workers posted
        // run now.
        ThreadPoolExecutor requests = ReflectionHelpers.getStaticField(AsyncHttp.class, "WORKERS");
        for (int i = 0; i < 500 && requests.getActiveCount() > 0; i++) {
            LockSupport.parkNanos(10_000_000);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String url(StubServer server) {
        return "http://127.0.0.1:" + server.port() + "/";
    }

    /** Runs the main looper until the supplier gives something other than null or false (10 s at most). */
    static <T> T waitFor(Supplier<T> condition) throws InterruptedException {
        // Unlike ShopRunner.waitFor, this never moves the looper clock: idle runs only tasks
        // already due, and 1000 rounds with a 10 ms sleep make about 10 s.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The first view of the class on the activity's screen, or null. */
    static <T extends View> T find(Activity activity, Class<T> type) {
        return find(activity.getWindow().getDecorView(), type);
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Searches depth first with children in index order; the view itself is checked before its
        // children, so a matching root is returned at once.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown view whose text is the given one, or null. */
    static TextView findText(View view, String text) {
        // isShown requires the view and all its ancestors to be visible, so hidden views with the
        // same text are passed over.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the shown views, in layout order; an empty field shows its hint in brackets. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts, false);
        return texts;
    }

    /** onScreen: only what lies on the screen, without the pages a pager keeps beside it. */
    private static void collect(View view, List<String> texts, boolean onScreen) {
        // A hidden view is skipped along with its whole subtree; when onScreen is set, so is a
        // view with no visible rectangle, such as a pager page laid beside the screen.
        if (!view.isShown() || onScreen && !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            if (t.getText().length() > 0) {
                texts.add(t.getText().toString());
            } else if (t instanceof EditText && t.getHint() != null) {
                texts.add("[" + t.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts, onScreen);
            }
        }
    }

    /** Prints the screen's texts and writes its picture to target/screens/NAME.png. */
    static void show(String name, View root) throws Exception {
        System.out.println("== " + name + " ==");
        List<String> texts = new ArrayList<>();
        collect(root, texts, true);
        for (String text : texts) {
            System.out.println("  " + text);
        }
        // Math.max keeps the bitmap at least 1×1, because createBitmap rejects a zero size, for
        // example from a root that has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        Path png = Paths.get("target", "screens", name + ".png");
        Files.createDirectories(png.getParent());
        try (FileOutputStream out = new FileOutputStream(png.toFile())) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  -> " + png);
    }
}
