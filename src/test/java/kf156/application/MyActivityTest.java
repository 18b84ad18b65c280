package kf156.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;

import com.xd.sdk.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    public static class Screen extends MyActivity {
    }

    public static class Splash extends MySplashActivity {
        boolean layoutReady;
        int done;

        public Splash() {
            super(1000L);
            initSplash();
        }

        @Override
        protected void onSplashInit() {
            layoutReady = findViewById(R.id.dot_container) != null;
        }

        @Override
        protected void onSplashDone() {
            done++;
        }
    }

    @Test
    public void showsAndHidesProgressDialog() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        screen.showProgressDialog("wait");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        screen.dismissProgressDialog();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void splashDoneOnceAfterMinimumTime() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertTrue(splash.layoutReady);
        assertNotNull(splash.findViewById(R.id.adsRl));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(0, splash.done);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, splash.done);
    }
}
