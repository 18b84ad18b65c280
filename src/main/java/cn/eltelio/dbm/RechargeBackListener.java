/*
 * Closes the recharge records screen when its back button is pressed.
 */
package cn.eltelio.dbm;

import android.view.View;

/** The recharge records' back button. */
final class RechargeBackListener implements View.OnClickListener {
	private final RechargeListActivity activity;

	RechargeBackListener(RechargeListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
