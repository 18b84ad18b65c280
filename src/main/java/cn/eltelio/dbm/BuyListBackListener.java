/*
 * Finishes ProductBuyListActivity when the checkout's back button is tapped.
 */
package cn.eltelio.dbm;

import android.view.View;

/** The checkout's back button. */
final class BuyListBackListener implements View.OnClickListener {
	private final ProductBuyListActivity activity;

	BuyListBackListener(ProductBuyListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
