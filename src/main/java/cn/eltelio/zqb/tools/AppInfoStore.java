/*
 * Keeps one JSON record per package name in the installed_apps preferences file and reads it back
 * as InstalledApp. The singleton holds no state of its own: every call goes straight to the
 * preferences, so a read sees a save at once. The aliases all route through find or save, so
 * changing those two changes every caller.
 */
package cn.eltelio.zqb.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.xd.sdk.utils.JsonUtils;

import kf156.application.MyApplication;

import unnamed.InstalledApp;

/**
 * What the app knows about the packages installed while it was watching, one entry per package
 * name, kept in preferences as JSON. find, findByPackage and getApp read an entry; save, saveApp
 * and update store one.
 */
public class AppInfoStore {

	private static final String NAME = "installed_apps";

	private static AppInfoStore instance;

	private AppInfoStore() {
	}

	private static SharedPreferences prefs() {
		return MyApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static synchronized AppInfoStore getInstance() {
		if (instance == null)
			instance = new AppInfoStore();
		return instance;
	}

	/** The entry of the package, or null when it was never stored. */
	public InstalledApp find(String packageName) {
		if (packageName == null)
			return null;
		// The package name is the preferences key; a missing key gives getString's null default,
		// which is passed to getJson.
		return JsonUtils.getJson(prefs().getString(packageName, null), InstalledApp.class);
	}

	public InstalledApp findByPackage(String packageName) {
		return find(packageName);
	}

	public InstalledApp getApp(String packageName) {
		return find(packageName);
	}

	public boolean hasPackage(String packageName) {
		// Checks only that the key exists and does not parse it; a null name is false without
		// touching the preferences.
		return packageName != null && prefs().contains(packageName);
	}

	/** Stores the entry under its package name, replacing any earlier one. */
	public void save(InstalledApp app) {
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a find right after this returns the new entry.
		prefs().edit().putString(app.packageName, JsonUtils.toJson(app)).apply();
	}

	public void saveApp(InstalledApp app) {
		save(app);
	}

	public void update(InstalledApp app) {
		save(app);
	}
}
