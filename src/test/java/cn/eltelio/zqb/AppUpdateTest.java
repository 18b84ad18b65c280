/*
 * Drives the app's self-update from a stub server whose config offers a newer version, and checks
 * what happens on each outcome. The two normal-update tests sign in through
 * RewardPagesTest.startSignedIn, wait for the offer dialog and accept it. One then expects the
 * installer intent to carry the complete file; the other stops the server first and expects a
 * failure toast. The forced-update test goes through SplashActivity instead, turning down the
 * offer once and accepting it on a second launch. Each test stores its server in the shared field
 * so the @After hook can stop it.
 */
package cn.eltelio.zqb;

import static cn.eltelio.zqb.AppRunner.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ProgressBar;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kf156.application.MyApplication;
import server.StubServer;
import unnamed.ApkDownloader;

/** The app's own update, as the config of the server announces a newer version (the app is version 1). */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    /**
     * Set by each test before anything can fail, so tearDown always has the server to stop.
     */
    private StubServer server;

    @After
    public void tearDown() {
        AppRunner.stop(server);
    }

    /** The installer's intent, once the app hands it the downloaded file. */
    private static Intent awaitInstaller() throws InterruptedException {
        // Polls until the app has started an ACTION_VIEW activity; started intents of any other
        // action are taken off the queue and skipped.
        return waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
        });
    }

    @Test
    public void anOfferedUpdateIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Differs from the forced-update test's config only in the false/true token.
        server = AppRunner.startServer("update 2 1.1 false 修复了签到的问题");
        MainActivity main = RewardPagesTest.startSignedIn(server);
        // The offer is the latest alert dialog once the signed-in main screen has read the config.
        AlertDialog offer = waitFor(ShadowAlertDialog::getLatestAlertDialog);
        // An earlier download broke off after the file's first bytes; the server sends the whole file again.
        byte[] sent = new URL(MyApplication.config.updateInfo.url).openStream().readAllBytes();
        // Removes any finished file left by another test in this process, so the app has to
        // download again.
        new File(ApkDownloader.downloadDir, ".apk").delete();
        // A 100-byte partial file under the temporary name; the download must still end up with
        // the full file and not keep this fragment.
        Files.write(Paths.get(ApkDownloader.downloadDir, ".tmp"), Arrays.copyOf(sent, 100));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent install = awaitInstaller();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertTrue(apk.getName().endsWith(".apk"));
        // Well above the 100-byte fragment, so a download that only kept the partial file fails
        // here.
        assertTrue(apk.length() > 30000);
        assertArrayEquals(sent, Files.readAllBytes(apk.toPath()));
        // A normal update leaves the main screen open while the installer runs.
        assertTrue(!main.isFinishing());
    }

    @Test
    public void aFailedDownloadSaysSo() throws Exception {
        server = AppRunner.startServer("update 2 1.1 false 修复了签到的问题");
        MainActivity main = RewardPagesTest.startSignedIn(server);
        AlertDialog offer = waitFor(ShadowAlertDialog::getLatestAlertDialog);
        // Without this, a finished file from a previous test could be handed on without any
        // network access, and the failure path would never be reached.
        new File(ApkDownloader.downloadDir, ".apk").delete(); // no file left by an earlier download in this process
        // Stopped before the click, so the download's connection fails.
        server.stop();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        String toast = waitFor(ShadowToast::getTextOfLatestToast);
        assertTrue(toast, toast.startsWith("更新失败"));
        // After a failed download the main screen closes itself.
        assertTrue(main.isFinishing());
    }

    @Test
    public void aForcedUpdateCannotBeSkippedAndDownloadsWithItsProgressShown() throws Exception {
        server = AppRunner.startServer("update 2 1.1 true 修复了签到的问题");
        // SplashActivity finds the stub server through the saved hosts entry instead of a sign-in.
        AppRunner.saveHosts(AppRunner.url(server));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog confirm = waitFor(ShadowDialog::getLatestDialog);
        // Cancelling a forced update closes the splash screen instead of letting the app go on.
        confirm.findViewById(R.id.cancel).performClick();
        assertTrue(splash.isFinishing());

        SplashActivity forced = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // getLatestDialog would still return the cancelled dialog, so the wait holds out for a
        // different instance.
        Dialog again = waitFor(() -> ShadowDialog.getLatestDialog() != confirm ? ShadowDialog.getLatestDialog() : null);
        again.findViewById(R.id.ok).performClick();
        // The progress dialog is the latest alert dialog right after the confirm click, read
        // before the download finishes.
        ProgressBar progress = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialogProgress);
        Intent install = awaitInstaller();
        // The bar's maximum is the file's length in bytes, so it reads full exactly when the
        // download completes.
        assertEquals(new File(install.getData().getPath()).length(), progress.getMax());
        waitFor(forced::isFinishing); // the download's thread closes the screen right after handing the file on
        // After a forced update the splash screen starts nothing else, so the app does not go on
        // to its main screen.
        assertNull(shadowOf(forced).getNextStartedActivity());
    }
}
