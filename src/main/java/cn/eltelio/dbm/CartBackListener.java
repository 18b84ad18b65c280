/*
 * Finishes the cart screen on click. Nothing about the cart's items is touched here.
 */
package cn.eltelio.dbm;

import android.view.View;

/** The cart's back button. */
final class CartBackListener implements View.OnClickListener {
	private final ShoppingActivity activity;

	CartBackListener(ShoppingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
