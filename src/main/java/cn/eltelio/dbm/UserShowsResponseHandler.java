/*
 * Handles a page of the user's shows for the third list on the user page, listViewThree with
 * adapterThree. It replaces the rows while refreshing and appends them otherwise; onFinish ends
 * the pull indicator.
 */
package cn.eltelio.dbm;

import android.content.Context;

import cn.eltelio.zqb.network.ObjectCallback;

import unnamed.ShowItem;

/** A page of the user's shows: in place of the rows when the list was refreshing, else after them. */
final class UserShowsResponseHandler extends ObjectCallback<ShowItem[]> {
	private final UserCenterActivity activity;

	UserShowsResponseHandler(Context context, UserCenterActivity activity) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onSuccess(ShowItem[] rows) {
		// While refreshing, the answer is page 0 and replaces the rows; any other answer appends.
		if (activity.listViewThree.isRefreshing()) {
			activity.adapterThree.setData(rows);
		} else {
			activity.adapterThree.addData(rows);
		}
	}

	@Override
	public void onFinish() {
		activity.listViewThree.onRefreshComplete();
	}
}
