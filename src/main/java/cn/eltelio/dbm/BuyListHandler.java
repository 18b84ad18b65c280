/*
 * Runs on the main looper to redraw the checkout after its products change: the adapter rows, the
 * totals, and a hint counting the items that cannot be bought.
 */
package cn.eltelio.dbm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import unnamed.CartItem;

/** Shows the checkout's products again after they changed: rows, totals, and how many cannot be bought. */
final class BuyListHandler extends Handler {
	private final ProductBuyListActivity activity;

	BuyListHandler(ProductBuyListActivity activity) {
		// Using the main looper means messages sent from any thread run on the UI thread.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.adapter.notifyDataSetChanged();
		activity.updateTotals();
		int invalid = 0;
		for (CartItem item : activity.products) {
			if (item.invalid)
				invalid++;
		}
		// With zero invalid items, the hint is cleared.
		activity.hintView.setText(invalid == 0 ? "" : invalid + "件商品已售罄或剩余不足，不参与本次购买");
	}
}
