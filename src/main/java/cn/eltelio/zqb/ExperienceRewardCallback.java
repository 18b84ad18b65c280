/*
 * Handles the server's answer to a reward claim for an app item. Success records the reward and
 * updates whichever screen is on top. It then marks the stored InstalledApp rewarded and
 * unreported, stops tracking the item, and moves the app to the end of the shared installed list
 * without a task. Last it refreshes the task center and home views. An error or a network failure
 * hides loading and goes on to the next download dialog.
 */
package cn.eltelio.zqb;

import android.content.Context;
import android.view.View;

import cn.eltelio.zqb.network.ResultCallback;
import cn.eltelio.zqb.tools.AccountUtils;
import cn.eltelio.zqb.tools.AppCache;
import cn.eltelio.zqb.tools.AppInfoStore;
import cn.eltelio.zqb.tools.ExperienceTracker;
import cn.eltelio.app.view.AppDetailView2;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import unnamed.AppItem2;
import unnamed.InstalledApp;
import unnamed.ServerMessage;

final class ExperienceRewardCallback extends ResultCallback {
	ExperienceRewardCallback(MainActivity activity, Context context, AppItem2 item) {
		super(context);
		this.activity = activity;
		this.item = item;
	}

	final MainActivity activity;
	private final AppItem2 item;

	@Override
	public final void onSuccess(ServerMessage message) {
		super.onSuccess(message);
		AccountUtils.rewardedAppIds.add(Long.valueOf(item.id));
		// The top screen is the last child of contentContainer; if the container is empty,
		// getChildAt(-1) returns null and the else branch runs.
		View current = activity.contentContainer.getChildAt(activity.contentContainer
				.getChildCount() - 1);
		// Only when that screen is this same item's detail view does it reload and dismiss the
		// loading dialog; otherwise the cached item is dropped and the message goes to the task
		// dialog.
		if ((current instanceof AppDetailView2) && ((AppDetailView2) current).isCurrent(item.id)) {
			((AppDetailView2) current).loadAppAndDismiss(activity.getLoadingDialog(), message,
					item.id, message.message);
		} else {
			AppCache.removeApp(item.id);
			activity.hideLoading();
			activity.showTaskDialog(message.message);
		}
		InstalledApp app = AppInfoStore.getInstance().getApp(item.packageNames[0]);
		// The flags change only on the first reward, so a repeated success saves nothing; clearing
		// reported lets the next report include the change.
		if (!app.rewarded) {
			app.rewarded = true;
			app.reported = false;
			AppInfoStore.getInstance().saveApp(app);
		}
		ExperienceTracker.getInstance().stopTracking(item.id);
		if (AccountUtils.installedApps != null)
			synchronized (AccountUtils.installedApps) {
				for (InstalledApp installedApp : AccountUtils.installedApps) {
					if (installedApp.packageName.equals(item.packageNames[0])) {
						installedApp.hasTask = false;
						// Removing and then adding moves the entry to the end, and the break right
						// after stops the loop before it continues over the changed list.
						AccountUtils.installedApps.remove(installedApp);
						AccountUtils.installedApps.add(installedApp);
						break;
					}
				}
			}
		// Either view is null until it has been created, so each refresh is skipped then.
		if (activity.taskCenterView != null)
			activity.taskCenterView.loadRewards();
		if (activity.homeView != null)
			activity.homeView.removeAppById(item.id);
	}

	@Override
	public final void onError(ServerMessage message) {
		super.onError(message);
		activity.hideLoading();
		activity.showNextDownloadDialog();
	}

	@Override
	public final void onFailure(HttpFailureException e) {
		L.e(e);
		activity.hideLoading();
		UIUtils.showToast("同步金币失败，请重试");
		activity.showNextDownloadDialog();
	}
}
