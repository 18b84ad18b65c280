/*
 * Handles one page of the user's buy records for UserBuyListActivity. It replaces the adapter's
 * data during a refresh and appends otherwise, then ends the refresh state.
 */
package cn.eltelio.dbm;

import android.content.Context;

import cn.eltelio.zqb.network.ObjectCallback;

import unnamed.BuyRecord;

/** A page of the signed-in user's buys: in place of the rows when the list was refreshing, else after them. */
final class BuyListResponseHandler extends ObjectCallback<BuyRecord[]> {
	private final UserBuyListActivity activity;

	BuyListResponseHandler(Context context, UserBuyListActivity activity) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onSuccess(BuyRecord[] rows) {
		// The refresh state decides between replacing and appending, so it must still be set when
		// the rows arrive.
		if (activity.listView.isRefreshing()) {
			activity.adapter.setData(rows);
		} else {
			activity.adapter.addData(rows);
		}
	}

	@Override
	public void onFinish() {
		// Ends the list's refresh state once the request ends.
		activity.listView.onRefreshComplete();
	}
}
