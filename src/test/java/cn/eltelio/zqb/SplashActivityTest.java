/*
 * Covers two starts of SplashActivity. In the first, every saved config host accepts connections
 * and drops them. The splash, even with its ad shown and skipped, then never enters the app and
 * ends with a dialog offering the network settings. In the second, the stub server's seed config
 * turns the login choice off, so the splash enters MainActivity at once and the main screen shows
 * LoginView. deadHost() gives each host its own accept loop and call counter.
 */
package cn.eltelio.zqb;

import static cn.eltelio.zqb.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.eltelio.app.view.LoginView;
import com.baidu.mobads.SplashAd;
import server.StubServer;

/** The splash: a first start when the config shows no login choice, and when no config host answers. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** A host that takes each connection and drops it unanswered, counting them. */
    private static String deadHost(AtomicInteger calls) throws Exception {
        // Port 0 takes any free port, which is read back below to build the URL.
        ServerSocket socket = new ServerSocket(0);
        Thread t = new Thread(() -> {
            while (true) {
                // Each accepted connection is counted and closed at once without a reply, so the
                // client sees the connection end rather than a timeout.
                try (Socket s = socket.accept()) {
                    calls.incrementAndGet();
                } catch (Exception e) {
                    // Any failure to accept, such as a closed socket, ends the loop.
                    return;
                }
            }
        });
        // A daemon thread, so the endless loop doesn't keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    @Test
    public void triesEveryHostThenOffersTheNetworkSettings() throws Exception {
        AtomicInteger first = new AtomicInteger();
        AtomicInteger second = new AtomicInteger();
        AppRunner.saveHosts(deadHost(first), deadHost(second));
        // Marks the splash ad as shown, which is what makes the skip view visible.
        SplashAd.setTestShown();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, splash.skipView.getVisibility());
        splash.skipView.performClick(); // skipping the ad twice does not enter without the config
        splash.skipView.performClick();
        assertNull(shadowOf(splash).getNextStartedActivity());

        AlertDialog dialog = waitFor(ShadowAlertDialog::getLatestAlertDialog);
        // Both counters above zero show that the splash tried every saved host before giving up.
        assertTrue(first.get() > 0 && second.get() > 0);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Compares the message's text colour with the theme's background: luminance runs from 0 to
        // 1, and the text must be darker by more than 0.5.
        assertTrue("the message reads dark on the light dialog", Color.luminance(((TextView) shadowOf(dialog).getView())
                .getCurrentTextColor()) + 0.5f < Color.luminance(dialog.getContext()
                .obtainStyledAttributes(new int[] {android.R.attr.colorBackground}).getColor(0, 0)));

        // The positive button opens the wireless settings and finishes the splash.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(splash).getNextStartedActivity().getAction());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aFirstStartWithoutTheLoginChoiceEntersAndTheMainScreenAsksForLogin() throws Exception {
        StubServer server = AppRunner.startServer(); // the shipped seed: sg false
        // The server is held in a local here rather than the field, so finally has to stop it.
        try {
            AppRunner.saveHosts(AppRunner.url(server));
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            waitFor(() -> AppRunner.find(main, LoginView.class));
        } finally {
            AppRunner.stop(server);
        }
    }
}
