/*
 * Follows a Weibo sign-in from the login page that the splash shows. First the platform answers
 * cancelled and nothing changes. Then ShareSDK.setTestIdentity gives the platform an identity, and
 * the app signs in with that account and moves on to MainActivity. The server host, a saved
 * account number and the platform's installed package are all set up before the splash is built.
 */
package cn.eltelio.zqb;

import static cn.eltelio.zqb.AppRunner.find;
import static cn.eltelio.zqb.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.eltelio.app.view.LoginView;
import cn.eltelio.zqb.tools.AccountUtils;
import cn.sharesdk.framework.ShareSDK;
import kf156.application.MyApplication;
import server.StubServer;

/** Sign-in through a social account from the login page (LoginView's Weibo button, ShareLoginListener). */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {
    private StubServer server;

    @After
    public void tearDown() {
        AppRunner.stop(server);
    }

    @Test
    public void aCancelledSignInLeavesTheLoginPageAndAnAnsweredOneSignsInThePlatformsAccount() throws Exception {
        server = AppRunner.startServer();
        AppRunner.saveHosts(AppRunner.url(server));
        // Saving the account number with an empty second value leaves the splash showing
        // LoginView, which the test waits for.
        AccountUtils.accountStore.save("13800000001", "");
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weibo);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        LoginView login = waitFor(() -> find(splash, LoginView.class));

        login.findViewById(R.id.login_sinaweibo_tv).performClick();
        // The click shows a progress dialog at once; the test keeps it to check that both attempts
        // close it.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing()); // the platform answered cancelled
        assertTrue(login.isShown());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // From here the platform answers with this identity, and its nickname is what the sign-in
        // stores in the config.
        ShareSDK.setTestIdentity("token", "wb-42", "微博用户", "", "m");
        login.findViewById(R.id.login_sinaweibo_tv).performClick();
        Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("微博用户", MyApplication.config.nickname);
        assertTrue(AccountUtils.isLoggedIn());
        // The same progress dialog is closed again once the sign-in succeeds.
        assertFalse(progress.isShowing());
    }
}
