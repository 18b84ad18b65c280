/*
 * Handles the answer to a report of installed apps. Any result marks every app in
 * AccountUtils.installedApps as reported and saves each one through AppInfoStore. A failure does
 * nothing, so reported stays unchanged.
 */
package cn.eltelio.zqb;

import android.content.Context;

import cn.eltelio.zqb.network.ObjectCallback;
import cn.eltelio.zqb.tools.AccountUtils;
import cn.eltelio.zqb.tools.AppInfoStore;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;

import unnamed.InstalledApp;
import unnamed.PromotionTask;

final class AppsReportedCallback extends ObjectCallback<PromotionTask[]> {
	AppsReportedCallback(MainActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	final MainActivity activity;

	@Override
	public final void onResult(Object result) {
		if (AccountUtils.installedApps != null)
			synchronized (AccountUtils.installedApps) {
				for (InstalledApp app : AccountUtils.installedApps) {
					app.reported = true;
					AppInfoStore.getInstance().saveApp(app);
				}
			}
	}

	@Override
	public final void onFailure(HttpFailureException e) {
	}
}
