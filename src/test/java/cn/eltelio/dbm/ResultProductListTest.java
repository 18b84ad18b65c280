/*
 * Drives the latest-results grid against the stub server. A seeded sale makes product 503's first
 * period the newest result, still undrawn, so the first row shows a countdown. The test lets the
 * looper clock follow real time until the reveal reloads the page with a winner, then taps that
 * row and checks the detail intent. ShopRunner owns the server and the screens, and tearDown must
 * call its stop so no screen keeps its timer into the next test.
 */
package cn.eltelio.dbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.LotteryItem;

/** The latest results: the grid loads, counts down, reloads when a reveal is due, and opens a product. */
@RunWith(RobolectricTestRunner.class)
public class ResultProductListTest {
    private ShopRunner shop;

    @After
    public void tearDown() {
        shop.stop();
    }

    @Test
    public void gridCountsDownReloadsAtTheRevealAndOpensTheProduct() throws Exception {
        // The last 13 shares of 蓝牙耳机's first period sell now: its result shows 8 s later (time enough for a
        // first screen in a fresh process to load while the result is still to come).
        shop = new ShopRunner("shopreveal 8", "shopbuy 0 1001 503 13");
        ResultProductListActivity results = shop.start(ResultProductListActivity.class, new Intent());
        GridView grid = (GridView) results.gridView.getRefreshableView();

        // waitFor returns the first row as soon as the adapter has one, so the asserts below see
        // the loaded page and never an empty adapter.
        LotteryItem latest = ShopRunner.waitFor(() -> results.adapter.getCount() > 0 ? results.adapter.getItem(0) : null);
        assertEquals(5, results.adapter.getCount());
        assertEquals(503, latest.id);
        assertNull(latest.winner);
        TextView luck = ShopRunner.waitFor(() -> (TextView) grid.getChildAt(0).findViewById(R.id.luckText));
        // The pattern accepts any remaining second from 1 to 8, because how much of the 8 s the
        // load used up depends on the machine.
        ShopRunner.waitFor(() -> luck.getText().toString().matches("揭晓倒计时 00:00:0[1-8]"));

        // At 0 the first page comes again, in place of the rows, now with the winner.
        LotteryItem revealed = ShopRunner.waitFor(() -> results.adapter.getItem(0).winner != null ? results.adapter.getItem(0) : null);
        assertEquals(5, results.adapter.getCount());
        ShopRunner.waitFor(() -> ((TextView) grid.getChildAt(0).findViewById(R.id.luckText)).getText().toString()
                .equals("获得者：" + revealed.winner.getNickname()));

        // The click starts the detail screen; Robolectric records it rather than launching it, and
        // getNextStartedActivity reads it back.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent detail = shadowOf(results).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Both extras default to 0, so a missing extra fails these asserts.
        assertEquals(503, detail.getLongExtra("id", 0));
        assertEquals(1, detail.getIntExtra("numberPeriods", 0));
    }
}
