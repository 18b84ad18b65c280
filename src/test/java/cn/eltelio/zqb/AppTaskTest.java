/*
 * Exercises the home list's app tasks in MainActivity, signed in through
 * RewardPagesTest.startSignedIn against the stub server. Helpers tap a row by its AppItem2 title,
 * wait for the AppDetailView2 page and press its state button through download and install. They
 * mark a package as installed by registering a launcher activity and broadcasting PACKAGE_ADDED.
 * The tests check which page a row opens, the progress seen while downloading, the install record
 * and broadcasts, a task page closing on an outside install, and a timed trial that pays its
 * reward once. setUp clears the download manager's static tasks, and tearDown ends everything
 * through AppRunner.stop.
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

import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.xd.sdk.download.AppDownloadHandler;
import com.xd.sdk.download.AppDownloadManager;

import cn.eltelio.app.view.AppDetailView2;
import cn.eltelio.app.view.CoinFlipView;
import cn.eltelio.zqb.tools.AccountUtils;
import cn.eltelio.zqb.tools.AppInfoStore;
import kf156.view.MyProgress;
import server.StubServer;
import unnamed.AppItem2;
import unnamed.InstalledApp;

/** The home list's app tasks (signed in as 13800000001): detail page, download, install, trying the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // tall enough to show the home rows
public class AppTaskTest {
    private StubServer server;

    @Before
    public void setUp() {
        // a new process: no download tasks yet (the manager keeps them in a static)
        ReflectionHelpers.setStaticField(AppDownloadManager.class, "tasks", null);
    }

    @After
    public void tearDown() {
        AppRunner.stop(server);
    }

    static ListView homeList(MainActivity main) throws InterruptedException {
        // A ListView wraps its adapter in HeaderViewListAdapter once headers or footers exist, and
        // the wait takes that as the list being ready.
        ListView list = (ListView) main.homeView.findViewWithTag("listView");
        waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter);
        return list;
    }

    /** Taps the home row with the title, as the user would. */
    static void tapRow(MainActivity main, String title) throws InterruptedException {
        ListView list = homeList(main);
        // getItemAtPosition counts header rows too, so i is the position performItemClick expects;
        // rows that are not AppItem2 are passed over.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof AppItem2 && title.equals(((AppItem2) item).title)) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The package appears on the device (with a launcher activity), and the system says so. */
    static void installPackage(String pkg) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        // A launcher activity with a MAIN/LAUNCHER filter lets the package manager find a launch
        // intent for pkg; the broadcast then reaches the app's receivers as an install would.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
    }

    static String awaitToast(String text) throws InterruptedException {
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()) ? text : null);
    }

    /** The shown dialog with the message, closed with its first (left) button. */
    static void closeDialog(String message) throws InterruptedException {
        AlertDialog dialog = waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Only a dialog that is still showing counts, so an earlier closed dialog with the
            // same message is never picked up.
            return d != null && d.isShowing() && message.equals(shadowOf(d).getMessage().toString()) ? d : null;
        });
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    /** The detail page of the row, loaded from the server. */
    static AppDetailView2 openDetail(MainActivity main, String title) throws InterruptedException {
        tapRow(main, title);
        // find returns null until the page is on screen, which keeps waitFor polling; the second
        // wait needs the title, which only appears with the server's data.
        AppDetailView2 page = waitFor(() -> find(main, AppDetailView2.class));
        waitFor(() -> findText(page, title));
        return page;
    }

    /** Downloads the page's app with its button and installs it; its first launch follows. */
    static void downloadAndInstall(AppDetailView2 page, String pkg) throws Exception {
        Button state = page.findViewById(R.id.state);
        state.performClick();
        waitFor(() -> state.isShown() && state.getText().toString().equals("安装领奖励"));
        // Only the installer intent is recorded, with the APK MIME type; installPackage then
        // registers the package and broadcasts its arrival.
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        installPackage(pkg);
        waitFor(() -> state.getText().toString().equals("立即体验"));
    }

    @Test
    public void aTappedRowOpensItsTaskByType() throws Exception {
        server = AppRunner.startServer();
        MainActivity main = RewardPagesTest.startSignedIn(server);
        tapRow(main, "金币翻翻乐");
        assertNotNull(find(main, CoinFlipView.class));
        main.removePage(find(main, CoinFlipView.class));

        AppDetailView2 page = openDetail(main, "天天记账");
        assertNotNull(findText(page, "试玩60秒"));
        assertEquals("下载", ((Button) page.findViewById(R.id.state)).getText().toString());

        main.removePage(page); // the running screen is handed a task from outside
        // The new intent carries task id 101; the page it opens is recognised by that task's
        // title.
        new Instrumentation().callActivityOnNewIntent(main, new Intent().putExtra("from", 2).putExtra("", 101L));
        AppDetailView2 handed = waitFor(() -> find(main, AppDetailView2.class));
        waitFor(() -> findText(handed, "天天记账"));
    }

    @Test
    public void theDetailButtonDownloadsInstallsAndOpensTheApp() throws Exception {
        server = AppRunner.startServer();
        MainActivity main = RewardPagesTest.startSignedIn(server);
        ListView list = homeList(main);
        AppDetailView2 page = openDetail(main, "快读小说");
        MyProgress progress = page.findViewById(R.id.remove_progress);
        // The row's progress ring is looked up by the task id 102, which it uses as its tag.
        View ring = list.findViewWithTag(102L);
        List<String> seen = new ArrayList<>(); // the page's bar and the row's ring at each progress report
        // The handler hears every download event but records only action 1, reading the bar's
        // visibility, its progress and max, and the ring's label at that moment.
        AppDownloadHandler watch = (action, task) -> {
            if (action == 1) {
                seen.add(progress.isShown() + " " + progress.getProgress() + "/" + progress.getMax() + " "
                        + ReflectionHelpers.callInstanceMethod(ring, "getLabel"));
            }
        };
        AppDownloadManager.bindHandler(watch);
        try {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // the device has been up a while
            Button state = page.findViewById(R.id.state);
            assertEquals("下载", state.getText().toString());
            downloadAndInstall(page, "com.example.novel");
        } finally {
            // Unbinding in finally still happens when a wait times out.
            AppDownloadManager.unBindHandler(watch);
        }
        int size = (int) AppDownloadManager.getTask(102).totalBytes;
        // The first report must show the bar visible at some progress out of the task's full size
        // and the ring with a percentage, for example "true 4096/20480 20%".
        assertTrue(seen.toString(), seen.get(0).matches("true \\d+/" + size + " \\d+%"));

        // the receiver matched the package to the download, and the views heard of it
        InstalledApp installed = AppInfoStore.getInstance().find("com.example.novel");
        assertEquals(102, installed.id);
        assertEquals(2, installed.state);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i ->
                i.getAction().equals("cn.eltelio.zqb.installed") && i.getDataString().equals("package:com.example.novel")));
        assertEquals("打开", ReflectionHelpers.callInstanceMethod(ring, "getLabel"));
        // installed, the app is opened at once, and again by the button
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.example.novel", launch.getComponent().getPackageName());
        ((Button) page.findViewById(R.id.state)).performClick();
        assertEquals("com.example.novel", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void aPackageInstalledOutsideTheDownloadClosesItsTaskPage() throws Exception {
        server = AppRunner.startServer();
        MainActivity main = RewardPagesTest.startSignedIn(server);
        openDetail(main, "天天记账");
        installPackage("com.example.ledger");
        // The wait succeeds once the broadcast has led to the detail page being removed from the
        // screen.
        waitFor(() -> find(main, AppDetailView2.class) == null);
        assertEquals(3, AppInfoStore.getInstance().find("com.example.ledger").state); // installed by itself
    }

    /** The user leaves for the app and comes back after the seconds. */
    static void tryFor(MainActivity main, int seconds) {
        Instrumentation system = new Instrumentation();
        system.callActivityOnPause(main);
        // Between pause and resume, the main looper clock moves forward by the given seconds and
        // runs any timers that fall due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        system.callActivityOnResume(main);
    }

    @Test
    public void triedLongEnoughTheAppPaysItsRewardOnce() throws Exception {
        server = AppRunner.startServer();
        MainActivity main = RewardPagesTest.startSignedIn(server);
        AppDetailView2 page = openDetail(main, "快读小说");
        downloadAndInstall(page, "com.example.novel"); // launched at once

        // Ten seconds is too short, so a toast appears along with a dialog whose positive button
        // starts the app again.
        tryFor(main, 10);
        awaitToast("体验时间不够，请重新体验");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // try again
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = null;
        // Drains all started activities and keeps the last one, which is the relaunch from the
        // dialog.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            launch = i;
        }
        assertEquals("com.example.novel", launch.getComponent().getPackageName());

        // the timing service tells the user when the time is up
        Intent timing = null;
        // Keeps the last ProcessService start among all started services. Robolectric does not run
        // started services by itself, so the service is created and started by hand.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            timing = ProcessService.class.getName().equals(i.getComponent().getClassName()) ? i : timing;
        }
        Robolectric.buildService(ProcessService.class, timing).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        awaitToast("体验时间已到，请返回领取奖励");
        // Resuming without more seconds is enough here, because the service has already counted
        // the trial time.
        tryFor(main, 0);
        closeDialog("体验成功，获得2金币");

        // opened again from the reloaded page, the paid app is not timed for a second reward
        ((Button) page.findViewById(R.id.state)).performClick();
        assertEquals("com.example.novel", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        assertNull(AccountUtils.pollExperience());

        // started again, the home list marks the paid task over, and only it
        ReflectionHelpers.callInstanceMethod(main, "onDestroy");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = homeList(again);
        // More than 6 items is taken to mean the task rows have loaded, not only the headers.
        waitFor(() -> list.getCount() > 6);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof AppItem2) {
                AppItem2 row = (AppItem2) list.getItemAtPosition(i);
                // Each row's view is built afresh from the adapter, so rows off screen are checked
                // too; only task 102 must show its over mark, and every other row must be
                // INVISIBLE.
                View over = list.getAdapter().getView(i, null, list).findViewById(R.id.taskOver);
                assertEquals(row.title, row.id == 102 ? View.VISIBLE : View.INVISIBLE, over.getVisibility());
            }
        }
    }
}
