/*
 * Exercises the invite page that handleTaskItem opens for type 5: sharing to QZone through the
 * share dialog, the link row when no one is signed in, and the InviteListActivity ranking with its
 * paging and pull to refresh. Each test starts its own StubServer, some seeded with extra invite
 * lines, and tearDown stops it. post() calls that server directly with the signed-in user's key,
 * so a test can check effects on the server that the UI doesn't show. drag() imitates a finger
 * pull by sending down, move and up events to a view.
 */
package cn.eltelio.zqb;

import static cn.eltelio.zqb.AppRunner.find;
import static cn.eltelio.zqb.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.eltelio.app.view.InviteRewardView;
import kf156.application.MyApplication;
import server.StubServer;
import unnamed.AppItem2;

/** The invite page: sharing through ShareUtils' dialog and the ShareSDK stand-in, and the ranking of invited friends. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
    private StubServer server;

    @After
    public void tearDown() {
        AppRunner.stop(server);
    }

    /** A request of the signed-in user straight to the server; answers the body. */
    static String post(StubServer server, String path, String... params) {
        try {
            // Every request starts with uk, the current user's key; this needs
            // MyApplication.currentUser to be set, or reading userKey throws a
            // NullPointerException.
            StringBuilder form = new StringBuilder("uk=" + MyApplication.currentUser.userKey);
            // params alternate name and value, so an odd count fails on params[i + 1]. Only values
            // are URL-encoded: post(server, "x", "a", "b c") sends uk=key&a=b+c.
            for (int i = 0; i < params.length; i += 2) {
                form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(AppRunner.url(server) + path).openConnection();
            // setDoOutput makes the connection send a POST with the form as its body.
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Reading the input stream sends the request and waits for the answer. An error status
            // makes it throw IOException, which is rethrown unchecked so that post() can be called
            // inside waitFor lambdas.
            return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void theInvitePageSharesThroughTheDialogAndOpensTheRanking() throws Exception {
        server = AppRunner.startServer();
        MainActivity main = RewardPagesTest.startSignedIn(server);
        AppItem2 item = new AppItem2();
        // handleTaskItem opens type 5 as InviteRewardView.
        item.type = 5;
        main.handleTaskItem(item);
        InviteRewardView page = find(main, InviteRewardView.class);
        assertEquals("邀请奖励", ((TextView) page.findViewById(R.id.titleBar_text)).getText().toString());

        page.findViewById(com.fingermobi.vj.R.id.share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Tapping the QZone row closes the dialog at once; the success toast arrives later, hence
        // the wait.
        dialog.findViewById(R.id.dialog_share_qzone_layout).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> ShadowToast.showedToast("分享QQ空间成功"));
        // The match is on raw JSON text, so it relies on the server writing id and st side by side
        // in that order.
        waitFor(() -> post(server, "loadTasks").contains("\"id\":2490,\"st\":1")); // the QZone share task became claimable

        page.findViewById(R.id.btn_details).performClick();
        // The ranking opens as its own activity; only the started intent's class is checked, and
        // the activity isn't built.
        assertEquals(InviteListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutSignInTheOpenLinkRowOpensTheAppsSharePage() throws Exception {
        server = AppRunner.startServer();
        // Only the host is saved and no account, so the splash leads into MainActivity without a
        // signed-in user.
        AppRunner.saveHosts(AppRunner.url(server));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The intent the splash starts is reused to build MainActivity, as the system would.
        Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppItem2 item = new AppItem2();
        item.type = 5;
        main.handleTaskItem(item);
        find(main, InviteRewardView.class).findViewById(com.fingermobi.vj.R.id.share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_openurl_layout).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The opened link is the server's share path with an empty query.
        assertEquals(AppRunner.url(server) + "share?", page.getDataString());
    }

    private static void drag(View view, float fromY, float toY) {
        // All three events share the down time t; the move comes 50 ms and the up 100 ms later at
        // the same x, so only the vertical distance differs.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    @Test
    public void theRankingLoadsPageByPageAtTheEndAndPullingDownLoadsItAgain() throws Exception {
        // Four invites on top of the seed give the eleven friends that the header reports; with
        // five per page the list fills as 5, 10 and then 11.
        server = AppRunner.startServer("invite 13800000001 2008 1 13 13912340008 小王", "invite 13800000001 2009 1 14 13912340009 小赵",
                "invite 13800000001 2010 1 15 13912340010 小钱", "invite 13800000001 2011 1 16 13912340011 小孙");
        RewardPagesTest.startSignedIn(server);
        InviteListActivity ranking = Robolectric.buildActivity(InviteListActivity.class).setup().get();
        PullToRefreshListView pull = ranking.findViewById(cn.eltelio.sharelib.R.id.listView);
        ListView list = pull.getRefreshableView();
        // Ranking rows arrive asynchronously; the first page holds five.
        waitFor(() -> ranking.adapter.getDataCount() == 5);
        assertEquals("11人", ((TextView) ranking.findViewById(com.fingermobi.vj.R.id.text1)).getText().toString());
        assertEquals("55", ((TextView) ranking.findViewById(com.fingermobi.vj.R.id.text2)).getText().toString());
        View first = ranking.adapter.getView(0, null, list);
        assertEquals("大伟", ((TextView) first.findViewById(com.fingermobi.vj.R.id.name)).getText().toString());
        // The phone is shown masked, keeping only its first three and last four digits.
        assertEquals("139****0006", ((TextView) first.findViewById(com.fingermobi.vj.R.id.phone)).getText().toString());
        // BOTH means pull-down refresh and pull-up loading are both active while more pages may
        // follow.
        assertEquals(Mode.BOTH, pull.getMode());

        // scrolled to the end: the last row in view loads the next page (PullRefreshHandler)
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        // onScroll reports first 0 and a visible count equal to the total, so the last row counts
        // as in view; the load starts only on the idle state change that follows.
        scroll.onScroll(list, 0, list.getCount(), list.getCount());
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> ranking.adapter.getDataCount() == 10);
        assertEquals(Mode.BOTH, pull.getMode()); // a third page remains
        scroll.onScroll(list, 0, list.getCount(), list.getCount());
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> ranking.adapter.getDataCount() == 11);
        // A short page of one row ends the paging: the mode drops to pull from start only, so
        // scrolling to the end loads nothing more.
        assertEquals(Mode.PULL_FROM_START, pull.getMode());
        assertFalse(pull.isRefreshing());

        // Dragging 500 px down from y 100 pulls far enough to refresh, which reloads page one and
        // replaces the eleven rows with five.
        drag(pull, 100, 600);
        waitFor(() -> ranking.adapter.getDataCount() == 5);
        // Once the list is back to its first page, paging is possible again.
        assertEquals(Mode.BOTH, pull.getMode());
    }
}
