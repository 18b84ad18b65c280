/*
 * When the register prompt is dismissed without pressing a button, the activity shows its share
 * dialog instead.
 */
package cn.eltelio.zqb;

import android.content.DialogInterface;

final class RegisterAlertCancelListener implements DialogInterface.OnCancelListener {
	final MainActivity activity;

	RegisterAlertCancelListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showShareDialog();
	}
}
