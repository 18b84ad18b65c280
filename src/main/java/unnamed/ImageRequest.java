/*
 * A request value held by BitmapCache: the URL doubles as its cache key, and results are shown
 * through view.post.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * One image wanted by BitmapCache: its URL, the view to show it in (may be null) and whether the
 * memory cache may be used.
 */
final class ImageRequest {
	final String url;
	/** 100 is the original image; BitmapCache runs only those as tasks. */
	int quality = 100;
	private final ImageView view;
	private final boolean enabled;
	/**
	 * A free slot for the caller; this class never reads it.
	 */
	private Object tag;

	ImageRequest(String url) {
		this(url, null, true);
	}

	ImageRequest(String url, ImageView view, boolean enabled) {
		this.url = url;
		this.view = view;
		this.enabled = enabled;
	}

	boolean isEnabled() {
		return enabled;
	}

	String getKey() {
		return url;
	}

	Object getTag() {
		return tag;
	}

	void setTag(Object tag) {
		this.tag = tag;
	}

	/** Shows the bitmap in the view, on the view's thread. */
	void deliver(final Bitmap bitmap, boolean isFromLocal) {
		// A request without a view just drops the bitmap.
		if (view != null) {
			// post runs the change on the view's UI thread, because delivery may happen on a
			// loader thread.
			view.post(new Runnable() {
				@Override
				public void run() {
					view.setImageBitmap(bitmap);
				}
			});
		}
	}

	void clearImage() {
		if (view != null) {
			view.post(new Runnable() {
				@Override
				public void run() {
					view.setImageDrawable(null);
				}
			});
		}
	}
}
