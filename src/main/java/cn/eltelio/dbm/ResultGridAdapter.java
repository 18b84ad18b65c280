/*
 * Shows one cell per period in the latest results grid. Each cell has the period number and name,
 * and a status line that is a countdown, the winner's nickname, or a "being revealed" text.
 */
package cn.eltelio.dbm;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import unnamed.LotteryItem;

/** The latest results: each period with its countdown, or its winner once revealed. */
final class ResultGridAdapter extends ListDataAdapter<LotteryItem> {

	private final Context context;

	ResultGridAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LotteryItem item = getItem(position);
		String luck;
		// The countdown comes first: a period with time left shows it even if a winner is already
		// set. At zero time, a winner is named if present; otherwise the reveal is shown as in
		// progress.
		if (item.remainingMillis > 0) {
			luck = "揭晓倒计时 " + CountdownUtils.formatCountdown(item.remainingMillis);
		} else if (item.winner != null) {
			luck = "获得者：" + item.winner.getNickname();
		} else {
			luck = "正在揭晓";
		}
		return bindRow(context, R.layout.item_result_grid, convertView, parent, item.imageUrl,
				"[第" + item.numberPeriods + "期]" + item.name, null, luck);
	}
}
