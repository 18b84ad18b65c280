/*
 * Binds a user's wins through bindRow. Each row shows the prize image and name, the shares bought,
 * and the reveal time taken from the prize's winner.
 */
package cn.eltelio.dbm;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import unnamed.BuyRecord;

/** A user's wins: the period, the shares they held, and when it was revealed. */
final class WinnerListAdapter extends ListDataAdapter<BuyRecord> {
	private final Activity activity;

	WinnerListAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BuyRecord record = getItem(position);
		// The time shown comes from the prize's winner record, not from the buy record itself.
		return bindRow(activity, R.layout.item_shop_row, convertView, parent, record.prize.imageUrl,
				record.prize.getName(), "参与" + record.buyCount + "人次",
				"揭晓时间：" + record.prize.winner.getTimeText());
	}
}
