/*
 * Sends debug lines to the SDK's L logger under one fixed tag.
 */
package cn.eltelio.sharelib;

import com.xd.sdk.utils.L;

/** The share list's log. */
public final class Logger {
	private static final String TAG = "sharelib";

	private Logger() {
	}

	public static void debug(String msg) {
		L.d(TAG, msg);
	}
}
