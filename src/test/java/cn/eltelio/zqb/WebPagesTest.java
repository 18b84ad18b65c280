/*
 * Drives MainActivity's web pages under Robolectric against a stub HTTP server, with BrowserShadow
 * installed as the WebView shadow so that a test can read the loaded markup and follow links. Each
 * test starts a signed-in MainActivity and opens a page or tab. Loading completes off the test
 * thread, so each test polls with waitFor until the title bar shows the text it expects. The paths
 * covered are back navigation through page history, the error view and its refresh button, links
 * handed to other apps, the news reading counter and its coin reward, and the share dialog raised
 * from the page's script bridge.
 */
package cn.eltelio.zqb;

import static cn.eltelio.zqb.AppRunner.find;
import static cn.eltelio.zqb.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.eltelio.app.view.ActiveWebView;
import cn.eltelio.app.view.ZQBWebView;
import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.tools.AccountUtils;
import server.StubServer;
import unnamed.AppItem2;

/** The web pages MainActivity opens, loaded from the stub server (BrowserShadow), and what their pages call. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserShadow.class)
public class WebPagesTest {
    private StubServer server;

    @After
    public void tearDown() {
        AppRunner.stop(server);
    }

    /** The page on top of the main screen. */
    private static View top(MainActivity main) {
        // Pages are stacked as children of the container, so the last child is the one showing.
        // With no children the index is -1 and getChildAt gives null, which is the case the wait
        // at the end of the first test relies on.
        ViewGroup pages = main.findViewById(R.id.page_container);
        return pages.getChildAt(pages.getChildCount() - 1);
    }

    /**
     * Throws a NullPointerException if the view has no title bar text view.
     */
    private static String title(View page) {
        return ((TextView) page.findViewById(R.id.titleBar_text)).getText().toString();
    }

    @Test
    public void aPostedPageShowsTheUsersFiguresAndBackWalksItsHistoryBeforeClosing() throws Exception {
        server = AppRunner.startServer();
        MainActivity main = RewardPagesTest.startSignedIn(server);
        // Opens the task page URL as a new page on top of the signed-in main screen.
        main.openWebPage("任务", ApiClient.getPageUrl(), true);
        ZQBWebView page = (ZQBWebView) top(main);
        // Before the page loads, the title bar holds the placeholder text. The page's own title
        // replaces it once loading is done.
        assertEquals("加载中...", title(page));
        BrowserShadow browser = Shadow.extract(find(page, WebView.class));
        waitFor(() -> "任务说明".equals(title(page)));
        // The loaded markup must already carry the signed-in user's id and coin balance from the
        // seed data. The markup is passed as the assertion message so that a mismatch prints it.
        assertTrue(browser.page, browser.page.contains("小明（ID 1001） 金币：120"));
        assertEquals(View.GONE, page.findViewById(R.id.webview_progressBar).getVisibility());

        // Following a second page adds an entry to the web view's history.
        browser.follow(AppRunner.url(server) + "page?n=2");
        waitFor(() -> "任务说明（二）".equals(title(page)));
        View back = page.findViewById(R.id.titleBar_leftBtn);
        // The first back press steps back in history and keeps the page open. Only the second
        // press, with no history left, closes the page and removes its view.
        back.performClick();
        waitFor(() -> "任务说明".equals(title(page)));
        back.performClick();
        waitFor(() -> top(main) != page);
        assertNull(find(main, ZQBWebView.class));
    }

    @Test
    public void aPageThatFailsShowsTheErrorAndTheRefreshButtonLoadsItAgain() throws Exception {
        server = AppRunner.startServer();
        MainActivity main = RewardPagesTest.startSignedIn(server);
        // The port is saved and the server stopped before the page opens, so the first load fails
        // and the page shows its error state.
        int port = server.port();
        server.stop();
        main.openWebPage("任务", ApiClient.getPageUrl(), false);
        ZQBWebView page = (ZQBWebView) top(main);
        waitFor(() -> "加载失败".equals(title(page)));
        assertTrue(page.findViewById(R.id.webViewErrorMsg).isShown());

        // A new server on the same port with the same seed is stored in the field, so tearDown
        // stops it. The refresh button must then reload the same URL from it.
        server = new StubServer(port, Paths.get("stubs/server/seed.txt"));
        page.findViewById(R.id.titleBar_rightBtn).performClick();
        waitFor(() -> "任务说明".equals(title(page)));
        // After a successful reload the error view is removed from the page, not just hidden, so
        // findViewById finds nothing.
        assertNull(page.findViewById(R.id.webViewErrorMsg));
    }

    @Test
    public void aLinkToAnotherAppOpensThatAppAndASecureLinkLoadsInThePage() throws Exception {
        server = AppRunner.startServer();
        MainActivity main = RewardPagesTest.startSignedIn(server);
        main.openWebPage("任务", ApiClient.getPageUrl(), false);
        ZQBWebView page = (ZQBWebView) top(main);
        waitFor(() -> "任务说明".equals(title(page)));
        BrowserShadow browser = Shadow.extract(find(page, WebView.class));
        // A package manager entry and an intent filter for the chat scheme make the link
        // resolvable. Following it must therefore start that activity instead of loading the link
        // in the page.
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Open"); // no launcher activity
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addDataScheme("chat");
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(chat, links);
        browser.follow("chat://room/8");
        assertEquals("com.example.chat", shadowOf(main).getNextStartedActivity().getPackage());

        browser.follow("https://secure.example/"); // out of reach here: the page shows its error
        waitFor(() -> "加载失败".equals(title(page)));
        assertTrue(page.findViewById(R.id.webViewErrorMsg).isShown());
    }

    @Test
    public void readingFiveNewsPagesReportsTheReadTaskOnce() throws Exception {
        server = AppRunner.startServer();
        MainActivity main = RewardPagesTest.startSignedIn(server);
        // Both read counters start from zero so the counts below are predictable.
        AccountUtils.saveToutiaoCount(0);
        AccountUtils.saveMeituCount(0);
        AppItem2 news = new AppItem2();
        news.type = 34;
        news.id = news.appId = 4332;
        main.handleTaskItem(news);
        WebView web = find(top(main), WebView.class);
        WebViewClient client = shadowOf(web).getWebViewClient();
        waitFor(() -> AccountUtils.toutiaoCount == 1); // the first page (the news site is out of reach here)
        // Cleared so that the check below sees only the toasts raised by pages two to five.
        ShadowToast.reset();
        // Each call plays the client's page-finished callback directly. This takes the count from
        // 1 to 5, which completes the task.
        for (int page = 2; page <= 5; page++) {
            client.onPageFinished(web, "http://toutiao.eastday.com/" + page);
        }
        waitFor(() -> ShadowToast.showedToast("阅读任务完成，获得20金币"));
        // After completion the counter is held at -1. A sixth finished page leaves it there, so
        // the task is reported only once.
        assertEquals(-1, AccountUtils.toutiaoCount);
        client.onPageFinished(web, "http://toutiao.eastday.com/6");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, AccountUtils.toutiaoCount);
        // The server balance is 140: the 120 shown on the task page plus the 20 coins from this
        // task.
        assertTrue(ShareDialogTest.post(server, "getCoinBalance").contains("\"cn\":140"));

        news.id = news.appId = 4333; // the picture task counts apart
        main.handleTaskItem(news);
        // The picture task starts its own counter at 1, while the news counter stays at its
        // finished value.
        waitFor(() -> AccountUtils.meituCount == 1);
        assertEquals(-1, AccountUtils.toutiaoCount);
    }

    @Test
    public void theSubjectTabsPageSharesAnArticleThroughItsBridgeAndTheShareIsReported() throws Exception {
        server = AppRunner.startServer();
        MainActivity main = RewardPagesTest.startSignedIn(server);
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(2).performClick();
        ActiveWebView tab = find(main, ActiveWebView.class);
        waitFor(() -> "专题".equals(title(tab))); // the page of its site, which the hosts entry leads to the server
        BrowserShadow browser = Shadow.extract(find(tab, WebView.class));
        assertTrue(browser.page, browser.page.contains("春天去哪儿踏青"));
        // Looks up the bridge object the tab registered on its web view and calls showShare by
        // reflection, knowing only its five-string signature. setAccessible lets the call through
        // even if the bridge class is not public.
        Object bridge = shadowOf(find(tab, WebView.class)).getJavascriptInterface("");
        Method showShare = bridge.getClass().getMethod("showShare", String.class, String.class, String.class,
                String.class, String.class);
        showShare.setAccessible(true);
        Thread page = new Thread(() -> { // the page calls in on the bridge's thread
            try {
                showShare.invoke(bridge, "标题", "正文", "", "http://127.0.0.1/article", "77");
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        page.start();
        // Joining makes sure the call has returned before the test waits for the dialog it raises.
        page.join();
        Dialog dialog = waitFor(ShadowDialog::getLatestDialog);
        assertEquals("文章分享", ((TextView) dialog.findViewById(R.id.dialog_title_tv)).getText().toString());
        // Picking this share target triggers the share and then the server report, and each one is
        // confirmed by its own toast.
        dialog.findViewById(R.id.dialog_share_qzone_layout).performClick();
        waitFor(() -> ShadowToast.showedToast("分享QQ空间成功"));
        waitFor(() -> ShadowToast.showedToast("分享成功，快去领取5金币吧")); // the server's answer: its QZone task is done
    }
}
