/*
 * Handles a page of the user's buys for the first list on the user page, listViewOne with
 * adapterOne. It replaces the rows while refreshing and appends them otherwise; onFinish ends the
 * pull indicator.
 */
package cn.eltelio.dbm;

import android.content.Context;

import cn.eltelio.zqb.network.ObjectCallback;

import unnamed.BuyRecord;

/** A page of the user's buys: in place of the rows when the list was refreshing, else after them. */
final class UserOrdersResponseHandler extends ObjectCallback<BuyRecord[]> {
	private final UserCenterActivity activity;

	UserOrdersResponseHandler(Context context, UserCenterActivity activity) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onSuccess(BuyRecord[] rows) {
		// A pull-down refresh asks for page 0, so it replaces the list; any other answer appends.
		if (activity.listViewOne.isRefreshing()) {
			activity.adapterOne.setData(rows);
		} else {
			activity.adapterOne.addData(rows);
		}
	}

	@Override
	public void onFinish() {
		activity.listViewOne.onRefreshComplete();
	}
}
