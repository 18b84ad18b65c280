package cn.eltelio.sharelib.view;

class ReloadRunnable implements Runnable {
	final ReloadCallback task;

	ReloadRunnable(ReloadCallback reloadCallback) {
		this.task = reloadCallback;


	}
	@Override
	public void run() {
		task.shareView.loadPage(0, true);
	}
}
