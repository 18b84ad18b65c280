/*
 * Converts dp values to pixels and reads the screen width, both from the context's display
 * metrics.
 */
package cn.eltelio.sharelib;

import android.content.Context;

public final class DisplayUtils {

	private DisplayUtils() {
	}

	public static int dip2px(Context context, int dip) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 1.5 gives
		// 15.5, which becomes 15.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
