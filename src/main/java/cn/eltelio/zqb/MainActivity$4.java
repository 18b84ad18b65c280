package cn.eltelio.zqb;

import android.content.DialogInterface;

import cn.eltelio.zqb.tools.AccountUtils;

import unnamed.AppItem2;

final class MainActivity$4 implements DialogInterface.OnClickListener {
	MainActivity$4(MainActivity paramMainActivity, AppItem2 paramAppItem) {
		activity = paramMainActivity;
		item = paramAppItem;
	}

	final MainActivity activity;
	private final AppItem2 item;

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		if (whichButton == -1) {
			AccountUtils.markPromptSkipped();
			activity.showNextDownloadDialog();
		} else if (whichButton == -2) {
			activity.launchApp(item);
		}
	}
}
