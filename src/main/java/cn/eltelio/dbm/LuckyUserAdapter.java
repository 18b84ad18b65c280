/*
 * Binds each past-period record into item_shop_row through bindRow, using the winner's head
 * picture as the row image and buyCount as the shares.
 */
package cn.eltelio.dbm;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import unnamed.BuyRecord;

/** A product's past periods: winner, the shares they held, and when it was revealed. */
final class LuckyUserAdapter extends ListDataAdapter<BuyRecord> {
	private final Context context;

	LuckyUserAdapter(Context context, LuckyUserListActivity activity) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// record.prize and its winner are read without checks, so each record here must carry
		// both.
		BuyRecord record = getItem(position);
		return bindRow(context, R.layout.item_shop_row, convertView, parent, record.prize.winner.headUrl,
				record.prize.getName(), "获得者：" + record.prize.winner.getNickname() + "  参与" + record.buyCount + "人次",
				"揭晓时间：" + record.prize.winner.getTimeText());
	}
}
