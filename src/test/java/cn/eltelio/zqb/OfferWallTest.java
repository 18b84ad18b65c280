/*
 * Gives MainActivity.handleTaskItem a type-32 task three times with different ids and reads the
 * toast each leaves. The two known wall ids end, once the main looper runs, in the toast saying no
 * wall is available. An unknown id is refused during the call with the upgrade message.
 */
package cn.eltelio.zqb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.eltelio.zqb.network.ApiClient;
import server.StubServer;
import unnamed.AppItem2;

/** An offer-wall task (type 32) reaches its wall through OfferWalls; no wall can be had here, and the user is told. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
    private StubServer server;

    @After
    public void tearDown() {
        AppRunner.stop(server);
    }

    @Test
    public void anOfferWallTaskTellsThereIsNoWall() throws Exception {
        server = AppRunner.startServer();
        AppRunner.saveHosts(AppRunner.url(server));
        ApiClient.setHost(AppRunner.url(server));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        AppItem2 wall = new AppItem2();
        wall.type = 32;
        wall.id = 4329; // the Beiduo wall
        main.handleTaskItem(wall);
        // The no-wall toast comes from work posted to the main looper, so the looper is idled
        // before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("暂无积分墙", ShadowToast.getTextOfLatestToast());

        wall.id = 4300; // no wall of that id
        main.handleTaskItem(wall);
        // No idle is needed here: the unknown id is answered during the call itself.
        assertEquals("当前版本不支持此任务，请升级到最新版本后再试", ShadowToast.getTextOfLatestToast());

        wall.id = 50; // the Youmi wall
        main.handleTaskItem(wall);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("暂无积分墙", ShadowToast.getTextOfLatestToast());
    }
}
