/*
 * Tests the login page that SplashActivity shows, against a StubServer. setUp saves the server's
 * hosts and an account phone with an empty second value, builds the splash and waits for its
 * LoginView. logIn fills both fields and clicks confirm. awaitToast clears the last toast and
 * waits for a new one, which is how the server's replies appear. The tests check three cases: a
 * correct password starts MainActivity and stores the user; refusals leave the page in place and
 * start nothing; and the forgotten-password dialog resets the password, which then logs in.
 */
package cn.eltelio.zqb;

import static cn.eltelio.zqb.AppRunner.find;
import static cn.eltelio.zqb.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.eltelio.app.view.LoginView;
import cn.eltelio.zqb.tools.AccountUtils;
import com.fingermobi.vj.R;
import kf156.application.MyApplication;
import server.StubServer;

/**
 * The login page as the splash shows it to someone who signed in on this device before and is
 * signed out: password login against the stub server, and the forgotten password.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String PHONE = "13800000001";
    private StubServer server;
    private SplashActivity splash;
    private LoginView login;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        AppRunner.saveHosts(AppRunner.url(server));
        // Saved before the splash is built, so the splash finds it when it starts.
        AccountUtils.accountStore.save(PHONE, "");
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The LoginView is added after the splash's own start-up, so it is polled for rather than
        // looked up once.
        login = waitFor(() -> find(splash, LoginView.class));
    }

    @After
    public void tearDown() {
        AppRunner.stop(server);
    }

    private void logIn(String phone, String password) {
        ((EditText) login.findViewById(R.id.phone_input_view)).setText(phone);
        ((EditText) login.findViewById(R.id.pwd_input_view)).setText(password);
        login.findViewById(R.id.confirm_btn).performClick();
    }

    private String awaitToast() throws InterruptedException {
        // After reset the latest toast is null, so the wait below returns only a toast shown after
        // this call.
        ShadowToast.reset();
        return waitFor(ShadowToast::getTextOfLatestToast);
    }

    @Test
    public void theRightPasswordOpensTheMainScreenWithTheUser() throws Exception {
        logIn(PHONE, "123456");
        // getNextStartedActivity is null until the splash starts something; reading it also
        // removes that intent from the queue.
        Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // config holds the user object the server returned for this phone.
        assertEquals("小明", MyApplication.config.nickname);
        assertTrue(AccountUtils.isLoggedIn());
    }

    @Test
    public void aWrongPasswordOrNoPhoneIsRefusedWithTheServersMessage() throws Exception {
        // Each refusal arrives as a toast carrying the server's text, so each one is awaited.
        logIn(PHONE, "654321");
        assertEquals("密码错误", awaitToast());
        // An empty phone still reaches the server, which answers that the number is not
        // registered.
        logIn("", "123456");
        assertEquals("该手机号未注册", awaitToast());
        logIn(PHONE, "123");
        // Read at once without awaitToast: the three-character password is refused during the
        // click itself, before any request, by the four-character minimum.
        assertEquals("请输入4位以上密码", ShadowToast.getTextOfLatestToast());

        // After all three refusals the page is still shown, no activity has started and nobody is
        // logged in.
        assertTrue(login.isShown());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(AccountUtils.isLoggedIn());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheCodeSent() throws Exception {
        // The btn_regist button opens the forgotten-password dialog.
        login.findViewById(R.id.btn_regist).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_phone)).setText(PHONE);
        View send = dialog.findViewById(R.id.send_auth_code);
        send.performClick();
        // The server records the code it sent for the phone; until the request arrives the lambda
        // gives null.
        String code = waitFor(() -> server.authCode(PHONE));

        TextView waitTime = dialog.findViewById(R.id.wait_time);
        // The countdown starts at 60, and one second of looper time takes it to 59; the send
        // button stays disabled meanwhile.
        assertEquals("60秒后重发", waitTime.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后重发", waitTime.getText().toString());
        assertFalse(send.isEnabled());

        ((EditText) dialog.findViewById(R.id.auth_code_input)).setText(code);
        dialog.findViewById(R.id.confirm).performClick();
        String message = awaitToast();
        // The message is passed as the assertion text, so a failure shows which toast came
        // instead.
        assertTrue(message, message.startsWith("密码已重置为 "));

        // The new password is the last six characters of the message.
        logIn(PHONE, message.substring(message.length() - 6));
        // A started activity proves that the reset password is accepted.
        waitFor(() -> shadowOf(splash).getNextStartedActivity());
    }
}
