package cn.eltelio.zqb.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.xd.sdk.utils.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CartItem;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartTest {

	private static CartItem item(long id, int buyCount) {
		CartItem item = new CartItem();
		item.id = id;
		item.buyCount = buyCount;
		return item;
	}

	@Test
	public void theCartIsSavedAsItChanges() {
		DataCenter.cart.add(item(1, 2));
		DataCenter.cart.add(item(2, 1));
		CartItem first = DataCenter.cart.get(1);
		first.buyCount = 5;
		DataCenter.cart.update(first);
		DataCenter.cart.remove(2);

		assertEquals(1, ShoppingCart.instance.getCount());
		assertFalse(DataCenter.cart.contains(2));
		// what the next run of the app reads back
		CartItem[] saved = JsonUtils.getJson(RuntimeEnvironment.getApplication()
				.getSharedPreferences(ShoppingCart.NAME, Context.MODE_PRIVATE).getString(ShoppingCart.KEY, null),
				CartItem[].class);
		assertEquals(1, saved.length);
		assertEquals(5, saved[0].buyCount);
	}
}
