/*
 * Feeds push-service broadcasts to each receiver the manifest declares, by creating the receiver
 * and calling onReceive, then idles the main looper. bind builds a bind-result intent with the
 * given error code and fixed app, user and channel ids. The first test checks three things: a
 * failed bind is neither stored nor reported, a successful one is reported to the server once as
 * "u1/c1" and stored, and a repeat is not reported again. The second checks a prize message: it
 * opens PrizeActivity when MainActivity is the top task, and otherwise posts a notification that
 * opens SplashActivity.
 */
package cn.eltelio.zqb;

import static cn.eltelio.zqb.AppRunner.waitFor;
import static com.baidu.android.pushservice.PushMessageReceiver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.eltelio.dbm.PrizeActivity;
import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.tools.AppPrefs;
import server.StubServer;

/** The push service's broadcasts, through the receiver the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @After
    public void tearDown() {
        // The prize test starts no server, so server may still be null.
        if (server != null) {
            AppRunner.stop(server);
        }
    }

    /** As the system delivers it: to each receiver the manifest declares for it. */
    private void broadcast(Intent intent) throws Exception {
        // setPackage limits the query to this app's receivers; each is built with its no-argument
        // constructor and handed the same intent.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent.setPackage(app.getPackageName()), 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(app, intent);
        }
        // Idling runs whatever the receivers posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent bind(int errorCode) {
        // The user and channel ids reach the server joined as "u1/c1".
        return new Intent(ACTION_METHOD_RESULT).putExtra(EXTRA_METHOD, METHOD_BIND).putExtra(EXTRA_ERROR_CODE, errorCode)
                .putExtra(EXTRA_APP_ID, "a1").putExtra(EXTRA_USER_ID, "u1").putExtra(EXTRA_CHANNEL_ID, "c1");
    }

    @Test
    public void bindReportsThePushIdsOnce() throws Exception {
        server = AppRunner.startServer();
        ApiClient.setHost(AppRunner.url(server));
        broadcast(bind(30607)); // a failed bind is refused, so it is not remembered
        // There is nothing to wait for, so a fixed pause plus an idle gives any request time to
        // finish before the check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, AppPrefs.isPushBound());

        broadcast(bind(0));
        // waitFor holds until the bound flag is stored.
        waitFor(AppPrefs::isPushBound);
        assertEquals(List.of("u1/c1"), server.share.pushBindings());

        broadcast(bind(0)); // bound already: not reported again
        // A pause instead of a wait, since nothing should change.
        Thread.sleep(300);
        assertEquals(List.of("u1/c1"), server.share.pushBindings());
    }

    @Test
    public void prizeMessageOpensThePrizePageInFrontElseNotifies() throws Exception {
        // The message body is JSON; its np and pn values reach PrizeActivity's extras and the
        // notification text.
        Intent prize = new Intent(ACTION_MESSAGE).putExtra(EXTRA_MESSAGE, "{\"at\":28,\"np\":12,\"pn\":\"运动手环\",\"id\":501}");
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, MainActivity.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Reporting MainActivity as the top task makes the app count as in front.
        shadowOf(am).setTasks(List.of(top));
        broadcast(prize);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PrizeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(12, opened.getIntExtra("np", 0));
        assertEquals("运动手环", opened.getStringExtra("pn"));

        shadowOf(am).setTasks(List.of()); // in the background: a notification that opens the app
        broadcast(prize);
        // In the background nothing is started; a notification is posted instead.
        assertNull(shadowOf(app).getNextStartedActivity());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("中奖通知", shadowOf(n).getContentTitle().toString());
        // The text joins np as the issue number with pn.
        assertEquals("中奖啦！恭喜您中了[第12期]运动手环", shadowOf(n).getContentText().toString());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
