/*
 * Cancels the running avatar upload when its progress dialog is cancelled.
 */
package cn.eltelio.dbm;

import android.content.DialogInterface;

import unnamed.ImageUploader;

/** The avatar upload dialog was cancelled: the upload stops. */
final class UploadCancelListener implements DialogInterface.OnCancelListener {
	private final ImageUploader uploader;

	UploadCancelListener(CustomActivity activity, ImageUploader uploader) {
		this.uploader = uploader;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the dialog stops the uploader.
		uploader.cancel();
	}
}
