package cn.eltelio.dbm;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.k;

/** Pulled down: the first page of past winners anew; pulled up: the next page. */
final class LuckyUserRefreshListener implements k<ListView> {
	private final LuckyUserListActivity activity;

	LuckyUserRefreshListener(LuckyUserListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(PullToRefreshBase<ListView> refreshView) {
		LuckyUserListActivity.loadPage(activity, 0);
	}

	@Override
	public void b(PullToRefreshBase<ListView> refreshView) {
		LuckyUserListActivity.loadPage(activity, activity.adapter.getPage());
	}
}
