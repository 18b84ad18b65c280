/*
 * Set on the reload_tasks button after each non-null page load; a click sends
 * ApiClient.closeEventTasks, whose reply ReloadCallback handles.
 */
package cn.eltelio.app.view;

import android.view.View;

import cn.eltelio.zqb.network.ApiClient;

final class ReloadClickListener implements View.OnClickListener {
	ReloadClickListener(PageLoadCallback pageLoadCallback) {
		this.pageLoadCallback = pageLoadCallback;
	}
	
	final PageLoadCallback pageLoadCallback;

	@Override
	public void onClick(View v) {
		ApiClient.closeEventTasks(new ReloadCallback(this, pageLoadCallback.taskRewardView.activity));
	}
}
