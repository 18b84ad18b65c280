/*
 * Picks the action by the clicked view's id. Delete drops the item from both the screen's list and
 * DataCenter.cart, then removes its row; minus and plus step the count field by one.
 */
package cn.eltelio.dbm;

import android.view.View;
import android.widget.EditText;

import cn.eltelio.zqb.tools.DataCenter;

import unnamed.CartItem;

/** A row's buttons: delete (tagged with its CartItem), minus and plus (tagged with the count field). */
final class CartClickListener implements View.OnClickListener {
	private final ShoppingActivity activity;

	CartClickListener(ShoppingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shoppbuy_del_iv:
			CartItem item = (CartItem) v.getTag();
			activity.cartItems.remove(item);
			DataCenter.cart.remove(item.id);
			// Walks up from the button to the direct child of listContainer, so the whole row goes
			// however deeply the button is nested.
			View row = v;
			while (row.getParent() != activity.listContainer)
				row = (View) row.getParent();
			activity.listContainer.removeView(row);
			activity.refreshTotals();
			if (activity.cartItems.isEmpty())
				ShoppingActivity.showEmptyView(activity);
			break;
		case R.id.shoppbuy_sub_gray_iv:
			ShoppingActivity.changeCount((EditText) v.getTag(), -1);
			break;
		case R.id.shoppbuy_add_iv:
			ShoppingActivity.changeCount((EditText) v.getTag(), 1);
			break;
		}
	}
}
