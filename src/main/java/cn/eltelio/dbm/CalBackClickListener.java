/*
 * Finishes whatever Activity it was built with when its view is clicked. It holds no other state.
 */
package cn.eltelio.dbm;

import android.app.Activity;
import android.view.View;

/** The back button of the calculation: closes it. */
final class CalBackClickListener implements View.OnClickListener {
	private final Activity activity;

	CalBackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
