/*
 * Stores each detail answer as its raw body under its app id in the app_cache preferences, and
 * rebuilds the AppInfo from its "data" member when read. removeTask, removeApp and markViewed all
 * drop the same key, so any of them makes the next load go to the server.
 */
package cn.eltelio.zqb.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.xd.sdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import kf156.application.MyApplication;

import unnamed.AppInfo;

/**
 * The last server answer of each app's detail page, by app id, so a detail opened again shows at
 * once. An entry goes when the server lists it as stale, when the task was finished or rewarded,
 * and when the page is opened or refreshed on purpose, which then loads it anew.
 */
public class AppCache {

	private static final String NAME = "app_cache";

	private static SharedPreferences prefs() {
		return MyApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** Keeps the raw answer of the detail request for app {@code appId}. */
	public static void cacheResponse(long appId, String raw) {
		// The key is the decimal id, so app 42 is stored as "42"; every method here uses the same
		// form.
		prefs().edit().putString(String.valueOf(appId), raw).apply();
	}

	public static boolean hasCache(long appId) {
		return prefs().contains(String.valueOf(appId));
	}

	/** The app's detail from the kept answer, or null when there is none or it does not parse. */
	public static AppInfo loadCached(long appId) {
		String raw = prefs().getString(String.valueOf(appId), null);
		if (raw == null)
			return null;
		try {
			Object data = new JSONObject(raw).opt("data");
			// An answer whose data is missing or JSON null counts as no cache, the same as a body
			// that does not parse.
			return data == null || data == JSONObject.NULL ? null : JsonUtils.getJson(data.toString(), AppInfo.class);
		} catch (JSONException e) {
			return null;
		}
	}

	public static void removeCache(long appId) {
		prefs().edit().remove(String.valueOf(appId)).apply();
	}

	/** The task of the app was finished: its detail has changed. */
	public static void removeTask(long appId) {
		removeCache(appId);
	}

	/** The app was rewarded: its detail has changed. */
	public static void removeApp(long appId) {
		removeCache(appId);
	}

	/** The detail of the app is being looked at anew: it is loaded from the server, not the cache. */
	public static void markViewed(long appId) {
		removeCache(appId);
	}
}
