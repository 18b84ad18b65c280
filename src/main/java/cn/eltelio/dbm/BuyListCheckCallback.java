/*
 * Merges the server's check of the checkout into the activity's products by id, copying each
 * match's invalid flag and remaining count, then asks BuyListHandler to redraw.
 */
package cn.eltelio.dbm;

import android.content.Context;

import cn.eltelio.zqb.network.ObjectCallback;

import unnamed.CartItem;

/** The server's view of the checkout's products: what is sold out or short is marked. */
final class BuyListCheckCallback extends ObjectCallback<CartItem[]> {
	private final ProductBuyListActivity activity;

	BuyListCheckCallback(Context context, ProductBuyListActivity activity) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onSuccess(CartItem[] checked) {
		for (CartItem item : activity.products) {
			// Each product is compared with every answer; products the server left out keep their
			// old values.
			for (CartItem answer : checked) {
				if (answer.id == item.id) {
					item.invalid = answer.invalid;
					item.remainCount = answer.remainCount;
				}
			}
		}
		// The redraw goes through the handler on the main looper.
		activity.handler.sendEmptyMessage(0);
	}

	@Override
	public void onFinish() {
		// The progress dialog closes when the check ends.
		activity.dismissProgressDialog();
	}
}
