/*
 * Checks that a product's show list and one show's detail screen both render the server's show
 * with its two pictures. The list opens for product 501, and the test waits for its single row and
 * for both thumbnails to be real bitmaps. It then passes the adapter's show item to the detail
 * screen as an extra and checks the text, the picture sizes and the button back to the product.
 * loaded tells a fetched picture from the placeholder by its width alone.
 */
package cn.eltelio.dbm;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A product's shows and one show in full, each with its pictures from the server. */
@RunWith(RobolectricTestRunner.class)
public class ShowsTest {
    private ShopRunner shop;

    @After
    public void tearDown() {
        shop.stop();
    }

    /** The server's pictures are 300 pixels wide; the placeholder is not. */
    private static boolean loaded(View view) {
        Drawable d = ((ImageView) view).getDrawable();
        // A drawable that is not a bitmap, or a bitmap of any other width, counts as still
        // loading, so waitFor keeps polling.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 300;
    }

    @Test
    public void showListAndShowDetailShowTheirPictures() throws Exception {
        shop = new ShopRunner();
        UserShowListActivity list = shop.start(UserShowListActivity.class, new Intent().putExtra("id", 501L));
        ListView rows = list.listView.getRefreshableView();
        // The wait needs exactly one row; it returns that row's rowImages container so the next
        // assert can count its pictures.
        LinearLayout pictures = ShopRunner.waitFor(() -> rows.getChildCount() == 1
                ? (LinearLayout) rows.getChildAt(0).findViewById(R.id.rowImages) : null);
        assertEquals(2, pictures.getChildCount());
        ShopRunner.waitFor(() -> loaded(pictures.getChildAt(0)) && loaded(pictures.getChildAt(1)));
        assertEquals(list.adapter.getItem(0).prize.winner.getNickname() + "：手环到了",
                ((TextView) rows.getChildAt(0).findViewById(R.id.rowTitle)).getText().toString());

        // The show in full, as the user center opens it.
        ShowDetailActivity show = shop.start(ShowDetailActivity.class,
                new Intent().putExtra("show", list.adapter.getItem(0)));
        assertEquals("收到了，做工不错，戴着很舒服。", ((TextView) show.findViewById(R.id.commentEdit)).getText().toString());
        LinearLayout images = (LinearLayout) show.findViewById(R.id.layout_0);
        assertEquals(2, images.getChildCount());
        ShopRunner.waitFor(() -> loaded(images.getChildAt(0)) && loaded(images.getChildAt(1)));
        // Each picture spans imageWidth and is a third as tall: 900 wide gives 300 high, and
        // integer division drops any remainder.
        assertEquals(show.imageWidth, images.getChildAt(0).getLayoutParams().width);
        assertEquals(show.imageWidth / 3, images.getChildAt(0).getLayoutParams().height);

        show.findViewById(R.id.checkBtn).performClick();
        // follow reads the intent the button started and opens the product screen from it, failing
        // if a different screen was asked for.
        ProductDetailActivity product = shop.follow(show, ProductDetailActivity.class);
        assertEquals(501, product.productId);
    }
}
