/*
 * Starts DepositActivity from the recharge records page without finishing that page.
 */
package cn.eltelio.dbm;

import android.content.Intent;
import android.view.View;

/** The recharge records' "recharge" button: opens the deposit. */
final class AddRechargeListener implements View.OnClickListener {
	private final RechargeListActivity activity;

	AddRechargeListener(RechargeListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, DepositActivity.class));
	}
}
