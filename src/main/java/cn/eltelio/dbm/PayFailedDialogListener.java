/*
 * Dismisses the failure dialog whichever button is pressed; the constructors keep nothing, so the
 * paying screen stays open for another try.
 */
package cn.eltelio.dbm;

import android.content.DialogInterface;

/** The "payment failed" dialog's button: the screen stays for another try. */
final class PayFailedDialogListener implements DialogInterface.OnClickListener {

	PayFailedDialogListener(DepositActivity activity) {
	}

	PayFailedDialogListener(ProductBuyListActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
