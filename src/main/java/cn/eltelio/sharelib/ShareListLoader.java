/*
 * Makes sure the device preferences exist, then fetches the server settings and stores them in
 * ShareSettings before passing them on; a failure is passed on unchanged.
 */
package cn.eltelio.sharelib;

import android.app.Activity;

/** Readies the share list: its device settings, then the server's settings, before the first page. */
public final class ShareListLoader {

	private ShareListLoader() {
	}

	public static void load(Activity activity, final ApiCallback<ShareSettings.Config, String> callback) {
		ShareSettings.init(activity);
		ShareApi.getConfig(new ApiCallback<ShareSettings.Config, String>() {
			@Override
			public void onSuccess(ShareSettings.Config config) {
				// Stored first, so the caller's onSuccess and anything it starts already see
				// getConfig as non-null.
				ShareSettings.setConfig(config);
				callback.onSuccess(config);
			}

			@Override
			public void onFailure(ApiException e, String error) {
				callback.onFailure(e, error);
			}
		});
	}
}
