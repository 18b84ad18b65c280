/*
 * Reads qqAppId from the stored server settings, giving null until ShareListLoader has stored
 * them.
 */
package cn.eltelio.sharelib;

/** The share SDK's account settings. */
public final class ShareManager {

	private ShareManager() {
	}

	/** The QQ app id from the server's settings, or null. */
	public static String getQQAppId() {
		return ShareSettings.getConfig() != null ? ShareSettings.getConfig().qqAppId : null;
	}
}
