/*
 * Runs NotificationService for a signed-in user against a StubServer, first with no active network
 * and then on Wi-Fi. Offline, nothing runs: the cache file is kept, no notification is posted, and
 * the static waitTime is set to one minute. Online, notification 21 carries the server's reward
 * message, and cache files older than a week are deleted while recent ones stay. Download tasks
 * are also queued as Wi-Fi tasks and all reach status 3. RewardTask is then run by hand with no
 * current user, to check the account reminder in notification 22.
 */
package cn.eltelio.zqb;

import static cn.eltelio.zqb.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import com.xd.sdk.download.AppDownloadManager;
import com.xd.sdk.download.AppDownloadTaskInfo;
import com.xd.sdk.utils.JsonUtils;

import cn.eltelio.zqb.tools.FormatUtils;
import kf156.application.MyApplication;

import server.StubServer;
import unnamed.RewardTask;

/** The background service of a signed-in user: its due tasks run once the network is up. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private StubServer server;

    @After
    public void tearDown() {
        AppRunner.stop(server);
    }

    @Test
    public void dueTasksRunAgainstTheServerAndTheDeviceWhenTheNetworkIsUp() throws Exception {
        server = AppRunner.startServer();
        RewardPagesTest.signIn(server);
        // tasks is static, so entries from another test would otherwise remain.
        ReflectionHelpers.setStaticField(AppDownloadManager.class, "tasks", null); // a process with no downloads
        Context app = RuntimeEnvironment.getApplication();
        File old = new File(app.getCacheDir(), "old.png");
        File recent = new File(app.getCacheDir(), "recent.png");
        // Both files must be created for the age check below to mean anything.
        assertTrue(old.createNewFile() && recent.createNewFile());
        // 8 × 24 × 3600 × 1000 = 691,200,000 ms, eight days back and past the week; recent keeps
        // its creation time.
        old.setLastModified(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // offline: every task is due, none runs, and the service looks again in a minute
        shadowOf(network).setActiveNetworkInfo(null);
        // Set to 0 first, so the wait below can only pass once the offline run sets it to 60,000
        // ms.
        NotificationService.waitTime = 0;
        ServiceController<NotificationService> offline = Robolectric.buildService(NotificationService.class).create();
        waitFor(() -> NotificationService.waitTime == 60 * 1000);
        // The offline service is destroyed before the online one is created.
        offline.destroy();
        assertTrue(old.exists());
        assertEquals(0, shadowOf(notifications).size());

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // newInstance leaves the type name unset; it is set here to "WIFI" for code that reads the
        // name.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(network).setActiveNetworkInfo(wifi);
        Robolectric.buildService(NotificationService.class).create();
        // MessageTask: the server's message about the rewards waiting
        Notification message = waitFor(() -> shadowOf(notifications).getNotification(21));
        // The server reports two rewards ready to claim.
        assertEquals("您有2个任务奖励可以领取", message.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // CleanupTask: the cache loses what was left untouched for a week
        waitFor(() -> !old.exists());
        assertTrue(recent.exists());
        // RewardTask (no account saved here) reminds nobody who is signed in
        assertEquals(1, shadowOf(notifications).size());
        // SyncTask, on Wi-Fi: the app tasks are fetched ahead, silently
        AppDownloadTaskInfo ahead = waitFor(() -> AppDownloadManager.getTask(104));
        assertTrue(ahead.wifiTask);
        waitFor(() -> Arrays.stream(AppDownloadManager.getTasks()).allMatch(t -> t.status == 3));

        // RewardTask, with nobody signed in: the money earned asks for an account
        MyApplication.currentUser = null;
        MyApplication.config = JsonUtils.getJson("{\"bl\":2.5}", FormatUtils.class);
        // Runs the task directly, outside the service.
        new RewardTask(app).execute();
        assertEquals("您已赚取2.5元，注册账号后才能保住收益，快来注册吧！",
                shadowOf(notifications).getNotification(22).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
