/*
 * Signs in through RewardPagesTest.startSignedIn, then opens NickActivity, whose field shows the
 * server's nickname. Clearing it and saving sets a field error and keeps the screen open. A new
 * name finishes the screen with RESULT_OK and a toast, reaches the server's user config, and shows
 * when the screen is opened again.
 */
package cn.eltelio.zqb;

import static cn.eltelio.zqb.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.fingermobi.vj.R;
import kf156.application.MyApplication;
import server.StubServer;

/** The nickname screen (cn.eltelio.zqb.NickActivity) of a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class NickActivityTest {
    private StubServer server;

    @After
    public void tearDown() {
        AppRunner.stop(server);
    }

    @Test
    public void anEmptyNicknameIsRefusedAndANewOneIsSavedOnTheServerAndShown() throws Exception {
        server = AppRunner.startServer();
        // Signs the user in and builds the main screen before the nickname screen reads the user.
        RewardPagesTest.startSignedIn(server);
        NickActivity screen = Robolectric.buildActivity(NickActivity.class).setup().get();
        EditText nick = screen.findViewById(R.id.nick);
        assertEquals("小明", nick.getText().toString());

        screen.findViewById(R.id.nick_clear_button).performClick();
        screen.findViewById(R.id.btn_login).performClick();
        // The refusal appears as the EditText error, not as a toast.
        assertEquals("昵称不能为空", nick.getError().toString());
        assertFalse(screen.isFinishing());

        nick.setText("阿明");
        screen.findViewById(R.id.btn_login).performClick();
        // The save answers asynchronously, so the wait is on the screen finishing.
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("昵称修改成功", ShadowToast.getTextOfLatestToast());
        // The raw JSON reply is searched for the new nick field.
        assertTrue(ShareDialogTest.post(server, "").contains("\"nick\":\"阿明\"")); // the server's config of the user

        // A second screen has to read the saved name, not the first screen's field.
        NickActivity reopened = Robolectric.buildActivity(NickActivity.class).setup().get();
        assertEquals("阿明", ((EditText) reopened.findViewById(R.id.nick)).getText().toString());
    }
}
