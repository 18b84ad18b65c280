/*
 * Handles the register prompt's buttons: positive opens login through showLogin(false), negative
 * shows the share dialog, and any other button does nothing.
 */
package cn.eltelio.zqb;

import android.content.DialogInterface;

final class RegisterAlertListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	RegisterAlertListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		if (whichButton == DialogInterface.BUTTON_POSITIVE)
			activity.showLogin(false);
		else if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
			activity.showShareDialog();
		}
	}
}
