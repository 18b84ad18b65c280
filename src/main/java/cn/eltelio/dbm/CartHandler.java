/*
 * Runs refreshTotals on the main looper for every message it gets, ignoring the message's what and
 * payload, so the totals are recomputed on the UI thread.
 */
package cn.eltelio.dbm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Recomputes the cart's total after a count changed. */
final class CartHandler extends Handler {
	private final ShoppingActivity activity;

	CartHandler(ShoppingActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.refreshTotals();
	}
}
