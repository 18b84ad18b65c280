/*
 * Walks a first start end to end with native graphics on a fixed phone-sized screen. It goes from
 * the splash through LoginChoiceView and LoginView, with a phone number and password typed in, to
 * MainActivity and its manager tab. The server is seeded with option sg true, so its config asks
 * for the login choice. AppRunner.show records each screen, and the steps must run in this order
 * because each screen is reached from the one before it.
 */
package cn.eltelio.zqb;

import static cn.eltelio.zqb.AppRunner.find;
import static cn.eltelio.zqb.AppRunner.findText;
import static cn.eltelio.zqb.AppRunner.show;
import static cn.eltelio.zqb.AppRunner.texts;
import static cn.eltelio.zqb.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.eltelio.app.view.LoginView;
import cn.eltelio.app.view.ManagerView;
import server.StubServer;

/**
 * The start command: the stub server, a saved setting pointing at it, and the app from its
 * splash through the login choice (the server's config asks for it, as on a first start) and
 * the login page to the main screen, printing each screen's texts and writing its picture under
 * target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {
    private StubServer server;

    @After
    public void tearDown() {
        AppRunner.stop(server);
    }

    @Test
    public void firstStartGoesFromTheSplashThroughLoginToTheMainScreen() throws Exception {
        server = AppRunner.startServer("option sg true");
        AppRunner.saveHosts(AppRunner.url(server));

        SplashActivity splash;
        // The server waits on this same lock, so the splash is built and recorded before any
        // config can replace it.
        synchronized (server) { // the server answers once the splash has been seen
            splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            show("1-splash", splash.getWindow().getDecorView());
        }

        LoginChoiceView choice = waitFor(() -> find(splash, LoginChoiceView.class));
        show("2-login-choice", splash.getWindow().getDecorView());

        // Tapping the login entry replaces the choice with LoginView inside the same splash
        // activity.
        findText(choice, "登录").performClick();
        LoginView login = waitFor(() -> find(splash, LoginView.class));
        ((EditText) login.findViewById(com.fingermobi.vj.R.id.phone_input_view)).setText("13800000001");
        ((EditText) login.findViewById(com.fingermobi.vj.R.id.pwd_input_view)).setText("123456");
        show("3-login", splash.getWindow().getDecorView());

        login.findViewById(com.fingermobi.vj.R.id.confirm_btn).performClick();
        // With the typed account and password accepted, the splash starts MainActivity.
        Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View home = main.getWindow().getDecorView();
        // Waiting for a task name from the home list means its rows are loaded before the screen
        // is recorded.
        waitFor(() -> findText(home, "天天记账"));
        show("4-main", home);
        assertNotNull(findText(home, "4.5")); // the newcomer's guide: the recommended rows pay 1.5 + 2 + 1

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // closes the newcomer's guide
        ((View) findText(home, "管理").getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ViewPager) main.findViewById(R.id.view_pager)).computeScroll(); // the pager's scroll ends as a frame would end it
        show("5-manager", home);
        // A ManagerView text beginning with the account's nickname and ID shows that the signed-in
        // user reached this tab.
        assertTrue(texts(find(main, ManagerView.class)).stream().anyMatch(t -> t.startsWith("小明（ID 1001）")));
    }
}
