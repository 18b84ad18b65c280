/*
 * Finishes the Activity it was given on click, whatever screen that is; no result is set for the
 * screen beneath.
 */
package cn.eltelio.dbm;

import android.app.Activity;
import android.view.View;

/** The back button of the past winners: closes it. */
final class LuckyUserBackClickListener implements View.OnClickListener {
	private final Activity activity;

	LuckyUserBackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
