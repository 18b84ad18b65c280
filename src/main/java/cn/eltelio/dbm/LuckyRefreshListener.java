/*
 * Pull-down asks loadLuckyList for page 0, and pull-up for getPage(), the same index the last-row
 * listener uses.
 */
package cn.eltelio.dbm;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** Pulling down loads the prizes anew (the server counts pages from 0), pulling up the next page. */
final class LuckyRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
	private final UserLuckyListActivity activity;

	LuckyRefreshListener(UserLuckyListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Page 0 arrives while the list is refreshing, so LuckyListCallback replaces the rows with
		// it.
		UserLuckyListActivity.loadLuckyList(activity, 0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		UserLuckyListActivity.loadLuckyList(activity, activity.adapter.getPage());
	}
}
