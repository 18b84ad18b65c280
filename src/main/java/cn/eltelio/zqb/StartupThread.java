/*
 * Runs MainActivity's start-up work off the UI thread: it creates the TaskHelper if needed, sets
 * up the ad and proxy platforms, loads task settings, places a launcher shortcut when AccountUtils
 * asks for one, and then refreshes the config, reports the installed apps and preloads the default
 * share image.
 */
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

final class StartupThread extends Thread {
	StartupThread(MainActivity activity) {
		this.activity = activity;
	}

	final MainActivity activity;

	@Override
	public final void run() {
		// An existing helper is kept, so a second run leaves it in place.
		if (activity.taskHelper == null) {
			activity.taskHelper = new TaskHelper(activity);
		}
		AdPlatform.getInstance(activity).init();
		ProxyManager.getInstance(activity).initialize("YOUR_APP_ID",
				"YOUR_APP_SECRET");
		AdPlatform.getInstance(activity).startAppGuide();
		BeiduoPlatform.setAppId(activity, "YOUR_BEIDUO_APP_ID", "YOUR_BEIDUO_APP_KEY");
		this.activity.loadTaskSettings();
		if (AccountUtils.shouldCreateShortcut()) {
			Context context = this.activity;
			String appName = this.activity.getString(R.string.app_name);
			Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			// Setting duplicate to false asks the launcher not to add a second icon when one
			// already exists.
			shortcutIntent.putExtra("duplicate", false);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(context, 2130837722));
			Intent launchIntent = new Intent(Intent.ACTION_MAIN);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// The shortcut opens SplashActivity as a launcher entry, so it starts the app the same
			// way the home icon does.
			launchIntent.setComponent(new ComponentName(context.getPackageName(),
					SplashActivity.class.getName()));
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
			context.sendBroadcast(shortcutIntent);
		}
		this.activity.refreshConfig();
		this.activity.reportInstalledApps();
		ImageManager.getInstance().loadImage(ShareUtils.defaultImageUrl);
	}
}
