package cn.eltelio.dbm;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.k;

/** Pulling down loads the prizes anew (the server counts pages from 0), pulling up the next page. */
final class LuckyRefreshListener implements k<ListView> {
	private final UserLuckyListActivity activity;

	LuckyRefreshListener(UserLuckyListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(PullToRefreshBase<ListView> refreshView) {
		UserLuckyListActivity.loadLuckyList(activity, 0);
	}

	@Override
	public void b(PullToRefreshBase<ListView> refreshView) {
		UserLuckyListActivity.loadLuckyList(activity, activity.adapter.getPage());
	}
}
