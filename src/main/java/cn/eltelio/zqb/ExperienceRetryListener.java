/*
 * Answers a dialog about an app item. The positive button marks the prompt skipped and moves on to
 * the next download dialog. The negative button launches the item's app, and any other button does
 * nothing.
 */
package cn.eltelio.zqb;

import android.content.DialogInterface;

import cn.eltelio.zqb.tools.AccountUtils;

import unnamed.AppItem2;

final class ExperienceRetryListener implements DialogInterface.OnClickListener {
	ExperienceRetryListener(MainActivity activity, AppItem2 item) {
		this.activity = activity;
		this.item = item;
	}

	final MainActivity activity;
	private final AppItem2 item;

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		if (whichButton == DialogInterface.BUTTON_POSITIVE) {
			AccountUtils.markPromptSkipped();
			activity.showNextDownloadDialog();
		} else if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
			activity.launchApp(item);
		}
	}
}
