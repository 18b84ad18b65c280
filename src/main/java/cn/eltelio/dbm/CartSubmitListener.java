/*
 * Filters the cart down to items that are checked and have a positive count. If none qualify, a
 * toast is shown and nothing opens; otherwise the items are serialized under the shoppingList
 * extra.
 */
package cn.eltelio.dbm;

import android.content.Intent;
import android.view.View;

import com.xd.sdk.utils.JsonUtils;
import com.xd.sdk.utils.UIUtils;

import java.util.ArrayList;

import unnamed.CartItem;

/** The cart's checkout button: the chosen items go to ProductBuyListActivity as a JSON CartItem[]. */
final class CartSubmitListener implements View.OnClickListener {
	private final ShoppingActivity activity;

	CartSubmitListener(ShoppingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ArrayList<CartItem> chosen = new ArrayList<CartItem>();
		for (CartItem item : activity.cartItems) {
			// An item that is checked but has a count of 0 is left out, so checking alone does not
			// send it.
			if (item.checked && item.buyCount > 0)
				chosen.add(item);
		}
		if (chosen.isEmpty()) {
			UIUtils.showToast("请选择要结算的商品");
			return;
		}
		Intent intent = new Intent(activity, ProductBuyListActivity.class);
		intent.putExtra("shoppingList", JsonUtils.toJson(chosen.toArray(new CartItem[0])));
		activity.startActivity(intent);
	}
}
