/*
 * Asks the list view whether it is refreshing at the moment a page arrives.
 */
package cn.eltelio.dbm;

import android.content.Context;

import cn.eltelio.zqb.network.ObjectCallback;

import unnamed.PrizeInfo;

/**
 * A page of the user's prizes. The list is pulled only from its top, so an answer that comes while
 * it refreshes is the first page and replaces the rows; a page the last row asked for is appended.
 */
final class LuckyListCallback extends ObjectCallback<PrizeInfo[]> {
	private final UserLuckyListActivity activity;

	LuckyListCallback(Context context, UserLuckyListActivity activity) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onSuccess(PrizeInfo[] page) {
		// setData resets the page count. After a refresh of page 0 with rows, getPage() is 1, so
		// the next request asks for page 1.
		if (activity.listView.isRefreshing())
			activity.adapter.setData(page);
		else
			activity.adapter.addData(page);
	}

	@Override
	public void onFinish() {
		activity.listView.onRefreshComplete();
	}
}
