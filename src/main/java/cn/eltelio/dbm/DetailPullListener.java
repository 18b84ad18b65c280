package cn.eltelio.dbm;

import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.k;

/** Pulled down: the detail again (and its records from the first page); pulled up: the next page of records. */
final class DetailPullListener implements k<ScrollView> {
	private final ProductDetailActivity activity;

	DetailPullListener(ProductDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(PullToRefreshBase<ScrollView> refreshView) {
		activity.loadDetail();
	}

	@Override
	public void b(PullToRefreshBase<ScrollView> refreshView) {
		ProductDetailActivity.loadBuyRecords(activity);
	}
}
