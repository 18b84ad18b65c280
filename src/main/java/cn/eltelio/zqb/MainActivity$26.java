package cn.eltelio.zqb;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.proxy.ProxyManager;

import cn.eltelio.zqb.tools.AccountUtils;
import cn.eltelio.zqb.tools.TaskHelper;

import com.bb.dd.BeiduoPlatform;
import com.xd.sdk.R;
import com.xd.sdk.images.ImageManager;

import unnamed.AdPlatform;
import unnamed.ShareUtils;

final class MainActivity$26 extends Thread {
	MainActivity$26(MainActivity paramMainActivity) {
		activity = paramMainActivity;
	}

	final MainActivity activity;

	@Override
	public final void run() {
		if (activity.taskHelper == null) {
			activity.taskHelper = new TaskHelper(activity);
		}
		MainActivity activity = this.activity;
		AdPlatform.getInstance(activity).init();
		ProxyManager.getInstance(activity).initialize("YOUR_APP_ID",
				"YOUR_APP_SECRET");
		AdPlatform.getInstance(activity).startAppGuide();
		BeiduoPlatform.setAppId(activity, "YOUR_BEIDUO_APP_ID", "YOUR_BEIDUO_APP_KEY");
		this.activity.loadTaskSettings();
		if (AccountUtils.shouldCreateShortcut()) {
			Context localContext = this.activity;
			String appName = this.activity.getString(R.string.app_name);
			Intent localIntent1 = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			localIntent1.putExtra("duplicate", false);
			localIntent1.putExtra("android.intent.extra.shortcut.NAME", appName);
			localIntent1.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
					Intent.ShortcutIconResource.fromContext(localContext, 2130837722));
			Intent localIntent2 = new Intent("android.intent.action.MAIN");
			localIntent2.addCategory("android.intent.category.LAUNCHER");
			localIntent2.setComponent(new ComponentName(localContext.getPackageName(),
					SplashActivity.class.getName()));
			localIntent1.putExtra("android.intent.extra.shortcut.INTENT", localIntent2);
			localContext.sendBroadcast(localIntent1);
		}
		this.activity.refreshConfig();
		this.activity.reportInstalledApps();
		ImageManager.getInstance().loadImage(ShareUtils.defaultImageUrl);
	}
}
