/*
 * Builds each buy row through bindRow, then adjusts its luckText so that only another user's win
 * is clickable, with that winner as the tag for winnerListener.
 */
package cn.eltelio.dbm;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import unnamed.BuyRecord;
import unnamed.PrizeInfo;

/**
 * A user's buys: the period, the shares bought, and its state in luckText: still selling, the
 * countdown to its reveal, or its winner. Another user's win is tagged with that user and opens
 * their page through the listener.
 */
final class OrderListAdapter extends ListDataAdapter<BuyRecord> {
	private final Activity activity;
	private final String userId;
	private final View.OnClickListener winnerListener;

	OrderListAdapter(Activity activity, String userId, View.OnClickListener winnerListener) {
		this.activity = activity;
		this.userId = userId;
		this.winnerListener = winnerListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BuyRecord record = getItem(position);
		PrizeInfo prize = record.prize;
		String state;
		// A winner takes precedence over the countdown. An openTime without a winner shows
		// formatCountdown of prize.remaining, e.g. 3661000 ms as "01:01:01".
		if (prize.winner != null) {
			// The winner's id is compared with userId as text, so an id of 42 matches the string
			// "42".
			state = String.valueOf(prize.winner.id).equals(userId) ? "已中奖" : "获得者：" + prize.winner.getNickname();
		} else if (!TextUtils.isEmpty(prize.openTime)) {
			state = CountdownUtils.formatCountdown(prize.remaining);
		} else {
			state = "进行中";
		}
		View row = bindRow(activity, R.layout.item_shop_row, convertView, parent, prize.imageUrl, prize.getName(),
				"参与" + record.buyCount + "人次", state);
		TextView luckText = (TextView) row.findViewById(R.id.luckText);
		boolean other = prize.winner != null && !String.valueOf(prize.winner.id).equals(userId);
		// Tag, listener and clickable are reset on every bind, so a recycled row that once held
		// another user's win does not stay clickable.
		luckText.setTag(other ? prize.winner : null);
		luckText.setOnClickListener(other ? winnerListener : null);
		luckText.setClickable(other);
		return row;
	}
}
