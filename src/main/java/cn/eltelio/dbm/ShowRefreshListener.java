/*
 * Connects the show list's pull gestures to loads. A pull-down asks for page 0 afresh; a pull-up
 * asks for the page after those the adapter holds.
 */
package cn.eltelio.dbm;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** Pulled down: the first page of shows anew; pulled up: the next page. */
final class ShowRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
	private final UserShowListActivity activity;

	ShowRefreshListener(UserShowListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		UserShowListActivity.loadShowList(activity, 0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		UserShowListActivity.loadShowList(activity, activity.adapter.getPage());
	}
}
