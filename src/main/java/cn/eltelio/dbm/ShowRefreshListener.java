package cn.eltelio.dbm;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.k;

/** Pulled down: the first page of shows anew; pulled up: the next page. */
final class ShowRefreshListener implements k<ListView> {
	private final UserShowListActivity activity;

	ShowRefreshListener(UserShowListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(PullToRefreshBase<ListView> refreshView) {
		UserShowListActivity.loadShowList(activity, 0);
	}

	@Override
	public void b(PullToRefreshBase<ListView> refreshView) {
		UserShowListActivity.loadShowList(activity, activity.adapter.getPage());
	}
}
