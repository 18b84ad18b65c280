/*
 * Fills the detail screen's title, remaining-share text and slides from a loaded Product, then
 * empties the buy records and requests them again. Loading state, progress dialog and pull refresh
 * all end in onFinish.
 */
package cn.eltelio.dbm;

import android.content.Context;
import android.widget.TextView;

import cn.eltelio.zqb.network.ObjectCallback;
import cn.eltelio.zqb.timer.IntervalTimerCenter;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.Product;

/**
 * A product's detail: shows its pictures, period and shares, starts its countdown, opens its
 * detail text and calculation rows, and asks for its buy records from the first page again.
 */
final class DetailLoadCallback extends ObjectCallback<Product> {
	private final ProductDetailActivity activity;

	DetailLoadCallback(Context context, ProductDetailActivity activity) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onSuccess(Product product) {
		// Stored on the activity before the views are filled, so the activity's own code can read
		// this product afterwards.
		activity.product = product;
		((TextView) activity.findViewById(R.id.detail_title_tv))
				.setText("[第" + product.numberPeriods + "期]" + product.name);
		((TextView) activity.findViewById(R.id.detail_remain_tv))
				.setText("总需" + product.totalCount + "人次，剩余" + product.remainCount + "人次");
		// images holds comma-separated URLs, so "a.jpg,b.jpg" gives two slides.
		activity.slideView.setImageUrls(new ArrayList<String>(Arrays.asList(product.images.split(","))));
		// Registration happens on every successful load, not just the first one.
		IntervalTimerCenter.getInstance().register(activity);
		activity.findViewById(R.id.detail_img).setOnClickListener(activity);
		activity.findViewById(R.id.publish_ll_id).setOnClickListener(activity);
		// setData(null) empties the records and resets the page count to 0 before loadBuyRecords
		// runs. That way the request starts from the first page instead of appending to the old
		// rows.
		activity.listAdapter.setData(null);
		ProductDetailActivity.loadBuyRecords(activity);
	}

	@Override
	public void onFinish() {
		// Ended here rather than in onSuccess, so resetting these does not wait on a product
		// arriving.
		ProductDetailActivity.resetLoading(activity);
		activity.dismissProgressDialog();
		activity.scrollView.onRefreshComplete();
	}
}
