package cn.eltelio.dbm;

import static cn.eltelio.dbm.ShopRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import kf156.application.MyApplication;
import unnamed.ApiClient;
import unnamed.PrizeRecord;
import cn.eltelio.zqb.network.ObjectCallback;

/** The shop profile: the signed-in user, a new avatar from the gallery, a new nickname. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the avatar's pixels are checked
public class ProfileTest {
    private ShopRunner shop;

    @After
    public void tearDown() {
        shop.stop();
    }

    @Test
    public void anAvatarFromTheGalleryIsUploadedAndShownAndANewNicknameIsSaved() throws Exception {
        shop = new ShopRunner();
        CartCheckoutTest.signIn();
        CustomActivity profile = shop.start(CustomActivity.class, new Intent());
        assertEquals("1001", ((TextView) profile.findViewById(R.id.uniqueId)).getText().toString());
        assertEquals("13800000001", ((TextView) profile.findViewById(R.id.mobile)).getText().toString());
        assertEquals("小明", ((TextView) profile.findViewById(R.id.nickname)).getText().toString());

        PrizeTest.pickFromGallery(profile, profile.findViewById(R.id.changeAvatar), Color.GREEN);
        waitFor(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(MyApplication.config.avatarUrl, MyApplication.config.avatarUrl.contains("images/avatar1001-"));
        assertEquals(Color.GREEN, middle((ImageView) profile.findViewById(R.id.avatar)));
        // The account keeps it: signed in again, the profile and the user's record show it.
        String uploaded = MyApplication.config.avatarUrl;
        CartCheckoutTest.signIn();
        ImageView avatar = (ImageView) shop.start(CustomActivity.class, new Intent()).findViewById(R.id.avatar);
        waitFor(() -> Color.green(middle(avatar)) > 200 && Color.red(middle(avatar)) < 50); // as the server sends it back (JPEG)
        assertEquals(uploaded, loadUser(1001).headUrl);

        profile.findViewById(R.id.nick).performClick();
        Intent nickScreen = shadowOf(profile).peekNextStartedActivityForResult().intent;
        NickActivity nick = shop.follow(profile, NickActivity.class);
        ((EditText) nick.findViewById(R.id.nickname)).setText("小明明");
        nick.findViewById(R.id.save).performClick();
        waitFor(nick::isFinishing);
        shadowOf(profile).receiveResult(nickScreen, shadowOf(nick).getResultCode(), null);
        assertEquals("小明明", ((TextView) profile.findViewById(R.id.nickname)).getText().toString());
        PrizeRecord onServer = loadUser(1001);
        assertEquals("小明明", onServer.getNickname());
    }

    /** The colour in the middle of the picture the view shows; 0 before it shows one. */
    private static int middle(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    private static PrizeRecord loadUser(long id) throws InterruptedException {
        PrizeRecord[] user = new PrizeRecord[1];
        ApiClient.getUserInfo(id, new ObjectCallback<PrizeRecord>(null) {
            @Override
            public void onSuccess(PrizeRecord data) {
                user[0] = data;
            }
        });
        return waitFor(() -> user[0]);
    }
}
