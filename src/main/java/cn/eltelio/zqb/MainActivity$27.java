package cn.eltelio.zqb;

import android.content.Context;

import cn.eltelio.zqb.network.ObjectCallback;
import cn.eltelio.zqb.tools.AccountUtils;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;

import unnamed.AppItem2;
import unnamed.InstalledApp;
import unnamed.ServerMessage;

final class MainActivity$27 extends ObjectCallback<AppItem2[]> {
	MainActivity$27(MainActivity paramMainActivity, Context paramContext) {
		super(paramContext);
		activity = paramMainActivity;
	}

	final MainActivity activity;

	@Override
	public final void onResult(Object paramObject) {
		AppItem2[] arrayOfAppItem2 = ((AppItem2[]) paramObject);
		if ((arrayOfAppItem2 == null) || (arrayOfAppItem2.length <= 0))
			return;
		if (!MainActivity.isRestored && !AccountUtils.isTaskPromptDisabled()
				&& !AccountUtils.hasShownTaskPrompt()) {
			// Wait on this worker thread until the activity flags that tasks are ready
			while (!activity.loadingTasks) {
				try {
					Thread.sleep(100L);
				} catch (InterruptedException localInterruptedException) {
					localInterruptedException.printStackTrace();
				}
			}
			if ((!activity.hasPendingDownload) && (activity.pendingTasks.size() == 0)) {
				boolean has = false;
				for (AppItem2 localItem : arrayOfAppItem2) {
					if (localItem.pendingReward > 0) {
						has = true;
						break;
					}
				}
				if (has)
					activity.runOnUiThread(new MainActivity$27$1(this));
			}
		}
		if (AccountUtils.installedApps != null)
			synchronized (AccountUtils.installedApps) {
				for (AppItem2 localAppItem2 : arrayOfAppItem2) {
					for (InstalledApp localInstalledApp : AccountUtils.installedApps) {
						if (!localInstalledApp.packageName.equals(localAppItem2.packageNames[0]))
							continue;
						localInstalledApp.hasTask = true;
						localInstalledApp.taskId = localAppItem2.id;
						AccountUtils.installedApps.remove(localInstalledApp);
						AccountUtils.installedApps.add(0, localInstalledApp);
						break;
					}
				}
			}
	}

	@Override
	public final void onError(ServerMessage paramServerMessage) {
	}

	@Override
	public final void onFailure(HttpFailureException paramHttpFailureException) {
		paramHttpFailureException.printStackTrace();
	}
}
