/*
 * A Runnable for one image request; it reports to BitmapCache's callback unless it was cancelled
 * in the meantime.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * Loads one request's image on BitmapCache's executor and hands it to the callback unless cancelled.
 */
final class ImageLoadTask2 implements Runnable {
	private final ImageRequest request;
	private final BitmapCache.ResultCallback callback;
	private volatile boolean cancelled;

	ImageLoadTask2(ImageRequest request, BitmapCache.ResultCallback callback) {
		this.request = request;
		this.callback = callback;
	}

	ImageRequest getRequest() {
		return request;
	}

	void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		if (cancelled) {
			return;
		}
		Bitmap bitmap = ImageLoader2.loadBitmap(request);
		// Checked again after the blocking load, because cancel may come from another thread while
		// the load runs; volatile makes that change visible here.
		if (!cancelled) {
			callback.onLoaded(bitmap, request);
		}
	}
}
