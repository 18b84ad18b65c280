/*
 * Appends a returned page of buy records to the detail screen's listAdapter. addData counts the
 * page only when it holds rows, so an empty page just refreshes the list.
 */
package cn.eltelio.dbm;

import android.content.Context;

import cn.eltelio.zqb.network.ObjectCallback;

import unnamed.BuyRecord;

/** The next page of a detail page's buy records, added below the others. */
final class BuyRecordsCallback extends ObjectCallback<BuyRecord[]> {
	private final ProductDetailActivity activity;

	BuyRecordsCallback(Context context, ProductDetailActivity activity) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onSuccess(BuyRecord[] records) {
		activity.listAdapter.addData(records);
	}
}
