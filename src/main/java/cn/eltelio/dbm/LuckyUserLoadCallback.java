/*
 * Decides between setData and addData by whether the list view is refreshing when the page
 * arrives. A pull-down's page 0 therefore replaces the rows, and a pull-up's page is appended.
 */
package cn.eltelio.dbm;

import android.content.Context;

import cn.eltelio.zqb.network.ObjectCallback;

import unnamed.BuyRecord;

/** A page of past winners: in place of the rows when the list was refreshing, else after them. */
final class LuckyUserLoadCallback extends ObjectCallback<BuyRecord[]> {
	private final LuckyUserListActivity activity;

	LuckyUserLoadCallback(Context context, LuckyUserListActivity activity) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onSuccess(BuyRecord[] records) {
		if (activity.listView.isRefreshing()) {
			activity.adapter.setData(records);
		} else {
			activity.adapter.addData(records);
		}
	}

	@Override
	public void onFinish() {
		activity.listView.onRefreshComplete();
	}
}
