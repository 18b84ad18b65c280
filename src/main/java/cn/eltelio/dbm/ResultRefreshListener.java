package cn.eltelio.dbm;

import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.k;

/** Pulled down: the first page anew; pulled up: the next page. */
final class ResultRefreshListener implements k<GridView> {
	private final ResultProductListActivity activity;

	ResultRefreshListener(ResultProductListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(PullToRefreshBase<GridView> refreshView) {
		activity.loading = true;
		ResultProductListActivity.setRefreshing(activity);
		activity.loadPage(0);
	}

	@Override
	public void b(PullToRefreshBase<GridView> refreshView) {
		activity.loading = true;
		activity.loadPage(activity.adapter.getPage());
	}
}
