/*
 * When run, reloads page 0 of the owning share list with the refresh flag set.
 */
package cn.eltelio.sharelib.view;

class ReloadRunnable implements Runnable {
	final ReloadCallback callback;

	ReloadRunnable(ReloadCallback reloadCallback) {
		this.callback = reloadCallback;
	}

	@Override
	public void run() {
		callback.shareView.loadPage(0, true);
	}
}
