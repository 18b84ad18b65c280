/*
 * Forwards every toast text unchanged to the SDK's UIUtils.showToast.
 */
package cn.eltelio.sharelib;

import com.xd.sdk.utils.UIUtils;

/** Short toasts from the share list. */
public final class ToastUtils {

	private ToastUtils() {
	}

	public static void show(String text) {
		UIUtils.showToast(text);
	}
}
