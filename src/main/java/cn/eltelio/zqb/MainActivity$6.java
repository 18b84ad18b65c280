package cn.eltelio.zqb;

import android.content.DialogInterface;

final class MainActivity$6 implements DialogInterface.OnClickListener {
	final MainActivity activity;

	MainActivity$6(MainActivity paramMainActivity) {
		activity = paramMainActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		if (whichButton == -1)
			activity.showLogin(false);
		else if (whichButton == -2) {
			activity.showShareDialog();
		}
	}
}
