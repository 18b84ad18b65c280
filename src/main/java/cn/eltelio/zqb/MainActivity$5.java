package cn.eltelio.zqb;

import android.content.Context;

import cn.eltelio.zqb.network.ObjectCallback;
import cn.eltelio.zqb.tools.AppInfoStore;
import cn.eltelio.zqb.tools.AccountUtils;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;

import unnamed.InstalledApp;
import unnamed.PromotionTask;

final class MainActivity$5 extends ObjectCallback<PromotionTask[]> {
	MainActivity$5(MainActivity paramMainActivity, Context paramContext) {
		super(paramContext);
		activity = paramMainActivity;
	}

	final MainActivity activity;

	@Override
	public final void onResult(Object paramObject) {
		PromotionTask[] localArrayOfPromotionTask = (PromotionTask[]) paramObject;
		try {
			if (AccountUtils.installedApps != null)
				synchronized (AccountUtils.installedApps) {
					if (AccountUtils.installedApps != null) {
						for (InstalledApp localInstalledApp2 : AccountUtils.installedApps) {
							localInstalledApp2.reported = true;
							AppInfoStore.getInstance().saveApp(localInstalledApp2);
						}
						if (localArrayOfPromotionTask != null) {
							int i = localArrayOfPromotionTask.length;
							for (int j = 0; j < i; j++) {
								PromotionTask localPromotionTask = localArrayOfPromotionTask[j];
								for (InstalledApp localInstalledApp3 : AccountUtils.installedApps) {
									if (!localInstalledApp3.packageName.equals(localPromotionTask.packageName))
										continue;
									localInstalledApp3.promotion = localPromotionTask;
									AccountUtils.installedApps.remove(localInstalledApp3);
									AccountUtils.installedApps.add(0, localInstalledApp3);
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
	public final void onFailure(HttpFailureException paramHttpFailureException) {
	}
}
