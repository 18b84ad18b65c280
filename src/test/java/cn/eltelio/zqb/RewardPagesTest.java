/*
 * Tests the sign-in, task-reward and balance pages of MainActivity against a StubServer. signIn
 * and startSignedIn are shared with other test classes. signIn points the saved hosts and
 * ApiClient at the server, logs in and applies the returned user. startSignedIn also builds
 * MainActivity and waits for its taskHelper. row scans the four task panels for the button whose
 * tag holds a given task id, and gives null when none does. The tests wait on coin counts and
 * button texts, because each page changes only when the server replies.
 */
package cn.eltelio.zqb;

import static cn.eltelio.zqb.AppRunner.find;
import static cn.eltelio.zqb.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.eltelio.app.view.AccountBalanceView;
import cn.eltelio.app.view.SignInView;
import cn.eltelio.app.view.TaskRewardView;
import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.network.ObjectCallback;
import cn.eltelio.zqb.tools.AccountUtils;
import cn.eltelio.zqb.tools.FormatUtils;
import kf156.application.MyApplication;
import server.StubServer;
import unnamed.TaskItem;

/** The sign-in, task-reward and balance pages of a signed-in user (13800000001, 120 coins). */
@RunWith(RobolectricTestRunner.class)
public class RewardPagesTest {
    private StubServer server;

    @After
    public void tearDown() {
        AppRunner.stop(server);
    }

    /** The user signed in against the server, and the main screen with its page helper ready. */
    static MainActivity startSignedIn(StubServer server) throws Exception {
        signIn(server);
        AccountUtils.resetGuideState();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // taskHelper is set after setup returns, and the pages opened by the tests use it.
        waitFor(() -> main.taskHelper);
        return main;
    }

