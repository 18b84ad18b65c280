/*
 * Runs AppDownloadManager against a local HttpServer and logs each action code through a bound
 * handler. The server returns a fixed 100000-byte body at /app.apk and a 404 for any other path.
 * The download helper adds a task and pumps the main looper until action 2 or 7 appears or ten
 * seconds pass. The tests then check the state code and the order of actions, and on success also
 * the install intent and the file that was written.
 */
package com.xd.sdk.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppDownloadManagerTest {
    /**
     * Filled with seeded random bytes so that the saved file can be compared byte for byte.
     */
    private final byte[] apk = new byte[100000];
    private final List<Integer> actions = new ArrayList<Integer>();
    private final AppDownloadHandler handler = new AppDownloadHandler() {
        @Override
        public void handlerTask(int action, AppDownloadTaskInfo taskInfo) {
            actions.add(action);
        }
    };
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(AppDownloadManager.class, "tasks", null); // a new process: no tasks yet
        // A fixed seed gives the same contents on every run.
        new Random(1).nextBytes(apk);
        // Port 0 lets the system choose a free port, and the real port is read into each task URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                boolean found = exchange.getRequestURI().getPath().equals("/app.apk");
                // A length of -1 tells HttpServer that no body follows, so the 404 is sent empty.
                exchange.sendResponseHeaders(found ? 200 : 404, found ? apk.length : -1);
                OutputStream body = exchange.getResponseBody();
                if (found) {
                    body.write(apk);
                }
                body.close();
            }
        });
        server.start();
        AppDownloadManager.bindHandler(handler);
    }

    @After
    public void tearDown() {
        // Unbound so the handler stops collecting actions after this test.
        AppDownloadManager.unBindHandler(handler);
        server.stop(0);
    }

    private AppDownloadTaskInfo download(long id, String path) throws Exception {
        AppDownloadTaskInfo task = new AppDownloadTaskInfo();
        task.id = id;
        task.url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        AppDownloadManager.addTask(task);
        long end = System.currentTimeMillis() + 10000;
        // Codes 2 and 7 are the ones the tests expect last, on success and on failure
        // respectively. The loop exits on either code or at the deadline.
        while (!actions.contains(2) && !actions.contains(7) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            // Idling the main looper runs anything the manager queued on the main thread in the
            // meantime.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return task;
    }

    @Test
    public void downloadReachesDownloadedStateAndInstallsTheFile() throws Exception {
        AppDownloadTaskInfo task = download(101, "/app.apk");
        assertEquals(3, AppDownloadManager.getAppState(101));
        // On success the actions must start with 5, then 4, and end with 2.
        assertEquals(Integer.valueOf(5), actions.get(0));
        assertEquals(Integer.valueOf(4), actions.get(1));
        assertEquals(Integer.valueOf(2), actions.get(actions.size() - 1));
        assertEquals(100, task.getDownloadPercent());

        AppDownloadManager.install(101);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The install intent's data path must point at a file holding exactly the bytes the server
        // sent.
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(intent.getData().getPath())));
    }

    @Test
    public void failingUrlReachesFailedState() throws Exception {
        download(102, "/missing.apk");
        // A 404 leaves the task in state 4, with 7 as the last action.
        assertEquals(4, AppDownloadManager.getAppState(102));
        assertEquals(Integer.valueOf(7), actions.get(actions.size() - 1));
    }
}
