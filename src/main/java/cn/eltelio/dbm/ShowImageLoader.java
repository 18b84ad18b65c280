/*
 * Loads one show picture by URL through ImageLoadTask. Once the bitmap arrives it is set on the
 * ImageView, and the activity resizes the view to match.
 */
package cn.eltelio.dbm;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.xd.sdk.images.ImageLoadTask;

/** One picture of a show: shown at the screen's width once loaded. */
final class ShowImageLoader extends ImageLoadTask {
	private final ShowDetailActivity activity;
	private final ImageView view;

	ShowImageLoader(ShowDetailActivity activity, String url, ImageView view) {
		super(url);
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void onLoaded(Bitmap bitmap) {
		view.setImageBitmap(bitmap);
		// Sizing runs after the bitmap is set, so the activity can fit the view to that bitmap's
		// dimensions.
		activity.adjustImageSize(view, bitmap);
	}
}
