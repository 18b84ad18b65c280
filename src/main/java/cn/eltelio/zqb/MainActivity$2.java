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

final class MainActivity$2 extends ResultCallback {
	MainActivity$2(MainActivity paramMainActivity, Context paramContext, AppItem2 paramAppItem) {
		super(paramContext);
		activity = paramMainActivity;
		item = paramAppItem;
	}

	final MainActivity activity;
	private final AppItem2 item;

	@Override
	public final void onSuccess(ServerMessage paramServerMessage) {
		super.onSuccess(paramServerMessage);
		AccountUtils.rewardedAppIds.add(Long.valueOf(item.id));
		View localView = activity.contentContainer.getChildAt(activity.contentContainer
				.getChildCount() - 1);
		if ((localView instanceof AppDetailView2) && ((AppDetailView2) localView).isCurrent(item.id)) {
			((AppDetailView2) localView).loadAppAndDismiss(activity.getLoadingDialog(), paramServerMessage,
					item.id, paramServerMessage.message);
		} else {
			AppCache.removeApp(item.id);
			activity.hideLoading();
			activity.showTaskDialog(paramServerMessage.message);
		}
		InstalledApp localInstalledApp = AppInfoStore.getInstance().getApp(item.packageNames[0]);
		if (!localInstalledApp.rewarded) {
			localInstalledApp.rewarded = true;
			localInstalledApp.reported = false;
			AppInfoStore.getInstance().saveApp(localInstalledApp);
		}
		ExperienceTracker.getInstance().stopTracking(item.id);
		if (AccountUtils.installedApps != null)
			synchronized (AccountUtils.installedApps) {
				for (InstalledApp localInstalledApp2 : AccountUtils.installedApps) {
					if (localInstalledApp2.packageName.equals(item.packageNames[0])) {
						localInstalledApp2.hasTask = false;
						AccountUtils.installedApps.remove(localInstalledApp2);
						AccountUtils.installedApps.add(localInstalledApp2);
						break;
					}
				}
			}
		if (activity.taskCenterView != null)
			activity.taskCenterView.loadRewards();
		if (activity.homeView != null)
			activity.homeView.removeAppById(item.id);
	}

	@Override
	public final void onError(ServerMessage paramServerMessage) {
		super.onError(paramServerMessage);
		activity.hideLoading();
		activity.showNextDownloadDialog();
	}

	@Override
	public final void onFailure(HttpFailureException paramHttpFailureException) {
		L.e(paramHttpFailureException);
		activity.hideLoading();
		UIUtils.showToast("同步金币失败，请重试");
		activity.showNextDownloadDialog();
	}
}
