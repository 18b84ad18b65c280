/*
 * Connects the grid's pull gestures to page loads on the latest results screen. Both directions
 * set the activity's loading flag before requesting. Only the pull-down also marks the grid as
 * refreshing and asks for page 0.
 */
package cn.eltelio.dbm;

import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** Pulled down: the first page anew; pulled up: the next page. */
final class ResultRefreshListener implements PullToRefreshBase.OnRefreshListener2<GridView> {
	private final ResultProductListActivity activity;

	ResultRefreshListener(ResultProductListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// loading is raised before the request is made.
		activity.loading = true;
		ResultProductListActivity.setRefreshing(activity);
		activity.loadPage(0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		activity.loading = true;
		// A pull-up does not call setRefreshing, so the next page is requested from the adapter's
		// current page count.
		activity.loadPage(activity.adapter.getPage());
	}
}