    /** The app set up for the server, with the user signed in. */
    static void signIn(StubServer server) throws Exception {
        AppRunner.saveHosts(AppRunner.url(server));
        ApiClient.setHost(AppRunner.url(server));
        // login answers asynchronously: the callback stores the user, and the wait below holds
        // until config is set.
        ApiClient.login("13800000001", "123456", new ObjectCallback<FormatUtils>(null) {
            @Override
            public void onSuccess(FormatUtils user) {
                MyApplication.config = user;
            }
        });
        waitFor(() -> MyApplication.config);
        // Load and apply only after config exists.
        AccountUtils.load();
        AccountUtils.applyUserState();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String awaitToast() throws InterruptedException {
        // After reset the latest toast is null, so the wait returns only a toast shown after this
        // call.
        ShadowToast.reset();
        return waitFor(ShadowToast::getTextOfLatestToast);
    }

    @Test
    public void signInPaysTodaysCoinsOnceAndASecondSignInIsRefused() throws Exception {
        server = AppRunner.startServer();
        MainActivity main = startSignedIn(server);
        main.showTaskCenter();
        SignInView page = find(main, SignInView.class);
        // The page starts at 120 coins with a sign-in reward of 41.
        waitFor(() -> text(page, R.id.signin_tips).equals("当前金币 120，签到奖励 41 金币"));
        ListView items = page.findViewById(R.id.signin_list);
        waitFor(() -> items.getCount() == 2);
        // getView builds row 0 directly from the adapter, without waiting for layout.
        assertEquals("口袋天气", ((TextView) items.getAdapter().getView(0, null, items).findViewById(R.id.title)).getText().toString());

        Button signIn = page.findViewById(R.id.signinBtn);
        signIn.performClick();
        assertEquals("签到成功，获得41金币", awaitToast());
        assertFalse(signIn.isEnabled());
        // 120 + 41 = 161, and the next reward shown is 54.
        waitFor(() -> text(page, R.id.signin_tips).equals("当前金币 161，签到奖励 54 金币"));

        // the same user on a device that does not know of today's sign-in
        RuntimeEnvironment.getApplication().getSharedPreferences("account", 0).edit().remove("signInDay").commit();
        main.removePage(page);
        // Cleared so that showTaskCenter builds a new page instead of showing the old one.
        main.taskCenterView = null;
        main.showTaskCenter();
        SignInView again = find(main, SignInView.class);
        Button button = again.findViewById(R.id.signinBtn);
        button.performClick();
        assertEquals("今天已经签到过了，明天再来吧", awaitToast());
        assertFalse(button.isEnabled());
        // The refused sign-in leaves the coins at 161.
        waitFor(() -> text(again, R.id.signin_tips).equals("当前金币 161，签到奖励 54 金币"));
    }

    /** The button of the row whose task has the id. */
    private static Button row(TaskRewardView page, long id) {
        // Panels are searched in this order; the null at the end lets the tests detect a missing
        // row.
        for (int panel : new int[]{R.id.cjrw_panel, R.id.jxtyr_panel, R.id.rcrw_panel, R.id.hdrw_panel}) {
            ViewGroup rows = page.findViewById(panel);
            for (int i = 0; i < rows.getChildCount(); i++) {
                Button b = rows.getChildAt(i).findViewById(R.id.task_button);
                // Each button's tag is the TaskItem of its row.
                if (((TaskItem) b.getTag()).id == id) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void taskRewardsAreClaimedOnceAndAReportedShareBecomesClaimable() throws Exception {
        server = AppRunner.startServer();
        MainActivity main = startSignedIn(server);
        main.showAccountView();
        TaskRewardView page = find(main, TaskRewardView.class);
        waitFor(() -> text(page, R.id.integral).equals("120金币"));
        // Rows per panel, in the order of panels: 5, 2, 1 and 1.
        int[] rows = {5, 2, 1, 1};
        int[] panels = {R.id.cjrw_panel, R.id.jxtyr_panel, R.id.rcrw_panel, R.id.hdrw_panel};
        for (int i = 0; i < 4; i++) {
            assertEquals(rows[i], ((ViewGroup) page.findViewById(panels[i])).getChildCount());
        }

        Button first = row(page, 2484);
        assertEquals("领取", first.getText().toString());
        first.performClick();
        // Claiming task 2484 adds 20: 120 becomes 140.
        waitFor(() -> text(page, R.id.integral).equals("140金币"));
        assertEquals("已领取", first.getText().toString());
        assertFalse(first.isEnabled());
        ((View) first.getParent()).performClick(); // a tap on the claimed row claims nothing again
        // No loading dialog shows, so the tap started no request.
        assertFalse(main.getLoadingDialog().isShowing());

        Button weibo = row(page, 2489);
        assertEquals("分享", weibo.getText().toString());
        weibo.performClick(); // shared through ShareUtils and the ShareSDK stand-in, reported to the server
        // Once the share is reported, the button turns to the claim text.
        waitFor(() -> weibo.getText().toString().equals("领取"));
        weibo.performClick();
        // The claim adds 5: 140 becomes 145.
        waitFor(() -> text(page, R.id.integral).equals("145金币"));

        page.findViewById(R.id.reload_tasks).performClick(); // closes the event tasks
        waitFor(() -> page.findViewById(R.id.hdrw_title).getVisibility() == View.GONE);

        // opened again, the page loads its sections anew: what was claimed is claimed, on the server too
        main.removePage(page);
        main.showAccountView();
        // page is the same object, but its rows are rebuilt, so a different button for 2489 shows
        // that the reload has happened.
        waitFor(() -> row(page, 2489) != weibo);
        assertEquals("已领取", row(page, 2489).getText().toString());
        assertFalse(row(page, 2484).isEnabled());
        assertEquals("145金币", text(page, R.id.integral));
        // The closed event panel stays hidden after the reload.
        assertEquals(View.GONE, page.findViewById(R.id.hdrw_panel).getVisibility());
    }

    @Test
    public void theAppTasksRowComesWithItsAppsOnceTheHomeListHasThem() throws Exception {
        // A server that is started and then stopped gives an address where nothing answers.
        StubServer down = AppRunner.startServer();
        down.stop();
        // The extra argument adds task 4097 to the server.
        server = AppRunner.startServer("task cj 4097 10 0 再体验3个应用");
        signIn(server);
        ApiClient.setHost(AppRunner.url(down)); // out of reach at the start: the home list fails
        AccountUtils.resetGuideState();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs while the host still points at the stopped server, before the real server is set.
        AppRunner.endRequests();
        ApiClient.setHost(AppRunner.url(server));
        main.showAccountView(); // the home list has no apps for the row yet
        TaskRewardView page = find(main, TaskRewardView.class);
        waitFor(() -> row(page, 2484) != null);
        // Row 4097 is absent while the home list has no apps.
        assertEquals(null, row(page, 4097));

        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(0).performClick(); // the home list again
        // Once AppTaskTest.homeList returns, the next showAccountView can build row 4097.
        AppTaskTest.homeList(main);
        main.showAccountView();
        waitFor(() -> row(page, 4097) != null);
        // Two parents up from the button, the first child holds the app cells.
        ViewGroup apps = (ViewGroup) ((ViewGroup) row(page, 4097).getParent().getParent()).getChildAt(0);
        assertEquals(3, apps.getChildCount()); // above the row, a cell for each app still to try
    }

    @Test
    public void theBalancePageShowsTheBreakdownAndTogglesTheFrozenDetails() throws Exception {
        server = AppRunner.startServer();
        MainActivity main = startSignedIn(server);
        main.showAdView();
        AccountBalanceView page = find(main, AccountBalanceView.class);
        // The available balance is awaited; the other figures are filled by the same reply.
        waitFor(() -> text(page, R.id.canUseBalance).equals("+120金币"));
        assertEquals("+12金币", text(page, R.id.yesterdayBalance));
        assertEquals("+6金币", text(page, R.id.pendingBalance));
        assertEquals("+23金币", text(page, R.id.frozenBalance));

        View details = page.findViewById(R.id.frozenDetailContainer);
        ViewGroup list = page.findViewById(R.id.frozenDetails);
        assertEquals(View.GONE, details.getVisibility());
        // Both frozen-detail rows exist while their container is hidden.
        assertEquals(2, list.getChildCount());
        assertEquals("好友未完成首次任务", text(list.getChildAt(0), R.id.balanceDesc));
        // Each tap on the header toggles the container: VISIBLE, then GONE again.
        page.findViewById(R.id.frozenBalanceHeader).performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
        page.findViewById(R.id.frozenBalanceHeader).performClick();
        assertEquals(View.GONE, details.getVisibility());
    }
}
