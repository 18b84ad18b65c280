/*
 * Handles a page of the user's wins for the second list on the user page, listViewTwo with
 * adapterTwo. It replaces the rows while refreshing and appends them otherwise; onFinish ends the
 * pull indicator.
 */
package cn.eltelio.dbm;

import android.content.Context;

import cn.eltelio.zqb.network.ObjectCallback;

import unnamed.BuyRecord;

/** A page of the user's wins: in place of the rows when the list was refreshing, else after them. */
final class UserWinsResponseHandler extends ObjectCallback<BuyRecord[]> {
	private final UserCenterActivity activity;

	UserWinsResponseHandler(Context context, UserCenterActivity activity) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onSuccess(BuyRecord[] rows) {
		// While refreshing, the answer is page 0 and replaces the rows; any other answer appends.
		if (activity.listViewTwo.isRefreshing()) {
			activity.adapterTwo.setData(rows);
		} else {
			activity.adapterTwo.addData(rows);
		}
	}

	@Override
	public void onFinish() {
		activity.listViewTwo.onRefreshComplete();
	}
}
