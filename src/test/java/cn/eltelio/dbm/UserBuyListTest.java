/*
 * Tests how the signed-in user's buy list pages. With two more buys seeded for user 1001, it waits
 * for a first page of 5 rows. It then triggers the next page by calling the list's scroll listener
 * directly. Finally it checks that a pull to refresh drops back to the first 5. tearDown also
 * clears the static current user that the test set.
 */
package cn.eltelio.dbm;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.eltelio.zqb.tools.FormatUtils;
import kf156.application.MyApplication;

/** The signed-in user's buys: the first page, the next at the list's end, and pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class UserBuyListTest {
    private ShopRunner shop;

    @After
    public void tearDown() {
        shop.stop();
        MyApplication.currentUser = null;
    }

    @Test
    public void buysPageInAtTheEndAndRefreshFromTheStart() throws Exception {
        shop = new ShopRunner("shopbuy 0 1001 503 1", "shopbuy 0 1001 503 2");
        MyApplication.currentUser = new FormatUtils();
        MyApplication.currentUser.userId = "1001";
        UserBuyListActivity buys = shop.start(UserBuyListActivity.class, new Intent());
        ShopRunner.waitFor(() -> buys.adapter.getCount() == 5);
        assertEquals("[第1期]蓝牙耳机", buys.adapter.getItem(0).prize.getName());
        assertEquals(2, buys.adapter.getItem(0).buyCount);

        // Scrolled to its end, the list asks for the rest.
        ListView list = buys.listView.getRefreshableView();
        // The listener is held in AbsListView's private mOnScrollListener, so it is read by
        // reflection. It is then called as if the last of 5 visible rows out of 5 had been reached
        // and scrolling had stopped.
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) field.get(list);
        scroll.onScroll(list, 0, 5, 5);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        ShopRunner.waitFor(() -> buys.adapter.getCount() == 7);

        // Refreshed, it starts over.
        buys.listView.setRefreshing();
        // Waiting for isRefreshing to turn false means the reload has come back before the rows
        // are counted.
        ShopRunner.waitFor(() -> !buys.listView.isRefreshing());
        assertEquals(5, buys.adapter.getCount());
    }
}
