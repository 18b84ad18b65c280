/*
 * Watches one cart row's count field, attached with watch, which must run before any text change.
 * A valid count is written to the item, saved through DataCenter.cart, and message 0 is sent to
 * the activity's handler to recompute totals. A count above remainCount is replaced with
 * remainCount, which fires this watcher again with the capped value.
 */
package cn.eltelio.dbm;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import cn.eltelio.zqb.tools.DataCenter;

import unnamed.CartItem;

/**
 * Watches one row's count field (tagged with its CartItem): a count is saved in the cart and the
 * total recomputed; a count above what remains of the period is cut down to it.
 */
final class ShoppingWatcher implements TextWatcher {
	private final ShoppingActivity activity;
	/**
	 * Set by watch; afterTextChanged reads the row's CartItem from this view's tag.
	 */
	private EditText editText;

	ShoppingWatcher(ShoppingActivity activity) {
		this.activity = activity;
	}

	final void watch(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		CartItem item = (CartItem) editText.getTag();
		int count;
		try {
			// Empty or non-numeric text throws here and is left untouched until the field loses
			// focus.
			count = Integer.parseInt(s.toString());
		} catch (NumberFormatException e) {
			return; // being typed; CountFocusListener mends it on leaving the field
		}
		// For example, remainCount 5 and typed 8: the text becomes "5", and the second pass saves
		// 5.
		if (count > item.remainCount) {
			editText.setText(String.valueOf(item.remainCount)); // comes back here
			return;
		}
		item.buyCount = count;
		// The cart is updated before the totals message, so the recompute sees the new count.
		DataCenter.cart.update(item);
		activity.handler.sendEmptyMessage(0);
	}
}
