/*
 * Drives the home tab of MainActivity against a StubServer. The first page of six rows arrives
 * with one footer, and the header item opens the invite page, which is then closed. The banner
 * gallery fills from the server's two banners. A scroll to the end, made by calling the list's
 * scroll listener directly, brings the seventh and last row and removes the footer. Destroying the
 * activity leaves the banner handler with nothing queued. The hosts are saved and given to
 * ApiClient before the activity is built, so its first requests go to this server.
 */
package cn.eltelio.zqb;

import static cn.eltelio.zqb.AppRunner.find;
import static cn.eltelio.zqb.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import cn.eltelio.app.view.InviteRewardView;
import cn.eltelio.app.view.MyGallery;
import cn.eltelio.zqb.network.ApiClient;
import server.StubServer;
import unnamed.AppItem2;

/** The home tab asks the server for its list page after page, shows the first page's banners, and its 邀请 header opens the invite row. */
@RunWith(RobolectricTestRunner.class)
public class HomeListTest {
    private StubServer server;

    @After
    public void tearDown() {
        AppRunner.stop(server);
    }

    @Test
    public void homeListLoadsPageAfterPageWithItsBanners() throws Exception {
        server = AppRunner.startServer();
        AppRunner.saveHosts(AppRunner.url(server));
        ApiClient.setHost(AppRunner.url(server));
        // setup() runs create, start and resume; the controller is kept so the same activity can
        // be paused, stopped and destroyed at the end.
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = start.get();

        // The list is found by its tag, not by an id.
        ListView list = (ListView) main.homeView.findViewWithTag("listView");
        // getAdapter() is null until the home view installs it, so the lambda gives null until
        // then. Once set, it is a HeaderViewListAdapter because the list carries a footer, and the
        // rows live in the wrapped TaskListAdapter.
        TaskListAdapter rows = waitFor(() -> list.getAdapter() == null ? null
                : (TaskListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter());
        assertEquals(6, rows.getCount());
        // One footer while more pages remain; the check below expects it gone after the last page.
        assertEquals(1, list.getFooterViewsCount());

        // The 邀请 header opens the invite row of the first page.
        main.homeView.findViewById(R.id.tab_item_new).performClick();
        InviteRewardView invite = find(main, InviteRewardView.class);
        assertEquals("邀请好友", ((TextView) invite.findViewById(R.id.titleBar_text)).getText().toString());
        // Taking the invite page off again lets the gallery lookup below search the home view.
        main.removePage(invite);

        // Both banners' pictures arrive: the gallery then shows them without end.
        MyGallery gallery = find(main.homeView, MyGallery.class);
        // The count is polled rather than slept on, since the pictures arrive only after their
        // requests finish.
        waitFor(() -> gallery.getAdapter().getCount() == Integer.MAX_VALUE);
        // Compared as sets, so the order of the two banners is not checked.
        assertEquals(Set.of("快读小说", "邀请好友"), Set.of(((AppItem2) gallery.getAdapter().getItem(0)).title,
                ((AppItem2) gallery.getAdapter().getItem(1)).title));

        // Scrolled to its end, the list asks for the next and last page.
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        // mOnScrollListener is private in AbsListView; reflection reaches the listener the home
        // view set on the list.
        field.setAccessible(true);
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) field.get(list);
        // The first visible item is 0, and the visible and total counts are both the adapter
        // count: 6 rows plus 1 footer gives 7, so the listener sees the last item as visible.
        scroll.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
        // The idle state is sent after onScroll, in the order a finished scroll delivers them.
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Rows go from 6 to 7 once the second page arrives.
        waitFor(() -> rows.getCount() == 7);
        assertEquals("省钱购物", ((AppItem2) rows.getItem(6)).title);
        assertEquals(0, list.getFooterViewsCount());

        // the main screen closed, its banners stop turning
        start.pause().stop().destroy();
        // The static reference to the destroyed activity is cleared so that it does not reach
        // later tests.
        MainActivity.instance = null;
        // Five seconds of main-looper time lets any banner turn already posted run or post again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // autoScrollHandler is private; no queued message with what 0 means the banners stopped
        // turning after destroy.
        assertFalse(((Handler) ReflectionHelpers.getField(main.homeView, "autoScrollHandler")).hasMessages(0));
    }
}
