/*
 * Lists the buy records of the period shown on a detail page. Each row shows the buyer's avatar,
 * nickname, share count and time through the shared bindRow helper.
 */
package cn.eltelio.dbm;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import unnamed.BuyRecord;

/** The buy records of the period a detail page shows: buyer, shares and time. */
final class ProductDetailAdapter extends ListDataAdapter<BuyRecord> {
	private final Context context;

	ProductDetailAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BuyRecord record = getItem(position);
		// The buyer's avatar URL, nickname, share text and time are passed to bindRow in that
		// order.
		return bindRow(context, R.layout.item_shop_row, convertView, parent, record.user.headUrl,
				record.user.getNickname(), "参与" + record.buyCount + "人次", record.user.getTimeText());
	}
}
