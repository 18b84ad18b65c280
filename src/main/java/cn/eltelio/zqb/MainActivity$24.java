package cn.eltelio.zqb;

import com.xd.sdk.download.AppDownloadManager;
import com.xd.sdk.utils.UIUtils;

import unnamed.ApkDownloader;

final class MainActivity$24 implements ApkDownloader.DownloadListener {
	MainActivity$24(MainActivity paramMainActivity, ApkDownloader paramApkDownloader) {
		activity = paramMainActivity;
		downloader = paramApkDownloader;
	}

	final MainActivity activity;
	private final ApkDownloader downloader;

	private void runCallback() {
		if (downloader != null)
			downloader.dispose();
	}

	private void showErrorAndExit(final String s0) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				UIUtils.showToast(s0);
				activity.finish();
			}
		});
	}

	@Override
	public final void onError(String message) {
		runCallback();
		String s = "更新失败 " + message;
		showErrorAndExit(s);
	}

	@Override
	public final void onException(String message) {
		runCallback();
		String s = "更新失败 " + message;
		showErrorAndExit(s);
	}

	@Override
	public final void onHttpError(int responseCode, String message) {
		runCallback();
		String s = "更新失败 responseCode=" + responseCode + " " + message;
		showErrorAndExit(s);
	}

	@Override
	public final void onStopped() {
	}

	@Override
	public final void onSuccess(String message) {
		runCallback();
		AppDownloadManager.install(message);
	}
}
