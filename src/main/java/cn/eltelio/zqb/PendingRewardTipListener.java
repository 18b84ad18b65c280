/*
 * Handles the buttons of the pending-reward tip dialog: the positive button just lets the dialog
 * close, the negative one opens the task center, and any other button does nothing.
 */
package cn.eltelio.zqb;

import android.content.DialogInterface;

final class PendingRewardTipListener implements DialogInterface.OnClickListener {
	PendingRewardTipListener(MainActivity activity) {
		this.activity = activity;
	}

	final MainActivity activity;

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		if (whichButton == DialogInterface.BUTTON_POSITIVE)
			return;
		else if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
			activity.showTaskCenter();
		}
	}
}
