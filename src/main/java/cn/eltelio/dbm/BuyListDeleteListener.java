/*
 * Removes items from both the activity's products and DataCenter.cart: invalid items always, and
 * every item when select-all is checked. The items kept become the new products array, and the
 * handler redraws.
 */
package cn.eltelio.dbm;

import android.view.View;

import cn.eltelio.zqb.tools.DataCenter;

import java.util.ArrayList;

import unnamed.CartItem;

/**
 * The checkout's delete button: takes out of the checkout and the cart the products that cannot be
 * bought, or all of them when "select all" is checked.
 */
final class BuyListDeleteListener implements View.OnClickListener {
	private final ProductBuyListActivity activity;

	BuyListDeleteListener(ProductBuyListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ArrayList<CartItem> kept = new ArrayList<CartItem>();
		for (CartItem item : activity.products) {
			// Example: with 4 items, 1 invalid and the box unchecked, 1 leaves the cart and 3
			// stay. With the box checked, all 4 leave and the list empties.
			if (item.invalid || activity.selectAllBox.isChecked())
				DataCenter.cart.remove(item.id);
			else
				kept.add(item);
		}
		// Replaced before the redraw message, so the handler counts the new array.
		activity.products = kept.toArray(new CartItem[0]);
		activity.handler.sendEmptyMessage(0);
	}
}
