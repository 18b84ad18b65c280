/*
 * Copies the check box's state onto the tagged CartItem and passes the item to
 * DataCenter.cart.update. It then recomputes the totals, so the total follows the check marks at
 * once.
 */
package cn.eltelio.dbm;

import android.widget.CompoundButton;

import cn.eltelio.zqb.tools.DataCenter;

import unnamed.CartItem;

/** A row's check box: the item (its tag) is chosen for checkout or not, and the cart keeps it. */
final class ItemCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final ShoppingActivity activity;

	ItemCheckListener(ShoppingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		CartItem item = (CartItem) buttonView.getTag();
		item.checked = isChecked;
		DataCenter.cart.update(item);
		activity.refreshTotals();
	}
}
