/*
 * Finishes the calculation screen it was given on any click, which returns the user to the screen
 * beneath it.
 */
package cn.eltelio.dbm;

import android.view.View;

/** "Next" on the calculation: done with it, back to the product. */
final class CalNextClickListener implements View.OnClickListener {
	private final CalActivity activity;

	CalNextClickListener(CalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
