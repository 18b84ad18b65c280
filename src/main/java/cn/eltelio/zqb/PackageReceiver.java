/*
 * Reacts to package added, removed and replaced broadcasts by recording the package in
 * AppInfoStore and mirroring it in AccountUtils.installedApps. The default instance ignores events
 * while MainActivity.isRunning; an instance built with forceUpdate true always handles them and,
 * for adds and removals, refreshes the matching item in MainActivity. Add and replace events also
 * re-send the package URI as a "cn.eltelio.zqb.installed" broadcast. createPackageEntry loads or
 * creates the stored entry, and updatePackageList keeps the in-memory list in step with it.
 */
package cn.eltelio.zqb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.xd.sdk.download.AppDownloadManager;
import com.xd.sdk.download.AppDownloadTaskInfo;
import com.xd.sdk.utils.L;

import unnamed.InstalledApp;

import cn.eltelio.zqb.tools.AccountUtils;
import cn.eltelio.zqb.tools.AppInfoStore;

public class PackageReceiver extends BroadcastReceiver {
	/**
	 * When true, events are handled even while MainActivity runs, and an unmatched install may be
	 * marked state 3 when auto-install is on.
	 */
	private boolean forceUpdate;

	public PackageReceiver() {
	}

	public PackageReceiver(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// 监听事件开关，主activity开启时禁用
		if (MainActivity.isRunning && !forceUpdate)
			return;
		// The data string has the form "package:com.example.app"; the text after the first colon,
		// "com.example.app", is used as the package name.
		String pkg = intent.getDataString();
		if (pkg != null) {
			int index = pkg.indexOf(':');
			if (index != -1)
				pkg = pkg.substring(index + 1);
		}
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			InstalledApp entry = createPackageEntry(context, pkg, true);
			broadcastInstalled(context, intent.getData());
			if (forceUpdate && MainActivity.instance != null)
				MainActivity.instance.refreshAppItem(entry, true);
			updatePackageList(entry, true);
		} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			InstalledApp entry = createPackageEntry(context, pkg, false);
			if (forceUpdate && MainActivity.instance != null)
				MainActivity.instance.refreshAppItem(entry, false);
			updatePackageList(entry, false);
		} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
			InstalledApp entry = createPackageEntry(context, pkg, true);
			broadcastInstalled(context, intent.getData());
			updatePackageList(entry, true);
		}
	}

	/**
	 * An add removes the first entry with the same package name and then appends, so it acts as a
	 * replace that moves the entry to the end; a removal drops only the first match. The whole
	 * update holds the list's own lock.
	 */
	private static void updatePackageList(InstalledApp entry, boolean isAdd) {
		if (AccountUtils.installedApps == null)
			return;
		synchronized (AccountUtils.installedApps) {
			if (isAdd) {
				for (InstalledApp app : AccountUtils.installedApps)
					if (app.packageName.equals(entry.packageName)) {
						AccountUtils.installedApps.remove(app);
						break;
					}
				AccountUtils.installedApps.add(entry);
			} else {
				for (InstalledApp app : AccountUtils.installedApps)
					if (app.packageName.equals(entry.packageName)) {
						AccountUtils.installedApps.remove(app);
						break;
					}
			}
			// 在日志中输出
			for (InstalledApp app : AccountUtils.installedApps)
				L.w(app.label + " : " + app);
		}
	}

	// 发送安装完成广播
	private static void broadcastInstalled(Context context, Uri data) {
		Intent intent = new Intent("cn.eltelio.zqb.installed");
		intent.setData(data);
		context.sendBroadcast(intent);
	}

	/**
	 * Reuses the stored entry for this package or builds a blank one. The label is read from
	 * PackageManager only when it is empty and the package still resolves; a lookup failure is
	 * swallowed and leaves pi null. installing is set to the opposite of isAdd.
	 */
	private InstalledApp createPackageEntry(Context context, String pkg, boolean isAdd) {
		InstalledApp entry = AppInfoStore.getInstance().find(pkg);
		boolean entered = true;
		if (entry == null) {
			entered = false;
			entry = new InstalledApp();
			entry.packageName = pkg;
			entry.installing = false;
			entry.systemApp = false;
			entry.pending = false;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (pi != null && TextUtils.isEmpty(entry.label))
			entry.label = (String) pm.getApplicationLabel(pi.applicationInfo);
		entry.installing = !isAdd;
		entry.pending = false;
		if (isAdd) {
			// 是否有下载任务与之对应
			long id = 0;
			// An installed package that matches a download task takes that task's id and state 2;
			// with no match, state becomes 3 only under forceUpdate with autoInstall, and is
			// otherwise left as it was.
			AppDownloadTaskInfo[] tasks = AppDownloadManager.getTasks();
			if (tasks != null) {
				for (AppDownloadTaskInfo task : tasks) {
					if (entry.packageName.equals(task.packageName)) {
						id = task.id;
						break;
					}
				}
			}
			// 对照任务id
			if (id > 0) {
				entry.id = id;
				entry.state = 2;
			} else {
				if (forceUpdate && AccountUtils.autoInstall)
					entry.state = 3;
			}
		}
		if (pi != null)
			entry.versionCode = pi.versionCode;
		// Entries found in the store are updated; new ones are saved.
		if (entered)
			AppInfoStore.getInstance().update(entry);
		else
			AppInfoStore.getInstance().save(entry);
		return entry;
	}
}
