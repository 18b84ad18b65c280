/*
 * Finishes UserLuckyListActivity when its back button is tapped.
 */
package cn.eltelio.dbm;

import android.view.View;

/** The prizes list's back button. */
final class BackClickListener implements View.OnClickListener {
	private final UserLuckyListActivity activity;

	BackClickListener(UserLuckyListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
