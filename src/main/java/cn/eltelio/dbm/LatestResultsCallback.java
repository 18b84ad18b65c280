/*
 * Uses the activity's refreshing flag to decide between replacing and appending, then ends the
 * loading state and the grid's pull refresh.
 */
package cn.eltelio.dbm;

import android.content.Context;

import cn.eltelio.zqb.network.ObjectCallback;

import unnamed.LotteryItem;

/** A page of latest results: in place of the grid's rows after a refresh, else after them. */
final class LatestResultsCallback extends ObjectCallback<LotteryItem[]> {
	private final ResultProductListActivity activity;

	LatestResultsCallback(Context context, ResultProductListActivity activity) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onSuccess(LotteryItem[] items) {
		// The flag is read and cleared under activity.lock, so only one answer replaces the rows
		// per refresh and later ones append.
		synchronized (activity.lock) {
			if (activity.refreshing) {
				activity.refreshing = false;
				activity.adapter.setData(items);
			} else {
				activity.adapter.addData(items);
			}
		}
	}

	@Override
	public void onFinish() {
		ResultProductListActivity.clearLoading(activity);
		activity.gridView.onRefreshComplete();
	}
}
