/*
 * Handles a page of recharge records. It replaces the adapter's rows when the list is refreshing
 * and appends them otherwise. onFinish ends the pull indicator.
 */
package cn.eltelio.dbm;

import android.content.Context;

import cn.eltelio.zqb.network.ObjectCallback;

import unnamed.Recharge;

/**
 * A page of recharge records. The list is pulled only from its top, so an answer that comes while
 * it refreshes is the first page and replaces the rows; any other is appended.
 */
final class RechargeListCallback extends ObjectCallback<Recharge[]> {
	private final RechargeListActivity activity;

	RechargeListCallback(Context context, RechargeListActivity activity) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onSuccess(Recharge[] page) {
		// A pull-down refresh starts from page 0, so while refreshing, the page replaces the rows
		// instead of adding to them.
		if (activity.listView.isRefreshing())
			activity.adapter.setData(page);
		else
			activity.adapter.addData(page);
	}

	@Override
	public void onFinish() {
		// The indicator is ended here, not in onSuccess, so it does not depend on rows arriving.
		activity.listView.onRefreshComplete();
	}
}
