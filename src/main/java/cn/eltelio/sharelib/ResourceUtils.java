/*
 * Resolves layout, view and drawable ids by name at run time through getIdentifier, so this code
 * needs no R class of its own.
 */
package cn.eltelio.sharelib;

import android.content.Context;

/** The share list's resources, found by name in the app's package. */
public final class ResourceUtils {

	private ResourceUtils() {
	}

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getViewId(Context context, String name) {
		return getId(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	private static int getId(Context context, String name, String type) {
		// getIdentifier returns 0 when no resource of that name and type exists, so callers get 0
		// instead of an exception.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
