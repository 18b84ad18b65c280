/*
 * Only finishes the cart screen and starts nothing, so where the user lands depends on what opened
 * the cart.
 */
package cn.eltelio.dbm;

import android.view.View;

/** The empty cart's "go shopping" button: back to the screen that opened the cart. */
final class GoShoppingListener implements View.OnClickListener {
	private final ShoppingActivity activity;

	GoShoppingListener(ShoppingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
