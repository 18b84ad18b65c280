/*
 * Starts UserLuckyListActivity first and then finishes the notice, so pressing back from the
 * prizes skips the notice.
 */
package cn.eltelio.dbm;

import android.content.Intent;
import android.view.View;

/** The prize notice's "my prizes" button: opens the user's prizes in its place. */
final class MyPrizeListClickListener implements View.OnClickListener {
	private final PrizeActivity activity;

	MyPrizeListClickListener(PrizeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, UserLuckyListActivity.class));
		activity.finish();
	}
}
