package cn.eltelio.dbm;

import static cn.eltelio.dbm.ShopRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.PrizeInfo;
import unnamed.ShowItem;

/** A won prize: the prize notice, the prizes list, an address for the prize, and a show with pictures. */
@RunWith(RobolectricTestRunner.class)
public class PrizeTest {
    private ShopRunner shop;

    @After
    public void tearDown() {
        shop.stop();
    }

    /** A picture as the gallery hands it over: a file's Uri. */
    static Intent galleryPick(int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked" + color + ".png");
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().setData(Uri.fromFile(file));
    }

    /** Picks the picture through the screen's source dialog ("from the gallery") and the gallery's answer. */
    static void pickFromGallery(Activity screen, View pickButton, int color) throws Exception {
        pickButton.performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, galleryPick(color));
    }

    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void aWonPrizeGetsAnAddressAndAShowWithUploadedPicturesThatTheShowsList() throws Exception {
        // user 1001 bought the one share of 测试奖品's first period ten minutes ago, so won it
        shop = new ShopRunner("shop 509 1 1 测试奖品", "shopbuy 10 1001 509 1");
        CartCheckoutTest.signIn();
        PrizeActivity notice = shop.start(PrizeActivity.class,
                new Intent().putExtra("np", 1).putExtra("pn", "[第1期]测试奖品"));
        notice.findViewById(R.id.checkMyPrizeList).performClick();
        assertTrue(notice.isFinishing());
        UserLuckyListActivity prizes = shop.follow(notice, UserLuckyListActivity.class);
        PrizeInfo won = waitFor(() -> {
            for (PrizeInfo p : prizes.adapter.getData()) {
                if (p.productId == 509) {
                    return p;
                }
            }
            return null;
        });
        int position = prizes.adapter.getData().indexOf(won);
        assertNull(won.remark);

        prizes.adapter.getView(position, null, null).findViewById(R.id.prize_address).performClick();
        AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        type(form.getWindow().getDecorView(), R.id.address_receiver, "张三");
        type(form.getWindow().getDecorView(), R.id.address_phone, "13800000001");
        type(form.getWindow().getDecorView(), R.id.address_region, "北京市");
        type(form.getWindow().getDecorView(), R.id.address_street, "建国路1号");
        form.findViewById(R.id.address_confirm).performClick();
        assertTrue(form.isShowing()); // the postcode is missing
        assertNotNull(((EditText) form.findViewById(R.id.address_postcode)).getError());
        type(form.getWindow().getDecorView(), R.id.address_postcode, "100000");
        form.findViewById(R.id.address_confirm).performClick();
        waitFor(() -> "北京市建国路1号".equals(won.remark));
        assertEquals("收货地址已提交", ShadowToast.getTextOfLatestToast());

        View row = prizes.adapter.getView(position, null, null);
        assertEquals(View.GONE, row.findViewById(R.id.prize_address).getVisibility());
        row.findViewById(R.id.prize_show).performClick();
        Intent showForm = shadowOf(prizes).peekNextStartedActivityForResult().intent;
        ShowSubmitActivity submit = shop.follow(prizes, ShowSubmitActivity.class);
        pickFromGallery(submit, submit.findViewById(R.id.imageEnter), Color.BLUE);
        String picture = waitFor(() -> submit.imageAdapter.data().get(0).url);
        assertTrue(picture, picture.contains("images/show" + won.id + "-"));
        // A photo: the form is recreated while the camera is in front, and takes the photo when it is back.
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 34; // as the manifest has it: the camera gets the file Uri itself
        ActivityController<ShowSubmitActivity> photo = Robolectric.buildActivity(ShowSubmitActivity.class, showForm).setup();
        photo.get().findViewById(R.id.imageEnter).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        IntentForResult camera = shadowOf(photo.get()).getNextStartedActivityForResult();
        Files.copy(new File(galleryPick(Color.RED).getData().getPath()).toPath(),
                new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath());
        shadowOf(photo.recreate().get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        waitFor(() -> photo.get().imageAdapter.data().size() == 1 && photo.get().imageAdapter.data().get(0).url != null);
        photo.pause().stop().destroy();
        ((EditText) submit.findViewById(R.id.title)).setText("中奖啦");
        ((EditText) submit.findViewById(R.id.commentEdit)).setText("测试奖品收到了");
        submit.findViewById(R.id.submitBtn).performClick();
        waitFor(submit::isFinishing);
        shadowOf(prizes).receiveResult(showForm, shadowOf(submit).getResultCode(), shadowOf(submit).getResultIntent());
        assertEquals(5, won.status);
        assertEquals("已晒单", ((TextView) prizes.adapter.getView(position, null, null)
                .findViewById(R.id.prize_show)).getText().toString());

        UserShowListActivity shows = shop.start(UserShowListActivity.class, new Intent().putExtra("id", 509L));
        ShowItem show = waitFor(() -> shows.adapter.getCount() > 0 ? shows.adapter.getItem(0) : null);
        assertEquals("中奖啦", show.title);
        assertEquals(picture, show.images);
    }
}
