/*
 * Registers one PackageReceiver for package added and removed broadcasts for as long as the
 * service lives, and unregisters it in onDestroy; it offers no binding.
 */
package cn.eltelio.zqb;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * The app's background service, started with MainActivity. While it runs, installs and removals
 * reach PackageReceiver even when MainActivity is gone, which a receiver declared only in the
 * manifest no longer gets on newer systems.
 */
public class AppService extends Service {
	private final PackageReceiver packageReceiver = new PackageReceiver();

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: data URI, so without this scheme the filter would
		// match none of them.
		filter.addDataScheme("package");
		registerReceiver(packageReceiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(packageReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
