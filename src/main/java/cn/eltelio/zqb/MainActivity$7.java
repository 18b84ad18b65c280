package cn.eltelio.zqb;

import android.content.DialogInterface;

final class MainActivity$7 implements DialogInterface.OnCancelListener {
	final MainActivity activity;

	MainActivity$7(MainActivity paramMainActivity) {
		activity = paramMainActivity;
	}

	@Override
	public final void onCancel(DialogInterface paramDialogInterface) {
		activity.showShareDialog();
	}
}
