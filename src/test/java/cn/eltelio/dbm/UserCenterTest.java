/*
 * Walks one user's page through its three tabs against a seeded server. The page opens for uid
 * 1001, and the header nickname arrives from the server. On the buys tab, 5 rows load and page to
 * 7; the second row reads as won and opens product 504. The won tab lists that period, and the
 * shared tab opens the show. Last, the first row's winner label opens the other user's page and
 * finishes this one. Each step waits on adapters or views, because the loads finish on the main
 * looper.
 */
package cn.eltelio.dbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** A user's page: the header from the server, the buys, wins and shows tabs, and where their rows lead. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private ShopRunner shop;

    @After
    public void tearDown() {
        shop.stop();
    }

    @Test
    public void headerAndTabsLoadAndRowsOpenProductShowOrUser() throws Exception {
        // 小明's latest buys: the one share of 体验装 (his win, with his show), the last of 大奖's 10000 (小红's win:
        // the seeded buys lie whole minutes apart, so the draw's sum of ten buy times ends in 0 and misses code 10000).
        shop = new ShopRunner("shop 504 1 1 体验装", "shopbuy 10 1001 504 1", "shopshow 504 1 1 到手了 很实用。",
                "shop 505 10000 1 大奖", "shopbuy 10 1002 505 9999", "shopbuy 10 1001 505 1");
        // The user extra is a JSON string carrying only the uid; the nickname and the rest of the
        // header come from the server.
        UserCenterActivity center = shop.start(UserCenterActivity.class, new Intent().putExtra("user", "{\"uid\":1001}"));
        TextView nickname = (TextView) center.findViewById(R.id.nickname);
        ShopRunner.waitFor(() -> nickname.getText().toString().equals("小明"));

        ShopRunner.waitFor(() -> center.adapterOne.getCount() == 5);
        ListView buys = center.listViewOne.getRefreshableView();
        // Row 1 is the single share of product 504 that this user won, and row 0 is the last share
        // of 505; the wait needs both rows laid out.
        TextView won = ShopRunner.waitFor(() -> buys.getChildCount() > 1 ? (TextView) buys.getChildAt(1).findViewById(R.id.luckText) : null);
        assertEquals("已中奖", won.getText().toString());
        // Scrolled to its end, the list shows his older buys below.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(buys, "mOnScrollListener");
        scroll.onScroll(buys, 0, 5, 5);
        scroll.onScrollStateChanged(buys, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        ShopRunner.waitFor(() -> center.adapterOne.getCount() == 7);
        // After paging, position 1 is still the 504 row, because the older buys are appended below
        // it.
        buys.performItemClick(buys.getChildAt(1), 1, 1);
        ProductDetailActivity product = shop.follow(center, ProductDetailActivity.class);
        assertEquals(504, product.productId);

        center.findViewById(R.id.tabWon).performClick();
        ShopRunner.waitFor(() -> center.adapterTwo.getCount() > 0);
        assertEquals("[第1期]体验装", center.adapterTwo.getItem(0).prize.getName());

        center.findViewById(R.id.tabShared).performClick();
        ShopRunner.waitFor(() -> center.adapterThree.getCount() > 0);
        center.listViewThree.getRefreshableView().performItemClick(null, 0, 0);
        ShowDetailActivity show = shop.follow(center, ShowDetailActivity.class);
        assertEquals("到手了", ((TextView) show.findViewById(R.id.title)).getText().toString());

        // Another user's win opens that user's page in place of this one.
        TextView winner = (TextView) buys.getChildAt(0).findViewById(R.id.luckText);
        assertEquals("获得者：小红", winner.getText().toString());
        winner.performClick();
        UserCenterActivity other = shop.follow(center, UserCenterActivity.class);
        assertEquals(1002, other.user.id);
        // Opening another user's page finishes the current one, so only one user page stays open.
        assertTrue(center.isFinishing());
    }
}
