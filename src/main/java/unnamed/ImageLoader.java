/*
 * A fluent builder for showing one image: the load calls pick the source, and into() carries it
 * out, trying a resource first, then a file, then a URL. Each into() records the builder as the
 * view's wanted request. Any later request for the same view, whatever its source, therefore makes
 * a URL load that is still running drop its result.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.xd.sdk.images.ImageLoadTask;
import com.xd.sdk.images.ImageManager;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows a picture in an ImageView: {@code ImageLoader.with(ctx).load(url).placeholder(res).into(view)}.
 * A URL is loaded through {@link ImageManager}; the placeholder shows until it arrives or when it
 * fails. A view recycled for another picture never gets the older one late.
 */
public class ImageLoader {

	/** What each view was last asked to show. */
	private static final Map<ImageView, Object> wanted = new WeakHashMap<ImageView, Object>();

	private String url;
	private File file;
	private int resource;
	/**
	 * 0 means no placeholder, and the view is then cleared instead.
	 */
	private int placeholder;
	private int width;
	private int height;

	private ImageLoader() {
	}

	public static ImageLoader with(Context context) {
		return new ImageLoader();
	}

	public ImageLoader load(String url) {
		this.url = url;
		return this;
	}

	public ImageLoader load(File file) {
		this.file = file;
		return this;
	}

	public ImageLoader load(int resource) {
		this.resource = resource;
		return this;
	}

	public ImageLoader placeholder(int resource) {
		this.placeholder = resource;
		return this;
	}

	/** The picture is shrunk to fit inside width x height. */
	public ImageLoader size(int width, int height) {
		this.width = width;
		this.height = height;
		return this;
	}

	/** Same as {@link #size(int, int)}. */
	public ImageLoader resize(int width, int height) {
		return size(width, height);
	}

	/** Ends the chain; the request is complete as it stands. */
	public ImageLoader build() {
		return this;
	}

	public void into(final ImageView view) {
		final Object request = this;
		synchronized (wanted) {
			wanted.put(view, request);
		}
		if (resource != 0) {
			view.setImageResource(resource);
			return;
		}
		if (file != null) {
			// Decoded on the calling thread, unlike a URL.
			Bitmap bitmap = ImageFileUtils.decodeBitmap(file.getPath(), fitWidth(), fitHeight(), true);
			if (bitmap != null)
				view.setImageBitmap(bitmap);
			else
				showPlaceholder(view);
			return;
		}
		// Shown before the URL load so that a recycled view never keeps its previous picture.
		showPlaceholder(view);
		if (TextUtils.isEmpty(url))
			return;
		ImageManager.getInstance().loadImage(new ImageLoadTask(url) {
			@Override
			public void onLoaded(Bitmap bitmap) {
				synchronized (wanted) {
					// This is an identity check: the builder must still be the view's latest
					// request. Access to the shared map is synchronized.
					if (wanted.get(view) != request)
						return;
				}
				view.setImageBitmap(ApkInstaller.scaleBitmap(bitmap, fitWidth(), fitHeight(), true));
			}
		});
	}

	private void showPlaceholder(ImageView view) {
		if (placeholder != 0)
			view.setImageResource(placeholder);
		else
			view.setImageDrawable(null);
	}

	private int fitWidth() {
		// With no size set there is no limit, so the scale never shrinks on that side.
		return width > 0 ? width : Integer.MAX_VALUE;
	}

	private int fitHeight() {
		return height > 0 ? height : Integer.MAX_VALUE;
	}
}
