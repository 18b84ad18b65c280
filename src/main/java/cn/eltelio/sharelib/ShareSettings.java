/*
 * Holds two pieces of process-wide static state that every screen shares. One is the server
 * Config, set only after a successful fetch. The other is a Preferences wrapper over a private
 * SharedPreferences file, created once by init.
 */
package cn.eltelio.sharelib;

import android.content.Context;
import android.content.SharedPreferences;

/** The share list's settings from the server, and what it remembers on the device. */
public final class ShareSettings {
	/** Set up by ShareListLoader before the list shows. */
	public static Preferences preferences;
	private static Config config;

	private ShareSettings() {
	}

	/** The server's settings, or null before ShareListLoader got them. */
	public static Config getConfig() {
		return config;
	}

	static void setConfig(Config c) {
		config = c;
	}

	static void init(Context context) {
		// Only the first call creates the wrapper, and later calls reuse it; the application
		// context is used so that no activity is held.
		if (preferences == null) {
			preferences = new Preferences(context.getApplicationContext().getSharedPreferences("bj_share",
					Context.MODE_PRIVATE));
		}
	}

	/** The server's settings of the share list. */
	public static class Config {
		/** The rules button's icon; none: the built-in one. */
		public String iconUrl;
		public String ruleTitle;
		public String ruleUrl;
		/** Told before a page is shared through a browser. */
		public String browserAlertData;
		/** The QQ app id that lets QZone be shared through QQ. */
		public String qqAppId;
	}

	public static class Preferences {
		private final SharedPreferences prefs;

		Preferences(SharedPreferences prefs) {
			this.prefs = prefs;
		}

		public boolean getBoolean(String key, boolean defValue) {
			return prefs.getBoolean(key, defValue);
		}

		public void putBoolean(String key, boolean value) {
			// apply writes to disk in the background, but getBoolean sees the new value at once.
			prefs.edit().putBoolean(key, value).apply();
		}
	}
}
