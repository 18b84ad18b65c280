/*
 * Relays upload events from the uploader's thread to the avatar screen. Progress is moved to the
 * UI thread before touching the bar. Success and error texts both go to onUploadFinished, which
 * tells them apart by content.
 */
package cn.eltelio.dbm;

import android.widget.ProgressBar;

import unnamed.ImageUploader;

/** Hears the avatar upload (on its thread): the bar shows the bytes sent, the answer goes to the screen. */
final class UploadProgressListener implements ImageUploader.UploadListener {
	private final CustomActivity activity;
	private final ProgressBar progressBar;

	UploadProgressListener(CustomActivity activity, ProgressBar progressBar) {
		this.activity = activity;
		this.progressBar = progressBar;
	}

	@Override
	public void onProgress(int index, int total, final long current, final long count) {
		// onProgress is called on the upload thread, and views may only be changed on the UI
		// thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Multiplying before dividing, in long, keeps precision: 512 of 2048 bytes gives
				// 51200 / 2048 = 25 percent.
				progressBar.setProgress((int) (current * 100 / count));
			}
		});
	}

	@Override
	public void onSuccess(String response) {
		CustomActivity.onUploadFinished(activity, response);
	}

	@Override
	public void onError(String message) {
		// The error text takes the same path as a response; the result handler treats non-JSON
		// text as an error.
		CustomActivity.onUploadFinished(activity, message);
	}
}
