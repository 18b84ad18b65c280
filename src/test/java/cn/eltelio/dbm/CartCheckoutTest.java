package cn.eltelio.dbm;

import static cn.eltelio.dbm.ShopRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.xd.sdk.utils.JsonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.network.ObjectCallback;
import cn.eltelio.zqb.tools.DataCenter;
import cn.eltelio.zqb.tools.MyUser;
import kf156.application.MyApplication;
import unnamed.CartItem;
import unnamed.PayManager;

/** The cart and the checkout against the stub server (seed: 蓝牙耳机 503 has 13 of 20 shares left, 小米手环 501 has 3). */
@RunWith(RobolectricTestRunner.class)
public class CartCheckoutTest {
    private ShopRunner shop;

    @After
    public void tearDown() {
        shop.stop();
    }

    /** Signs in as 13800000001 (user 1001): the config is the signed-in user, as after the app's login. */
    static void signIn() throws InterruptedException {
        MyApplication.config = MyApplication.currentUser = null;
        ApiClient.login("13800000001", "123456", new ObjectCallback<MyUser>(null) {
            @Override
            public void onSuccess(MyUser user) {
                MyApplication.config = MyApplication.currentUser = user;
            }
        });
        waitFor(() -> MyApplication.currentUser);
    }

    /** The dialog with the title, once it is the latest one shown. */
    static AlertDialog dialog(String title) throws InterruptedException {
        return waitFor(() -> {
            AlertDialog latest = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            return latest != null && latest.isShowing() && title.equals(String.valueOf(shadowOf(latest).getTitle()))
                    ? latest : null;
        });
    }

    private static View row(ShoppingActivity cart, int i) {
        return cart.listContainer.getChildAt(i);
    }

    private static String total(ShoppingActivity cart) {
        return ((TextView) cart.findViewById(R.id.buy_value_price)).getText().toString();
    }

    @Test
    public void productsGoToTheCartWhereCountsSelectionAndDeletionSetTheTotalAndCheckoutGetsTheChosen() throws Exception {
        shop = new ShopRunner();
        signIn();
        ProductDetailActivity bracelet = shop.start(ProductDetailActivity.class, new Intent().putExtra("id", 501L));
        waitFor(() -> bracelet.product);
        bracelet.findViewById(R.id.goumai_cart_btn).performClick();
        ProductDetailActivity earphones = shop.start(ProductDetailActivity.class, new Intent().putExtra("id", 503L));
        waitFor(() -> earphones.product);
        earphones.findViewById(R.id.goumai_buy_btn).performClick();
        ShoppingActivity cart = shop.follow(earphones, ShoppingActivity.class);
        assertEquals(2, cart.listContainer.getChildCount());
        assertEquals("￥2", total(cart));

        View earphoneRow = row(cart, 1);
        EditText count = (EditText) earphoneRow.findViewById(R.id.shoppbuy_num);
        earphoneRow.findViewById(R.id.shoppbuy_add_iv).performClick();
        earphoneRow.findViewById(R.id.shoppbuy_add_iv).performClick();
        waitFor(() -> total(cart).equals("￥4"));
        count.setText("99"); // more than the 13 left
        assertEquals("13", count.getText().toString());
        waitFor(() -> total(cart).equals("￥14"));

        CheckBox selectAll = (CheckBox) cart.findViewById(R.id.buy_select_checkbox);
        ((CheckBox) row(cart, 0).findViewById(R.id.shoppbuy_select_checkbox)).setChecked(false);
        assertEquals("￥13", total(cart));
        assertFalse(selectAll.isChecked());
        selectAll.setChecked(true);
        assertEquals("￥14", total(cart));

        row(cart, 0).findViewById(R.id.shoppbuy_del_iv).performClick();
        assertEquals(1, cart.listContainer.getChildCount());
        assertEquals("￥13", total(cart));
        // the cart as the next start of the app reads it
        assertEquals(1, DataCenter.cart.count());
        assertEquals(13, DataCenter.cart.get(503).buyCount);

        cart.findViewById(R.id.btn_buy).performClick();
        Intent checkout = shadowOf(cart).getNextStartedActivity();
        assertEquals(ProductBuyListActivity.class.getName(), checkout.getComponent().getClassName());
        CartItem[] chosen = JsonUtils.getJson(checkout.getStringExtra("shoppingList"), CartItem[].class);
        assertEquals(1, chosen.length);
        assertEquals(503, chosen[0].id);
        assertEquals(13, chosen[0].buyCount);
    }

    private static CartItem item(long id, int count) {
        CartItem item = new CartItem();
        item.id = id;
        item.buyCount = count;
        item.checked = true;
        return item;
    }

    @Test
    public void checkoutMarksShortItemsAndPaysOnlyWhenThePaymentIsMade() throws Exception {
        shop = new ShopRunner();
        signIn();
        CartItem[] items = { item(503, 2), item(501, 5) };
        for (CartItem item : items) {
            DataCenter.cart.add(item);
        }
        ProductBuyListActivity checkout = shop.start(ProductBuyListActivity.class,
                new Intent().putExtra("shoppingList", JsonUtils.toJson(items)));
        TextView hint = (TextView) checkout.findViewById(R.id.buy_value_hint);
        waitFor(() -> hint.length() > 0);
        assertTrue(checkout.products[1].invalid); // 5 wanted, 3 left
        assertEquals(3, checkout.products[1].remainCount);
        assertEquals("2", ((TextView) checkout.findViewById(R.id.buy_allvalue_tv)).getText().toString());

        // The payment stand-in answers unpaid.
        checkout.findViewById(R.id.btn_buy).performClick();
        AlertDialog failed = dialog("支付失败");
        failed.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        PayManager.setTestPaid();
        checkout.findViewById(R.id.btn_buy).performClick();
        AlertDialog done = dialog("支付完成");
        assertFalse(DataCenter.cart.contains(503));
        assertTrue(DataCenter.cart.contains(501));

        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 查看抢购记录
        waitFor(() -> shadowOf(checkout).peekNextStartedActivity());
        UserBuyListActivity records = shop.follow(checkout, UserBuyListActivity.class);
        waitFor(() -> records.adapter.getCount() > 0);
        assertEquals(503, records.adapter.getItem(0).prize.productId);
        assertEquals(2, records.adapter.getItem(0).buyCount);
    }
}
