/*
 * Follows the download of an app update. On success it frees the downloader and installs the file
 * at the given path; on any error it frees the downloader, shows the reason in a toast and closes
 * the activity. A stop does nothing.
 */
package cn.eltelio.zqb;

import com.xd.sdk.download.AppDownloadManager;
import com.xd.sdk.utils.UIUtils;

import unnamed.ApkDownloader;

final class UpdateDownloadListener implements ApkDownloader.DownloadListener {
	UpdateDownloadListener(MainActivity activity, ApkDownloader downloader) {
		this.activity = activity;
		this.downloader = downloader;
	}

	final MainActivity activity;
	private final ApkDownloader downloader;

	private void release() {
		if (downloader != null)
			downloader.dispose();
	}

	private void showErrorAndExit(final String text) {
		// Posted with runOnUiThread, so the toast and finish run on the UI thread whichever thread
		// calls this.
		activity.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				UIUtils.showToast(text);
				activity.finish();
			}
		});
	}

	@Override
	public final void onError(String message) {
		release();
		showErrorAndExit("更新失败 " + message);
	}

	@Override
	public final void onException(String message) {
		release();
		showErrorAndExit("更新失败 " + message);
	}

	@Override
	public final void onHttpError(int responseCode, String message) {
		release();
		showErrorAndExit("更新失败 responseCode=" + responseCode + " " + message);
	}

	@Override
	public final void onStopped() {
	}

	@Override
	public final void onSuccess(String path) {
		release();
		AppDownloadManager.install(path);
	}
}
