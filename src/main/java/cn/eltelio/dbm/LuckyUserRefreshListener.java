/*
 * Asks for page 0 on pull-down and page getPage() on pull-up. After one non-empty page getPage()
 * is 1, so a pull-up asks for the second page.
 */
package cn.eltelio.dbm;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** Pulled down: the first page of past winners anew; pulled up: the next page. */
final class LuckyUserRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
	private final LuckyUserListActivity activity;

	LuckyUserRefreshListener(LuckyUserListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		LuckyUserListActivity.loadPage(activity, 0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		LuckyUserListActivity.loadPage(activity, activity.adapter.getPage());
	}
}
