/*
 * Connects the pull gestures of the recharge list to page loads. A pull-down asks for page 0
 * afresh, and a pull-up asks for the page the adapter says comes next.
 */
package cn.eltelio.dbm;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** Pulling down loads the recharge records anew (the server counts pages from 0), pulling up the next page. */
final class RechargeRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
	private final RechargeListActivity activity;

	RechargeRefreshListener(RechargeListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		RechargeListActivity.loadPage(activity, 0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The adapter tracks how many pages it holds, so its getPage gives the index to request
		// next.
		RechargeListActivity.loadPage(activity, activity.adapter.getPage());
	}
}
