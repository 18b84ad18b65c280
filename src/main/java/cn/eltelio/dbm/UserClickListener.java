/*
 * Opens a user's page when a view whose tag is a PrizeRecord is clicked.
 */
package cn.eltelio.dbm;

import android.view.View;

import unnamed.PrizeRecord;

/** A view tagged with a user opens that user's page. */
final class UserClickListener implements View.OnClickListener {
	private final UserShowListActivity activity;

	UserClickListener(UserShowListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// A view with any other tag, or none, does nothing when clicked.
		if (v.getTag() instanceof PrizeRecord) {
			UserShowListActivity.openUserCenter(activity, (PrizeRecord) v.getTag());
		}
	}
}
