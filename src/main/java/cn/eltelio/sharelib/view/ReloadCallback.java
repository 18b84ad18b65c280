/*
 * Handles ShareListLoader's settings fetch for ShareListView. Success sets loaded and queues a
 * ReloadRunnable on the view. Failure ends the pull indicator, shows the error and swaps the list
 * for the retry button.
 */
package cn.eltelio.sharelib.view;

import android.view.View;

import cn.eltelio.sharelib.ApiCallback;
import cn.eltelio.sharelib.ApiException;
import cn.eltelio.sharelib.ShareSettings;
import cn.eltelio.sharelib.ToastUtils;

/** The share list's settings came (the first page is loaded next) or did not (the retry button shows). */
class ReloadCallback extends ApiCallback<ShareSettings.Config, String> {
	final ShareListView shareView;

	ReloadCallback(ShareListView shareView) {
		this.shareView = shareView;
	}

	@Override
	public void onSuccess(ShareSettings.Config config) {
		shareView.loaded = true;
		shareView.post(new ReloadRunnable(this));
	}

	@Override
	public void onFailure(ApiException e, String error) {
		shareView.listView.onRefreshComplete();
		ToastUtils.show(error);
		shareView.listView.setVisibility(View.INVISIBLE);
		shareView.refreshButton.setVisibility(View.VISIBLE);
	}
}
