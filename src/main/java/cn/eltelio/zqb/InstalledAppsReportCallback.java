/*
 * Handles the server's answer to the installed-apps report: it marks every app in the shared
 * AccountUtils.installedApps list as reported and saves it, then moves each app that has a
 * promotion to the front of that list, with the promotion attached.
 */
package cn.eltelio.zqb;

import android.content.Context;

import cn.eltelio.zqb.network.ObjectCallback;
import cn.eltelio.zqb.tools.AppInfoStore;
import cn.eltelio.zqb.tools.AccountUtils;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;

import unnamed.InstalledApp;
import unnamed.PromotionTask;

final class InstalledAppsReportCallback extends ObjectCallback<PromotionTask[]> {
	InstalledAppsReportCallback(MainActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	final MainActivity activity;

	@Override
	public final void onResult(Object result) {
		PromotionTask[] promotions = (PromotionTask[]) result;
		try {
			if (AccountUtils.installedApps != null)
				synchronized (AccountUtils.installedApps) {
					// Checked again inside the lock; the outer check keeps the code from
					// synchronizing on null.
					if (AccountUtils.installedApps != null) {
						for (InstalledApp installedApp : AccountUtils.installedApps) {
							installedApp.reported = true;
							AppInfoStore.getInstance().saveApp(installedApp);
						}
						if (promotions != null) {
							for (PromotionTask promotion : promotions) {
								for (InstalledApp app : AccountUtils.installedApps) {
									if (!app.packageName.equals(promotion.packageName))
										continue;
									app.promotion = promotion;
									// The list is changed while it is being iterated, so the break
									// straight after is what stops the loop from going on over it.
									AccountUtils.installedApps.remove(app);
									AccountUtils.installedApps.add(0, app);
									break;
								}
							}
						}
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onFailure(HttpFailureException e) {
	}
}
