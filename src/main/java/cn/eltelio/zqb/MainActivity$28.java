package cn.eltelio.zqb;

import android.content.DialogInterface;

final class MainActivity$28 implements DialogInterface.OnClickListener {
	MainActivity$28(MainActivity paramMainActivity) {
		activity = paramMainActivity;
	}

	final MainActivity activity;

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		if (whichButton == -1)
			return;
		else if (whichButton == -2) {
			activity.showTaskCenter();
		}
	}
}
