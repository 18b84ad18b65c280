/*
 * Exercises the coin shop against a stub server where PHONE starts with 9000 coins. setUp points
 * the hosts entries and ApiClient at that server, installs the user from a real sign-in and saves
 * a password sign-in, so purchases ask for the trade password. The helpers fetch products and the
 * user through ApiClient callbacks, waiting until the callback fills a one-element array.
 * ProductInfoActivity is opened either from a product or, with mode 1, as an order page. Balances
 * are always re-read with a fresh sign-in, so the tests check the server's state, not just what
 * the screen shows.
 */
package cn.eltelio.zqb;

import static cn.eltelio.zqb.AppRunner.findText;
import static cn.eltelio.zqb.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.eltelio.app.view.ExchangeView;
import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.network.ObjectCallback;
import cn.eltelio.zqb.tools.AccountUtils;
import cn.eltelio.zqb.tools.FormatUtils;
import kf156.application.MyApplication;
import server.StubServer;
import unnamed.ProductInfo;
import unnamed.ShippingAddress;

/** The coin shop: its tab, a product's page, redeeming it for coins, the address form and the order page. */
@RunWith(RobolectricTestRunner.class)
public class CoinShopTest {
    private static final String PHONE = "13800000001";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // 9000 coins covers one 5000-coin product but not a second one.
        server = AppRunner.startServer("coins " + PHONE + " 9000");
        AppRunner.saveHosts(AppRunner.url(server));
        // ApiClient must point at the stub server before signIn, which logs in through it.
        ApiClient.setHost(AppRunner.url(server));
        // The signed-in user is installed before AccountUtils loads and applies the account state.
        MyApplication.config = signIn();
        AccountUtils.load();
        AccountUtils.applyUserState();
        AccountUtils.accountStore.save(PHONE, "x"); // signed in by password: a trade password is asked
    }

    @After
    public void tearDown() {
        AppRunner.stop(server);
    }

    private static FormatUtils signIn() throws Exception {
        return signIn(PHONE, "123456");
    }

    /** The user as a fresh sign-in returns it: the server's balance and addresses. */
    private static FormatUtils signIn(String phone, String password) throws Exception {
        // A one-element array lets the callback hand its result out; waitFor polls until it is
        // set.
        FormatUtils[] user = new FormatUtils[1];
        ApiClient.login(phone, password, new ObjectCallback<FormatUtils>(null) {
            @Override
            public void onSuccess(FormatUtils u) {
                user[0] = u;
            }
        });
        return waitFor(() -> user[0]);
    }

    private static ProductInfo product(long id) throws Exception {
        ProductInfo[][] products = new ProductInfo[1][];
        ApiClient.getProducts(new ObjectCallback<ProductInfo[]>(null) {
            @Override
            public void onSuccess(ProductInfo[] p) {
                products[0] = p;
            }
        });
        // get() throws if the server lists no product with that id, failing the test there.
        return Arrays.stream(waitFor(() -> products[0])).filter(p -> p.productId == id).findFirst().get();
    }

    private static ProductInfoActivity open(Intent intent) {
        return Robolectric.buildActivity(ProductInfoActivity.class, intent).setup().get();
    }

    private static ProductInfoActivity openProduct(long id) throws Exception {
        // With a product the page shows it for purchase; openOrder passes mode 1 and an order id
        // instead.
        return open(new Intent().putExtra("ExchangeProductItem", product(id)));
    }

    private static ProductInfoActivity openOrder(long id) throws Exception {
        ProductInfoActivity page = open(new Intent().putExtra("mode", 1).putExtra("id", id));
        // The order is loaded asynchronously, so the page is only returned once its container is
        // shown.
        waitFor(() -> page.findViewById(R.id.exchange_info_container).isShown());
        return page;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void enterQq() {
        // The account dialog a product of this kind shows; both fields must match before
        // submitting.
        AlertDialog accountDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) accountDialog.findViewById(R.id.qq)).setText("10001");
        ((EditText) accountDialog.findViewById(R.id.qq_confirm)).setText("10001");
        accountDialog.findViewById(R.id.submit).performClick();
    }

    /** Enters the trade password into the prompt that is showing and presses 确定. */
    private static void confirmPassword() {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.password)).setText("123456");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String awaitToast() throws InterruptedException {
        // Reset first, so only a toast shown after this call is returned.
        ShadowToast.reset();
        return waitFor(ShadowToast::getTextOfLatestToast);
    }

    @Test
    public void theShopTabListsProductsOneOpensItsPageWhoseRowsComeOnceAndAnExchangeLeavesTheCoinsTheServerSays() throws Exception {
        AccountUtils.resetGuideState();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(3).performClick();
        ExchangeView shop = AppRunner.find(main, ExchangeView.class);
        // Products load asynchronously; their names appear once the list is filled.
        waitFor(() -> findText(shop, "Q币50个"));
        ListView list = AppRunner.find(shop, ListView.class);
        assertEquals(5, list.getCount());

        // Position 2 of the list is the "Q币50个" product, priced at 5000 coins.
        list.performItemClick(null, 2, 2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductInfoActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is kept to drive the page through its lifecycle later.
        ActivityController<ProductInfoActivity> page = Robolectric.buildActivity(ProductInfoActivity.class, intent).setup();
        assertEquals("Q币50个", text(page.get(), R.id.name));
        assertEquals("5000金币", text(page.get(), R.id.price));
        ViewGroup rows = (ViewGroup) page.get().findViewById(R.id.product_detail_container);
        assertEquals(1, rows.getChildCount());
        assertNotNull(findText(rows, "充值到你填写的QQ号。"));

        // Stopping and resuming the page must not add the detail rows a second time.
        page.pause().stop().restart().resume(); // back to the page
        assertEquals(1, rows.getChildCount());

        // After the exchange the tab and the product's page go by the coins the server has left.
        page.get().findViewById(R.id.buy).performClick();
        enterQq();
        confirmPassword();
        waitFor(page.get()::isFinishing);
        // Robolectric does not deliver results between activities, so the page's result is handed
        // to the main screen by hand.
        shadowOf(main).receiveResult(intent, shadowOf(page.get()).getResultCode(), null);
        // The stock and the shown balance drop after the exchange: 9000 - 5000 = 4000.
        waitFor(() -> findText(shop, "剩余4件"));
        assertEquals("4000", text(main, R.id.points));
        list.performItemClick(null, 2, 2);
        ProductInfoActivity again = open(shadowOf(main).getNextStartedActivity());
        // 4000 coins are short of the 5000-coin price, so the buy area is hidden.
        assertEquals(View.GONE, again.findViewById(R.id.buy_area).getVisibility());
    }

    @Test
    public void anAccountProductAsksForTheAccountAndPasswordThenTakesTheCoinsOnce() throws Exception {
        ProductInfoActivity page = openProduct(303);
        page.findViewById(R.id.buy).performClick();
        // Kept so the test can submit it again after cancelling the password prompt.
        AlertDialog accountDialog = ShadowAlertDialog.getLatestAlertDialog();
        enterQq();

        // The prompt's cancel sends nothing; its confirm redeems.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // No loading dialog means the cancel sent no request.
        assertNull(page.getLoadingDialog());
        accountDialog.findViewById(R.id.submit).performClick();
        confirmPassword();
        assertEquals("兑换成功，消耗5000金币，剩余4000金币", awaitToast()); // the balance shown drops
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(4000, signIn().getCoins());

        // Order id 1, since this is the first exchange on a freshly started server.
        ProductInfoActivity order = openOrder(1); // the server's first order
        assertEquals("审核中", text(order, R.id.state));
        assertEquals("QQ：10001", text(order, R.id.phone));

        // The page still holds the balance it opened with; the server refuses and takes nothing.
        page = openProduct(303);
        page.findViewById(R.id.buy).performClick();
        enterQq();
        confirmPassword();
        // The server refuses: 5000 - 4000 = 1000 coins missing, and the balance stays.
        assertTrue(awaitToast().contains("金币不足，还差1000金币"));
        assertEquals(4000, signIn().getCoins());
    }

    @Test
    public void aGoodsProductTakesTheAddressFromTheFormWhichAddsAndThenEditsIt() throws Exception {
        ProductInfoActivity page = openProduct(305);
        page.findViewById(R.id.buy).performClick();
        // A goods product starts the address form for a result before anything is redeemed.
        Intent form = shadowOf(page).getNextStartedActivityForResult().intent;
        AddressActivity address = Robolectric.buildActivity(AddressActivity.class, form).setup().get();
        address.findViewById(R.id.submit).performClick();
        // An empty form is refused on the first missing field and stays open.
        assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
        assertFalse(address.isFinishing());

        ((EditText) address.findViewById(R.id.name)).setText("张三");
        ((EditText) address.findViewById(R.id.phone)).setText("13900000000");
        ((EditText) address.findViewById(R.id.province)).setText("北京市");
        ((EditText) address.findViewById(R.id.address)).setText("长安街1号");
        ((EditText) address.findViewById(R.id.postcode)).setText("010000");
        ((EditText) address.findViewById(R.id.ps)).setText("工作日送");
        address.findViewById(R.id.submit).performClick();
        waitFor(address::isFinishing);

        // The form's result intent carries the address back to the product page, which then asks
        // for the password.
        shadowOf(page).receiveResult(form, Activity.RESULT_OK, shadowOf(address).getResultIntent());
        confirmPassword();
        waitFor(page::isFinishing);
        // The goods product costs 8000 coins here: 9000 - 8000 = 1000.
        assertEquals(1000, signIn().getCoins());
        ProductInfoActivity order = openOrder(1);
        assertEquals("收货人：张三", text(order, R.id.receiver_name));
        // The order shows province and street joined without a separator.
        assertEquals("北京市长安街1号", text(order, R.id.address));
        assertEquals("工作日送", text(order, R.id.remark));

        // The saved address fills the form again, and saving it replaces it on the server.
        address = Robolectric.buildActivity(AddressActivity.class).setup().get();
        assertEquals("长安街1号", text(address, R.id.address));
        ((EditText) address.findViewById(R.id.address)).setText("长安街2号");
        ((CheckBox) address.findViewById(R.id.isDefault)).setChecked(true); // only a default address is saved
        address.findViewById(R.id.submit).performClick();
        waitFor(address::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(address).getResultCode());
        ShippingAddress saved = signIn().addresses[0];
        assertEquals("长安街2号", saved.address);
        // Fields left untouched keep their saved values.
        assertEquals("010000", saved.postcode);
    }

    @Test
    public void aCardOrderCopiesAndOpensItsCardAndTheGuideOpensItsPage() throws Exception {
        ProductInfoActivity page = openProduct(304);
        // A card product asks for neither account nor address, only the password.
        page.findViewById(R.id.buy).performClick();
        confirmPassword();
        waitFor(page::isFinishing);

        ProductInfoActivity order = openOrder(1);
        assertEquals("订单完成", text(order, R.id.state));
        ClipboardManager clipboard = (ClipboardManager) order.getSystemService(Context.CLIPBOARD_SERVICE);
        order.findViewById(R.id.copy_card).performClick();
        // Each copy button puts its field's text on the clipboard.
        assertEquals(text(order, R.id.card_number), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        order.findViewById(R.id.copy_pwd).performClick();
        assertEquals(text(order, R.id.card_pwd), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        order.findViewById(R.id.url).performClick();
        Intent view = shadowOf(order).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The card's link opens in a browser and points at the stub server.
        assertTrue(view.getDataString().startsWith(AppRunner.url(server)));

        // Too few coins (the other user's): the page offers the earning guide instead.
        MyApplication.currentUser = signIn("13800000002", "abcdef");
        page = openProduct(301);
        assertEquals(View.GONE, page.findViewById(R.id.buy_area).getVisibility());
        // Instead of the buy area the page offers a guide, opened as a LockScreenWebActivity.
        page.findViewById(R.id.coverage).performClick();
        Intent guide = shadowOf(page).getNextStartedActivity();
        LockScreenWebActivity web = Robolectric.buildActivity(LockScreenWebActivity.class, guide).setup().get();
        assertEquals("赚钱攻略", text(web, R.id.titleBar_text));
        // Only the requested URL is checked, not the page's content.
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl().startsWith("http://mp.weixin.qq.com/"));
    }
}
