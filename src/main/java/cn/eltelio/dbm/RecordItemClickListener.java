/*
 * Opens the buyer's user page when a buy-record row is tapped, reading the row's BuyRecord from
 * the list's adapter.
 */
package cn.eltelio.dbm;

import android.view.View;
import android.widget.AdapterView;

import unnamed.BuyRecord;

/** A buy record opens its buyer's page. */
final class RecordItemClickListener implements AdapterView.OnItemClickListener {
	private final ProductDetailActivity activity;

	RecordItemClickListener(ProductDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's item at the position is cast to BuyRecord, so the list must be backed by
		// buy records.
		BuyRecord record = (BuyRecord) parent.getItemAtPosition(position);
		ProductDetailActivity.openUserCenter(activity, record.user);
	}
}
