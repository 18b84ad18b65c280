/*
 * Closes the product's shows screen when its back button is pressed.
 */
package cn.eltelio.dbm;

import android.app.Activity;
import android.view.View;

/** The back button of a product's shows: closes it. */
final class ShowBackClickListener implements View.OnClickListener {
	private final Activity activity;

	ShowBackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
