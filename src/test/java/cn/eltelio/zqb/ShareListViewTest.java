/*
 * Runs the library's share-to-earn list inside ShareHostActivity against a StubServer. Each test
 * passes the server's address to ApiClient.setHost before open() builds the activity, because the
 * list starts loading as soon as it is shown. The tests cover paging and refresh through
 * scrollAndPull, the retry view after a failed load, and short links filled in for long URLs. They
 * also check which page a tapped row opens by its type, and which platforms the share panel lists.
 * item, click, sharePanel and names read rows, tap them and read the panel's cells.
 */
package cn.eltelio.zqb;

import static cn.eltelio.zqb.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.eltelio.sharelib.ShareItem;
import cn.eltelio.sharelib.activity.ShareWebViewActivity;
import cn.eltelio.sharelib.handmark.pulltorefresh.library.PullToRefreshListView;
import cn.eltelio.zqb.network.ApiClient;
import server.StubServer;

/** The share-to-earn list (cn.eltelio.sharelib.view.ShareListView) in a host Activity, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ShareListViewTest {
    /**
     * Set by each test and stopped in tearDown; the other fields are filled by open().
     */
    private StubServer server;
    private ShareHostActivity host;
    private PullToRefreshListView pullList;
    private ListView list;

    @After
    public void tearDown() {
        AppRunner.stop(server);
    }

    /** The host shows the list, which loads its first page. */
    private void open() throws Exception {
        host = Robolectric.buildActivity(ShareHostActivity.class).setup().get();
        // The pull wrapper is found by id, and its inner ListView holds the rows and the adapter.
        pullList = (PullToRefreshListView) host.findViewById(R.id.listView);
        list = pullList.getRefreshableView();
    }

    private ShareItem item(int position) {
        // Reads the row's data object from the adapter, so it works whether or not the row is on
        // screen.
        return (ShareItem) list.getAdapter().getItem(position);
    }

    /** The user scrolls the list so that these rows show, then pulls it as far as it goes. */
    private void scrollAndPull(int first, int visible) throws Exception {
        // mOnScrollListener is private in AbsListView, so it is read by reflection in order to
        // call the list's own listener.
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        ((AbsListView.OnScrollListener) field.get(list)).onScroll(list, first, visible, list.getCount());
        // setRefreshing starts a refresh the way a completed pull would.
        pullList.setRefreshing();
    }

    @Test
    public void listLoadsPageByPageWithPullToRefresh() throws Exception {
        server = AppRunner.startServer();
        ApiClient.setHost(AppRunner.url(server));
        open();
        waitFor(() -> list.getCount() == 5);
        assertEquals("春天的第一场旅行", item(0).title);

        // With rows 1 to 4 of five in view the last row shows, so the pull appends; the second
        // page brings two rows, seven in all.
        scrollAndPull(1, 4); // at the end: the next page is added
        waitFor(() -> list.getCount() == 7);
        assertEquals("手机省电小技巧", item(6).title);

        // Row 0 in view means the list is at the top, so the pull reloads and the list drops back
        // to the first five.
        scrollAndPull(0, 4); // at the top: the first page again
        waitFor(() -> list.getCount() == 5);
        assertEquals(false, pullList.isRefreshing());
    }

    @Test
    public void failedLoadShowsRetryWhichLoadsAgain() throws Exception {
        server = AppRunner.startServer();
        // Stopping the new server leaves an address where nothing answers, so the first load
        // fails.
        server.stop(); // nothing answers at its address
        ApiClient.setHost(AppRunner.url(server));
        open();
        View retry = host.findViewById(R.id.reflush);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        // After the failure the list is hidden and the retry view is shown in its place.
        assertEquals(View.INVISIBLE, pullList.getVisibility());

        // A new server is started and set as host before retrying, since the old address no longer
        // answers and the new one may have another port.
        server = AppRunner.startServer();
        ApiClient.setHost(AppRunner.url(server));
        retry.performClick();
        waitFor(() -> list.getCount() == 5);
        assertEquals(View.VISIBLE, pullList.getVisibility());
        assertEquals(View.INVISIBLE, retry.getVisibility());
    }

    @Test
    public void longUrlsGetTheirShortUrls() throws Exception {
        server = AppRunner.startServer();
        ApiClient.setHost(AppRunner.url(server));
        open();
        waitFor(() -> list.getCount() == 5);
        ShareItem longOne = item(0);
        // Short links are fetched after the rows appear, so the test waits until the field is set.
        waitFor(() -> longOne.shortUrl);
        // The short link is served by the same stub server under its s/ path.
        assertTrue(longOne.shortUrl.startsWith(AppRunner.url(server) + "s/"));
        assertNull(item(1).shortUrl); // short enough as it is
    }

    @Test
    public void anItemOpensThePageItsTypeSays() throws Exception {
        server = AppRunner.startServer();
        ApiClient.setHost(AppRunner.url(server));
        open();
        waitFor(() -> list.getCount() == 5);

        // Row 2's page is ShareWebViewActivity, given the row's URL in the url extra.
        Intent page = click(2); // type 1: a web page
        assertEquals(ShareWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(1, page.getIntExtra("type", -1));
        assertEquals(item(2).getUrl(), page.getStringExtra("url"));

        Intent share = click(0); // type 0: the page to share
        assertEquals(0, share.getIntExtra("type", -1));
        assertEquals(item(0).title, ((ShareItem) share.getSerializableExtra("ShareItem")).title);
        // Moves the main looper's clock on by a second, so the next tap doesn't come straight
        // after the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(item(3).title, ((ShareItem) click(3).getSerializableExtra("ShareItem")).title); // type 3, a later tap

        // Building the page from the captured intent checks that its WebView loads the row's own
        // URL.
        ShareWebViewActivity shown = Robolectric.buildActivity(ShareWebViewActivity.class, share).setup().get();
        assertEquals(item(0).getUrl(), shadowOf(AppRunner.find(shown, android.webkit.WebView.class)).getLastLoadedUrl());
    }

    private Intent click(int position) {
        // The row view comes from the adapter and is passed with its position as the id, which is
        // what the list's item listener gets from a real tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Returns the intent the tap started, or null if it started none.
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void theShareGridOffersThePlatformsTheItemLists() throws Exception {
        server = AppRunner.startServer();
        ApiClient.setHost(AppRunner.url(server));
        // Registering both package names as installed lets the panel offer the platforms that rely
        // on those apps.
        for (String app : new String[] {"com.tencent.mm", "com.tencent.mobileqq"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        open();
        waitFor(() -> list.getCount() == 5);
        // The copy-link cell copies the short link, so the test waits for that link first.
        waitFor(() -> item(0).shortUrl);

        GridView grid = sharePanel(click(0));
        assertEquals(List.of("微信朋友圈", "微信朋友圈", "微信好友", "QQ好友", "复制链接", "更多"), names(grid));
        // Position 4 is the copy-link cell in the list above.
        grid.performItemClick(null, 4, 4); // copy the link: the short one
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(item(0).shortUrl, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The clock moves on again, so the tap on row 3 comes a second after the last one.
        assertEquals(List.of("微信朋友圈", "微信好友", "QQ好友"), names(sharePanel(click(3)))); // type 3: apps only
    }

    /** The share panel of the page the intent opens. */
    private GridView sharePanel(Intent page) {
        ShareWebViewActivity shown = Robolectric.buildActivity(ShareWebViewActivity.class, page).setup().get();
        // The title bar's right button opens the panel as an AlertDialog whose view is the grid.
        shown.findViewById(R.id.titleBar_rightBtn).performClick();
        return (GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is made fresh from the adapter, so the names come from the data without
            // the grid being laid out.
            View cell = grid.getAdapter().getView(i, null, grid);
            names.add(((TextView) cell.findViewById(R.id.gridItemName)).getText().toString());
        }
        return names;
    }
}
