/*
 * Copies the "select all" box's state onto every row check box of the cart, then recomputes the
 * totals once.
 */
package cn.eltelio.dbm;

import android.widget.CheckBox;
import android.widget.CompoundButton;

/** The cart's "select all" box: every row's check box follows it. */
final class SelectAllListener implements CompoundButton.OnCheckedChangeListener {
	private final ShoppingActivity activity;

	SelectAllListener(ShoppingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each row's box tells ItemCheckListener, which updates its item and the cart.
		for (int i = 0; i < activity.listContainer.getChildCount(); i++) {
			((CheckBox) activity.listContainer.getChildAt(i).findViewById(R.id.shoppbuy_select_checkbox))
					.setChecked(isChecked);
		}
		// Called once after the loop, so the totals reflect every row's new state.
		activity.refreshTotals();
	}
}
