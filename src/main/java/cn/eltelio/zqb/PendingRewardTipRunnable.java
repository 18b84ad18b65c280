/*
 * Shows the tip dialog of the owning callback's activity; it is posted to the UI thread.
 */
package cn.eltelio.zqb;

final class PendingRewardTipRunnable implements Runnable {
	PendingRewardTipRunnable(TaskListCallback parent) {
		this.parent = parent;
	}

	final TaskListCallback parent;

	@Override
	public final void run() {
		parent.activity.showTipDialog();
	}
}
