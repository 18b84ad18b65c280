/*
 * Loads images through the ImageManager singleton from a local HttpServer that returns the
 * launcher PNG at /a.png and a 404 elsewhere, counting every request. The Task subclass records
 * the bitmap or failure it is given. await pumps the main looper until one of the two arrives or
 * about five seconds pass. The tests check that a loaded URL is marked as loaded and is then
 * served from cache without a second request, and that a missing image fails and stays unmarked.
 */
package com.xd.sdk.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest {

    private HttpServer server;
    /**
     * Incremented on server threads, hence atomic.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private String base;

    static final class Task extends ImageLoadTask {
        Bitmap bitmap;
        boolean failed;

        Task(String url) {
            super(url);
        }

        @Override
        public void onLoaded(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void onFail() {
            failed = true;
        }
    }

    @Before
    public void startServer() throws Exception {
        // A real PNG from the app resources, so that decoding produces a bitmap.
        final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            boolean found = exchange.getRequestURI().getPath().equals("/a.png");
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            if (found) {
                exchange.getResponseBody().write(png);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void await(Task task) throws InterruptedException {
        // Runs 500 rounds of 10 ms, stopping early once the task has a bitmap or has failed.
        for (int i = 0; i < 500 && task.bitmap == null && !task.failed; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loadedImageIsServedFromCache() throws Exception {
        Task first = new Task(base + "a.png");
        ImageManager.getInstance().loadImage(first);
        await(first);
        assertNotNull(first.bitmap);
        assertTrue(ImageManager.getInstance().isLoaded(base + "a.png"));

        Task second = new Task(base + "a.png");
        ImageManager.getInstance().loadImage(second);
        // There is no await here, because a cached image must reach onLoaded during the loadImage
        // call itself.
        assertNotNull(second.bitmap);
        // Only the first load reached the server.
        assertEquals(1, requests.get());
    }

    @Test
    public void missingImageFails() throws Exception {
        Task task = new Task(base + "missing.png");
        ImageManager.getInstance().loadImage(task);
        await(task);
        assertTrue(task.failed);
        assertEquals(false, ImageManager.getInstance().isLoaded(base + "missing.png"));
    }
}
