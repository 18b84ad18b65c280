/*
 * Routes pull-down to loadDetail and pull-up straight to loadBuyRecords. Only the detail's success
 * path empties the records first, so a pull-up keeps the rows already shown.
 */
package cn.eltelio.dbm;

import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** Pulled down: the detail again (and its records from the first page); pulled up: the next page of records. */
final class DetailPullListener implements PullToRefreshBase.OnRefreshListener2<ScrollView> {
	private final ProductDetailActivity activity;

	DetailPullListener(ProductDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		activity.loadDetail();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		ProductDetailActivity.loadBuyRecords(activity);
	}
}
