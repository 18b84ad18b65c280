/*
 * Starts UserCenterActivity for the clicked record, passing the winner's toString() under the user
 * extra.
 */
package cn.eltelio.dbm;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import unnamed.BuyRecord;

/** A past period opens its winner's page. */
final class LuckyUserItemListener implements AdapterView.OnItemClickListener {
	private final LuckyUserListActivity activity;

	LuckyUserItemListener(LuckyUserListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Uses the AdapterView's getItemAtPosition rather than the adapter, so the position
		// accounts for any header the list adds.
		BuyRecord record = (BuyRecord) parent.getItemAtPosition(position);
		Intent intent = new Intent(activity, UserCenterActivity.class);
		intent.putExtra("user", record.prize.winner.toString());
		activity.startActivity(intent);
	}
}
