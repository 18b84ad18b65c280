/*
 * Handles the buttons of the "payment done" dialog for either a deposit screen or a checkout
 * screen. Each constructor fills one screen field and leaves the other null, and onClick branches
 * on which one is set.
 */
package cn.eltelio.dbm;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * The "payment done" dialog. Deposit: "continue" stays, "records" opens the recharge records.
 * Checkout: "shop home" closes the checkout, "buy records" opens the user's buy records.
 */
final class PayDoneDialogListener implements DialogInterface.OnClickListener {
	private final DepositActivity deposit;
	private final ProductBuyListActivity checkout;

	PayDoneDialogListener(DepositActivity activity) {
		this.deposit = activity;
		this.checkout = null;
	}

	PayDoneDialogListener(ProductBuyListActivity activity) {
		this.deposit = null;
		this.checkout = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// A null deposit means the listener was built for a checkout.
		if (deposit != null) {
			// Any other button on a deposit only closes the dialog, so the user stays to recharge
			// again.
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				deposit.startActivity(new Intent(deposit, RechargeListActivity.class));
				deposit.finish();
			}
		} else {
			if (which == DialogInterface.BUTTON_NEGATIVE)
				checkout.startActivity(new Intent(checkout, UserBuyListActivity.class));
			// The checkout closes whichever button was pressed, after opening the buy records if
			// asked.
			checkout.finish();
		}
	}
}
