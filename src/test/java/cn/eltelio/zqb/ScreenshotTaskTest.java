/*
 * Drives the screenshot-reward flows through Robolectric against a StubServer that each test
 * starts and tearDown stops. The first test finishes a timed trial on an AppDetailView2 and opens
 * MutiUploadActivity from the page's upload button. It feeds that activity the image made by
 * picked() and checks that the page reloads into its waiting-for-review state. openGame reaches an
 * AppDetailView through a GameOrderView and serves the other two tests: one checks the listed
 * games and the opened page, the other claims the trial and uploads a picked screenshot from the
 * page itself. Every test works as the user that RewardPagesTest.startSignedIn signs in.
 */
package cn.eltelio.zqb;

import static cn.eltelio.zqb.AppRunner.find;
import static cn.eltelio.zqb.AppRunner.findText;
import static cn.eltelio.zqb.AppRunner.waitFor;
import static cn.eltelio.zqb.AppTaskTest.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import com.xd.sdk.download.AppDownloadManager;

import cn.eltelio.app.view.AppDetailView;
import cn.eltelio.app.view.AppDetailView2;
import cn.eltelio.app.view.GameOrderView;
import server.StubServer;
import unnamed.AppItem2;

/** Screenshot tasks (signed in as 13800000001): MutiUploadActivity for a home task, AppDetailView for a game. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ScreenshotTaskTest {
    private StubServer server;

    @Before
    public void setUp() {
        // Resets AppDownloadManager's static tasks field through reflection before each test, so
        // every test starts from the same static state whatever ran before it.
        ReflectionHelpers.setStaticField(AppDownloadManager.class, "tasks", null);
    }

    @After
    public void tearDown() {
        // Runs after every test, including a failed one, so the server doesn't outlive the test
        // that started it.
        AppRunner.stop(server);
    }

    /** A picture in the gallery, as the picker hands it back. */
    private static Intent picked() throws Exception {
        // Writes the image into the app's cache directory so that a file Uri can point at it,
        // because a picker hands back a location rather than pixels.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        // A 60 by 100 bitmap in a single colour is enough, since the flows only need a file that
        // decodes as an image.
        Bitmap shot = Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect; try-with-resources closes
            // the stream before the Uri is handed out.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries only data, the shape of a picker's RESULT_OK reply; callers pass it
        // to receiveResult.
        return new Intent().setData(Uri.fromFile(file));
    }

    @Test
    public void screenshotsPickedInMutiUploadGoToTheServerAndWaitForReview() throws Exception {
        server = AppRunner.startServer();
        MainActivity main = RewardPagesTest.startSignedIn(server);
        AppDetailView2 page = AppTaskTest.openDetail(main, "快读小说");
        AppTaskTest.downloadAndInstall(page, "com.example.novel"); // launched at once
        AppTaskTest.tryFor(main, 120);
        AppTaskTest.closeDialog("体验成功，获得2金币"); // paid, the page stays and its screenshot step opens
        assertTrue(findText(page, "截取应用首页上传，审核通过后发放奖励").isShown());

        // The button starts MutiUploadActivity for a result, and Robolectric does not run started
        // activities, so the next lines take that intent and build the activity by hand.
        page.findViewById(R.id.uploadButton2).performClick();
        ShadowActivity.IntentForResult upload = shadowOf(main).getNextStartedActivityForResult();
        MutiUploadActivity muti = Robolectric.buildActivity(MutiUploadActivity.class, upload.intent).setup().get();
        Button send = muti.findViewById(R.id.upload);
        assertEquals("上传截图 +3金币", send.getText().toString());
        // Sending with no picture only shows a toast, so nothing is uploaded yet.
        send.performClick();
        awaitToast("请先选好图片后再上传！");

        GridView grid = muti.findViewById(R.id.gridView);
        // The grid starts with a single add cell; waiting for it ensures the adapter has produced
        // that cell before it is clicked.
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(com.fingermobi.vj.R.id.add).performClick();
        // The add cell starts the picker, and picked() is delivered back to MutiUploadActivity as
        // the picker's answer.
        shadowOf(muti).receiveResult(shadowOf(muti).getNextStartedActivity(), Activity.RESULT_OK, picked());
        waitFor(() -> grid.getChildCount() == 2); // the picture and a cell to add another
        send.performClick();
        awaitToast("上传成功，共1张，请等待审核");
        // After a successful upload the activity finishes itself with RESULT_OK, which the page's
        // activity then receives.
        assertTrue(muti.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(muti).getResultCode());

        // Delivering the result to MainActivity with the original request intent lets the page
        // behave as if the user had just returned from the upload.
        shadowOf(main).receiveResult(upload.intent, Activity.RESULT_OK, null); // back on the page, it loads anew
        waitFor(() -> findText(page, "已上传1张截图，待审核"));
        // If reloads stacked their layouts instead, the count here would be 2.
        assertEquals(1, page.getChildCount()); // each load's layout takes the place of the last
    }

    /** GameOrderView, opened as a type-21 task, and the page of its first game. */
    private static AppDetailView openGame(MainActivity main) throws Exception {
        AppItem2 order = new AppItem2();
        // handleTaskItem turns type 21 into a GameOrderView; the upload test later expects the
        // same number as the picker's request code.
        order.type = 21;
        main.handleTaskItem(order);
        GameOrderView section = find(main, GameOrderView.class);
        GridView games = section.findViewById(R.id.gridView);
        // The grid gets its adapter asynchronously, so the count and text checks mean something
        // only after this wait.
        waitFor(() -> games.getAdapter() != null);
        // The stub server's seed lists two games.
        assertEquals(2, games.getAdapter().getCount());
        assertTrue(findText(section, "极速赛车").isShown());
        // performItemClick with a null view at position 0 reaches the grid's item listener for the
        // first game without a rendered cell.
        games.performItemClick(null, 0, 0);
        AppDetailView page = find(main, AppDetailView.class);
        // Waiting for the description ensures the game's details are in the page before callers
        // read its fields.
        waitFor(() -> findText(page, "方块消除：上手简单，越玩越有趣。"));
        return page;
    }

    @Test
    public void gameOrderListsItsGamesAndOpensOne() throws Exception {
        server = AppRunner.startServer();
        MainActivity main = RewardPagesTest.startSignedIn(server);
        AppDetailView page = openGame(main);
        assertEquals("方块消除", ((android.widget.TextView) page.findViewById(R.id.appinfo_name)).getText().toString());
        // The button reads as download because this test installs nothing, unlike the next one.
        assertEquals("下载", ((Button) page.findViewById(R.id.apk_details_top)).getText().toString());
    }

    @Test
    public void aGamesScreenshotIsUploadedFromItsPageAndWaitsForReview() throws Exception {
        server = AppRunner.startServer();
        MainActivity main = RewardPagesTest.startSignedIn(server);
        // The game's package is installed first, so the page's task button offers the trial
        // instead of a download.
        AppTaskTest.installPackage("com.example.blocks");
        AppDetailView page = openGame(main);
        Button task = page.findViewById(R.id.apk_details);
        task.performClick();
        awaitToast("已获得体验资格，试玩后请上传截图");
        assertEquals("上传截图", task.getText().toString());

        // The second click now asks for screenshots, and with none picked it only shows a toast.
        task.performClick();
        awaitToast("请先根据要求选取好所有对应的截图。");
        page.findViewById(R.id.screenshot_upload_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The picker's request code equals the task type, 21.
        assertEquals(21, pick.requestCode);
        // Answering that request with picked() marks the screenshot slot as chosen.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, picked());
        assertTrue(findText(page, "已选取").isShown());
        task.performClick();
        awaitToast("上传成功，共1张，请等待审核");
        assertEquals("待审核", task.getText().toString());
        // While the upload is waiting for review the button is disabled, so further clicks do
        // nothing.
        assertFalse(task.isEnabled());
    }
}
