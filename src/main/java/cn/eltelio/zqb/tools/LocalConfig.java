/*
 * Stores the whole object as one JSON string under the key config in the LocalConfig preferences
 * file. load parses that string into a new instance, and save writes toString's JSON back,
 * replacing everything stored before.
 */
package cn.eltelio.zqb.tools;

import android.content.Context;

import com.xd.sdk.utils.JsonUtils;

import kf156.application.MyApplication;

import unnamed.JsonField;

/**
 * What the app keeps on the device between runs: the config hosts, the device ids and the
 * signed-in user's key. Saved as its JSON in the app's preferences.
 */
public class LocalConfig {
	private static final String PREFS = "LocalConfig";
	private static final String KEY = "config";

	@JsonField(value = "uid")
	public String userId;
	@JsonField(value = "uk")
	public String userKey;
	@JsonField(value = "dk")
	public String deviceKey;
	/** 配置地址，按顺序尝试 */
	@JsonField(value = "hs")
	public String[] hosts;
	@JsonField(value = "imei")
	public String imei;
	@JsonField(value = "imsi")
	public String imsi;
	@JsonField(value = "mac")
	public String mac;

	/**
	 * The saved config, or null when none was saved yet.
	 */
	public static LocalConfig load(Context context) {
		String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
		return JsonUtils.getJson(json, LocalConfig.class);
	}

	public static void save(Context context, LocalConfig config) {
		// commit writes to disk before it returns, unlike apply, so the config is stored once save
		// returns; the write runs on the calling thread.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(KEY, config.toString()).commit();
	}

	public void save() {
		// Uses the application context, so the config can be saved without an activity at hand.
		save(MyApplication.getContext(), this);
	}

	@Override
	public String toString() {
		return JsonUtils.toJson(this);
	}
}
