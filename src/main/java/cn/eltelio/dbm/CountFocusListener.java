/*
 * Acts only when focus leaves a count field; gaining focus returns at once.
 */
package cn.eltelio.dbm;

import android.view.View;
import android.widget.EditText;

import unnamed.CartItem;

/** On leaving a count field, a count that is not a number or below 1 becomes 1, one above what remains becomes that. */
final class CountFocusListener implements View.OnFocusChangeListener {
	private final ShoppingActivity activity;

	CountFocusListener(ShoppingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus)
			return;
		EditText text = (EditText) v;
		CartItem item = (CartItem) text.getTag();
		int count;
		try {
			count = Integer.parseInt(text.getText().toString());
		} catch (NumberFormatException e) {
			count = 1;
		}
		// Clamps the count to [1, remainCount]. With remainCount 5, "9" becomes 5, and "0" or
		// "abc" becomes 1. A remainCount below 1 still yields 1.
		count = Math.max(1, Math.min(count, item.remainCount));
		// "007" parses to 7 but differs as text, so it is rewritten as "7".
		if (!String.valueOf(count).equals(text.getText().toString()))
			text.setText(String.valueOf(count));
	}
}
