package cn.eltelio.dbm;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.k;

/** Pulling down loads the recharge records anew (the server counts pages from 0), pulling up the next page. */
final class RechargeRefreshListener implements k<ListView> {
	private final RechargeListActivity activity;

	RechargeRefreshListener(RechargeListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(PullToRefreshBase<ListView> refreshView) {
		RechargeListActivity.loadPage(activity, 0);
	}

	@Override
	public void b(PullToRefreshBase<ListView> refreshView) {
		RechargeListActivity.loadPage(activity, activity.adapter.getPage());
	}
}
