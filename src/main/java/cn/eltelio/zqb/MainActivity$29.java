package cn.eltelio.zqb;

import android.content.Context;

import cn.eltelio.zqb.network.ObjectCallback;
import cn.eltelio.zqb.tools.AccountUtils;
import cn.eltelio.zqb.tools.AppInfoStore;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;

import unnamed.InstalledApp;
import unnamed.PromotionTask;

final class MainActivity$29 extends ObjectCallback<PromotionTask[]> {
	MainActivity$29(MainActivity paramMainActivity, Context paramContext) {
		super(paramContext);
		activity = paramMainActivity;
	}

	final MainActivity activity;

	@Override
	public final void onResult(Object paramObject1) {
		if (AccountUtils.installedApps != null)
			synchronized (AccountUtils.installedApps) {
				for (InstalledApp localInstalledApp : AccountUtils.installedApps) {
					localInstalledApp.reported = true;
					AppInfoStore.getInstance().saveApp(localInstalledApp);
				}
			}
	}

	@Override
	public final void onFailure(HttpFailureException paramHttpFailureException) {
	}
}
