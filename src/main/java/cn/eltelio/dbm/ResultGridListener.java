/*
 * Opens the detail screen for a result tapped in the grid, naming both the product and the period.
 */
package cn.eltelio.dbm;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import unnamed.LotteryItem;

/** A result opens its product in that period. */
final class ResultGridListener implements AdapterView.OnItemClickListener {
	private final ResultProductListActivity activity;

	ResultGridListener(ResultProductListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LotteryItem item = (LotteryItem) parent.getItemAtPosition(position);
		Intent intent = new Intent(activity, ProductDetailActivity.class);
		// Both the product id and the period number are passed, so the detail screen opens that
		// exact period; the keys "id" and "numberPeriods" must match what the detail screen reads.
		intent.putExtra("id", item.id);
		intent.putExtra("numberPeriods", item.numberPeriods);
		activity.startActivity(intent);
	}
}
