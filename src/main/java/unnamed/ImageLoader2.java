/*
 * Thin static wrappers that answer cache questions about a request's URL through ImageManager.
 */
package unnamed;

import android.graphics.Bitmap;

import com.xd.sdk.images.ImageManager;

/**
 * BitmapCache's access to the file cache and the network, through ImageManager. The loading
 * methods block, so they run off the main thread.
 */
final class ImageLoader2 {

	static boolean isCached(ImageRequest req) {
		return ImageManager.getInstance().isLoaded(req.url);
	}

	/** Makes sure the image is in the file cache; returns whether it is. */
	static boolean ensureCached(ImageRequest req) {
		return ImageManager.getInstance().cacheImage(req.url);
	}

	static Bitmap loadBitmap(ImageRequest req) {
		// Returns null when the image could not be put in the file cache, so a failed download
		// hands a null bitmap to the callback.
		return ensureCached(req) ? ImageManager.getInstance().getImage(req.url) : null;
	}
}
