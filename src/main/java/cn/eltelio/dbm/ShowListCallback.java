/*
 * Handles a page of shows for the show list. It replaces the rows while a pull-down refresh runs
 * and appends them otherwise. onFinish clears both the progress and the pull indicator.
 */
package cn.eltelio.dbm;

import android.content.Context;

import cn.eltelio.zqb.network.ObjectCallback;

import unnamed.ShowItem;

/** A page of shows: in place of the rows when the list was refreshing, else after them. */
final class ShowListCallback extends ObjectCallback<ShowItem[]> {
	private final UserShowListActivity activity;

	ShowListCallback(Context context, UserShowListActivity activity) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onSuccess(ShowItem[] shows) {
		if (activity.listView.isRefreshing()) {
			activity.adapter.setData(shows);
		} else {
			activity.adapter.addData(shows);
		}
	}

	@Override
	public void onFinish() {
		// Both indicators are cleared in onFinish rather than onSuccess.
		activity.dismissProgress();
		activity.listView.onRefreshComplete();
	}
}
