/*
 * Two package-manager helpers for the share panel: a presence check for an installed app, and an
 * activity start that turns a missing handler into a toast.
 */
package cn.eltelio.sharelib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class PackageUtils {

	private PackageUtils() {
	}

	public static boolean isInstalled(Context context, String packageName) {
		try {
			// Flags 0 asks for no extra package data, since only whether the lookup succeeds
			// matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Starts the intent; when no app takes it the user is told so. */
	public static void startActivity(Activity activity, Intent intent) {
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtils.show("没有可以打开的应用");
		}
	}
}
