/*
 * Finishes the deposit screen on any click of the view it is attached to, with no other effect.
 */
package cn.eltelio.dbm;

import android.view.View;

/** The deposit's back button. */
final class DepositBackClickListener implements View.OnClickListener {
	private final DepositActivity activity;

	DepositBackClickListener(DepositActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
