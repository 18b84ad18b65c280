package cn.eltelio.dbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.xd.sdk.utils.JsonUtils;

import kf156.view.FullListView;
import unnamed.CartItem;
import unnamed.PayManager;

/** A product's detail: its period, shares, countdown and buy records, and the screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {
    private ShopRunner shop;

    @After
    public void tearDown() {
        if (shop != null) {
            shop.stop();
        }
    }

    private ProductDetailActivity open(long id, int period) throws Exception {
        ProductDetailActivity detail = shop.start(ProductDetailActivity.class,
                new Intent().putExtra("id", id).putExtra("numberPeriods", period));
        ShopRunner.waitFor(() -> detail.product != null && detail.listAdapter.getCount() > 0);
        return detail;
    }

    private static String text(ProductDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsPeriodSharesCountdownAndRecordsAndAPullShowsThemAnewFromTheFirstPage() throws Exception {
        shop = new ShopRunner("shopbuy 0 1001 503 1", "shopbuy 0 1001 503 1", "shopbuy 0 1002 503 1",
                "shopbuy 0 1001 503 1", "shopbuy 0 1002 503 1", "shopbuy 0 1001 503 1");
        ProductDetailActivity open = open(503, 0);
        assertEquals("[第1期]蓝牙耳机", text(open, R.id.detail_title_tv));
        assertEquals("总需20人次，剩余7人次", text(open, R.id.detail_remain_tv));
        assertEquals(5, open.listAdapter.getCount());
        // 2 shares bought at checkout, then pulled down: the detail again, with its records from the first page, newest first.
        CartCheckoutTest.signIn();
        CartItem bought = new CartItem(open.product);
        bought.buyCount = 2;
        ProductBuyListActivity checkout = shop.start(ProductBuyListActivity.class,
                new Intent().putExtra("shoppingList", JsonUtils.toJson(new CartItem[] {bought})));
        PayManager.setTestPaid();
        checkout.findViewById(R.id.btn_buy).performClick();
        CartCheckoutTest.dialog("支付完成");
        open.scrollView.setRefreshing();
        ShopRunner.waitFor(() -> text(open, R.id.detail_remain_tv).equals("总需20人次，剩余5人次") && open.listAdapter.getCount() > 0);
        assertEquals(5, open.listAdapter.getCount());
        assertEquals(2, open.listAdapter.getItem(0).buyCount);

        // A sold-out period counts down to its reveal, about 2 minutes after the seed's sell-out.
        ProductDetailActivity soldOut = open(502, 2);
        assertEquals("总需10人次，剩余0人次", text(soldOut, R.id.detail_remain_tv));
        ShopRunner.waitFor(() -> text(soldOut, R.id.zj_time_prog_tv).matches("00:0[12]:\\d\\d"));
    }

    @Test
    public void rowsOpenWinnersCalculationShowsDetailTextAndBuyer() throws Exception {
        shop = new ShopRunner();
        ProductDetailActivity detail = open(501, 0);

        detail.findViewById(R.id.buyer_ll_id).performClick();
        LuckyUserListActivity winners = shop.follow(detail, LuckyUserListActivity.class);
        ShopRunner.waitFor(() -> winners.adapter.getCount() == 2);
        assertEquals("[第2期]小米手环", winners.adapter.getItem(0).prize.getName());

        detail.findViewById(R.id.publish_ll_id).performClick();
        CalActivity calculation = shop.follow(detail, CalActivity.class);
        LinearLayout rows = (LinearLayout) calculation.findViewById(R.id.rows);
        ShopRunner.waitFor(() -> rows.getChildCount() == 4);
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.recordValue)).getText().toString().matches("\\d{9}"));

        detail.findViewById(R.id.buy_ll_id).performClick();
        UserShowListActivity shows = shop.follow(detail, UserShowListActivity.class);
        ShopRunner.waitFor(() -> shows.adapter.getCount() == 1);
        assertEquals("手环到了", shows.adapter.getItem(0).title);

        detail.findViewById(R.id.detail_img).performClick();
        ProductInfoActivity info = shop.follow(detail, ProductInfoActivity.class);
        assertTrue(info.infoView.getText().toString().startsWith("小米手环：每期5人次"));

        ListView records = (FullListView) detail.findViewById(R.id.report_lv);
        records.performItemClick(null, 0, 0);
        UserCenterActivity buyer = shop.follow(detail, UserCenterActivity.class);
        assertEquals(detail.listAdapter.getItem(0).user.id, buyer.user.id);
    }

    @Test
    public void withoutAnIdTheScreenCloses() {
        ActivityController<ProductDetailActivity> controller =
                Robolectric.buildActivity(ProductDetailActivity.class, new Intent()).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        assertEquals("获取奖品详情出错", ShadowToast.getTextOfLatestToast());
        controller.destroy();
    }
}
