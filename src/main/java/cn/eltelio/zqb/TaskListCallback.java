/*
 * Takes the task list answer on a worker thread. It may offer a tip about unclaimed rewards, then
 * marks each installed app that has a task and moves it to the front of the shared installed-app
 * list.
 */
package cn.eltelio.zqb;

import android.content.Context;

import cn.eltelio.zqb.network.ObjectCallback;
import cn.eltelio.zqb.tools.AccountUtils;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;

import unnamed.AppItem2;
import unnamed.InstalledApp;
import unnamed.ServerMessage;

final class TaskListCallback extends ObjectCallback<AppItem2[]> {
	TaskListCallback(MainActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	final MainActivity activity;

	@Override
	public final void onResult(Object result) {
		AppItem2[] items = ((AppItem2[]) result);
		// A null or empty list changes nothing.
		if ((items == null) || (items.length <= 0))
			return;
		// The tip is considered only on a fresh start, and only when task prompts are neither
		// disabled nor already shown.
		if (!MainActivity.isRestored && !AccountUtils.isTaskPromptDisabled()
				&& !AccountUtils.hasShownTaskPrompt()) {
			// Wait on this worker thread until the activity flags that tasks are ready
			while (!activity.loadingTasks) {
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The tip is shown only when nothing is downloading or waiting and some item has a
			// pending reward above zero; it is handed to the UI thread.
			if ((!activity.hasPendingDownload) && (activity.pendingTasks.size() == 0)) {
				boolean has = false;
				for (AppItem2 item : items) {
					if (item.pendingReward > 0) {
						has = true;
						break;
					}
				}
				if (has)
					activity.runOnUiThread(new PendingRewardTipRunnable(this));
			}
		}
		if (AccountUtils.installedApps != null)
			synchronized (AccountUtils.installedApps) {
				for (AppItem2 item : items) {
					for (InstalledApp app : AccountUtils.installedApps) {
						if (!app.packageName.equals(item.packageNames[0]))
							continue;
						app.hasTask = true;
						app.taskId = item.id;
						// Removing and re-adding changes the list being iterated, so the break
						// right after ends the inner loop before it can go on.
						AccountUtils.installedApps.remove(app);
						AccountUtils.installedApps.add(0, app);
						break;
					}
				}
			}
	}

	@Override
	public final void onError(ServerMessage message) {
	}

	@Override
	public final void onFailure(HttpFailureException e) {
		e.printStackTrace();
	}
}
