/*
 * Holds one boolean, whether push is bound, in the app_prefs preferences file; it reads false
 * until setPushBound(true) is called.
 */
package cn.eltelio.zqb.tools;

import android.content.Context;
import android.content.SharedPreferences;

import kf156.application.MyApplication;

/** Small app settings that must survive restarts. */
public class AppPrefs {

	private static final String NAME = "app_prefs";
	private static final String PUSH_BOUND = "push_bound";

	private static SharedPreferences prefs() {
		return MyApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** Whether the push channel has been registered with the server already. */
	public static boolean isPushBound() {
		return prefs().getBoolean(PUSH_BOUND, false);
	}

	/** Set by the push bind callback once the server has taken the channel. */
	public static void setPushBound(boolean bound) {
		// apply writes to disk later, but isPushBound sees the new value at once.
		prefs().edit().putBoolean(PUSH_BOUND, bound).apply();
	}
}
