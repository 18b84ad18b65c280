/*
 * A single shared instance that hands each picture URL and its target view to
 * unnamed.ImageLoader's with, load and into chain, using the view's own context.
 */
package cn.eltelio.sharelib;

import android.widget.ImageView;

/** Shows pictures of the share list through the app's loader. */
public final class ImageLoader {
	private static final ImageLoader INSTANCE = new ImageLoader();

	private ImageLoader() {
	}

	public static ImageLoader getInstance() {
		return INSTANCE;
	}

	public void displayImage(String url, ImageView view) {
		unnamed.ImageLoader.with(view.getContext()).load(url).into(view);
	}
}
