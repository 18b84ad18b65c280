/*
 * A background thread that decodes the avatar file at the activity's savedPath into an ImageItem
 * and passes it to the uploader. The uploader's listener reports the outcome.
 */
package cn.eltelio.dbm;

import android.graphics.BitmapFactory;
import android.widget.ProgressBar;

import unnamed.ImageItem;
import unnamed.ImageUploader;

/** Uploads the avatar saved at the screen's savedPath; the uploader's listener hears the answer. */
final class UploadThread extends Thread {
	private final CustomActivity activity;
	private final ImageUploader uploader;

	UploadThread(CustomActivity activity, ImageUploader uploader, ProgressBar progressBar) {
		this.activity = activity;
		this.uploader = uploader;
	}

	@Override
	public void run() {
		ImageItem item = new ImageItem();
		// The file is decoded on this thread, so the UI thread is not blocked by reading it.
		item.bitmap = BitmapFactory.decodeFile(activity.savedPath);
		uploader.upload(item);
	}
}
