/*
 * Signs a user in through ApiClient against a StubServer seeded with two extra questions, runs the
 * user setup steps and builds MainActivity. Each of the five bottom-bar tabs is then clicked in
 * turn. Each click must select that pager page, show the expected view type and, where given, a
 * text from the server. The questions tab is also scrolled row by row to check that reused rows
 * keep no earlier answer, and the web tab's loaded URL is checked. Last, the manager page's invite
 * entry opens a page that hides the tab bar, and a back key closes it, returns to tab 4 and shows
 * the tab bar again.
 */
package cn.eltelio.zqb;

import static cn.eltelio.zqb.AppRunner.find;
import static cn.eltelio.zqb.AppRunner.findText;
import static cn.eltelio.zqb.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.eltelio.app.view.BoutiqueView;
import cn.eltelio.app.view.CommunityView;
import cn.eltelio.app.view.ExchangeView;
import cn.eltelio.app.view.InviteView;
import cn.eltelio.app.view.ManagerView;
import cn.eltelio.app.view.ZQBWebView;
import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.network.ObjectCallback;
import cn.eltelio.zqb.tools.AccountUtils;
import cn.eltelio.zqb.tools.FormatUtils;
import kf156.application.MyApplication;
import server.StubServer;

/** MainActivity of a signed-in user: each tab's content from the server, and back from a page to the tab. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTabsTest {
    private StubServer server;

    @After
    public void tearDown() {
        AppRunner.stop(server);
    }

    @Test
    public void eachTabShowsItsContentAndBackFromAPageReturnsToTheTab() throws Exception {
        // The two extra arguments seed the server with questions; the second is checked below to
        // have an empty answer.
        server = AppRunner.startServer("question 提现 怎么提现？", "question 任务 任务做不了怎么办？");
        AppRunner.saveHosts(AppRunner.url(server));
        ApiClient.setHost(AppRunner.url(server));
        // login answers asynchronously: the callback stores the user, and waitFor holds until
        // config is non-null.
        ApiClient.login("13800000001", "123456", new ObjectCallback<FormatUtils>(null) {
            @Override
            public void onSuccess(FormatUtils user) {
                MyApplication.config = user;
            }
        });
        waitFor(() -> MyApplication.config);
        // These run only after config is set and before the activity is built, so setup sees the
        // signed-in user.
        AccountUtils.load();
        AccountUtils.applyUserState();
        AccountUtils.resetGuideState();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        ViewGroup tabBar = (ViewGroup) main.findViewById(R.id.bottom_bar);
        // what each tab shows: the home list's first task, the first question, the web page, the first product, the user
        String[] shown = {"天天记账", "问：金币怎么兑换？", null, "10元话费", null};
        // Indexed by tab, like shown; null in shown means that tab has no text check.
        Class<?>[] views = {BoutiqueView.class, CommunityView.class, ZQBWebView.class, ExchangeView.class,
                ManagerView.class};
        for (int tab = 0; tab < 5; tab++) {
            tabBar.getChildAt(tab).performClick();
            // asSubclass gives find a Class of a View subtype; find returns that tab's page inside
            // the pager.
            View page = find(pager, views[tab].asSubclass(View.class));
            assertEquals(tab, pager.getCurrentItem());
            if (shown[tab] != null) {
                // Copied to a local because the lambda cannot capture tab, which the loop changes.
                String text = shown[tab];
                waitFor(() -> findText(page, text));
            }
            if (tab == 1) { // scrolled a row at a time, the unanswered questions at the end show no answer of a row before
                ListView questions = find(page, ListView.class);
                // Starts at row 1; idling after each setSelection lets the list lay out and rebind
                // rows before the next step.
                for (int row = 1; row < questions.getCount(); row++) {
                    questions.setSelection(row);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                TextView asked = waitFor(() -> findText(page, "问：任务做不了怎么办？"));
                // The answer view sits in the same row as the question, under its parent.
                assertEquals("", ((TextView) ((View) asked.getParent()).findViewById(R.id.answer)).getText().toString());
            }
            if (tab == 2) {
                // The web tab loads a fixed address rather than the server's URL.
                assertEquals("http://api.example", shadowOf(find(page, WebView.class)).getLastLoadedUrl());
            }
        }
        ManagerView manager = find(main, ManagerView.class);
        // texts gathers the manager page's strings; the user line begins with the nickname and the
        // ID.
        assertTrue(AppRunner.texts(manager).stream().anyMatch(t -> t.startsWith("小明（ID 1001）")));

        findText(manager, "邀请好友").performClick();
        InviteView invite = find(main, InviteView.class);
        assertNotNull(findText(invite, "邀请好友"));
        // While the invite page is open, the tab group container is GONE.
        assertEquals(View.GONE, main.findViewById(R.id.tab_group_container).getVisibility());

        // Only ACTION_DOWN is dispatched, and that is enough to close the page.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(find(main, InviteView.class));
        // Back returns to tab 4, the manager tab that was last selected in the loop.
        assertEquals(4, pager.getCurrentItem());
        assertTrue(manager.isShown());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_group_container).getVisibility());
    }
}
