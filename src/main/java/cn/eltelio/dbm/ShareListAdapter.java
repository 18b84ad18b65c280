/*
 * Binds winners' show rows. The author, title, text and prize go through bindRow. The pictures row
 * is then rebuilt from the comma-separated image URLs, each picture a fixed-size square loaded by
 * ImageManager. The row stays hidden when there are no images.
 */
package cn.eltelio.dbm;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xd.sdk.images.ImageManager;
import com.xd.sdk.utils.ScreenScal;

import unnamed.ShowItem;

/** Winners' shows: author, title, text, the prize, and the pictures in a row. */
final class ShareListAdapter extends ListDataAdapter<ShowItem> {
	private final Activity activity;

	ShareListAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShowItem show = getItem(position);
		View row = bindRow(activity, R.layout.item_shop_row, convertView, parent, show.prize.winner.headUrl,
				show.prize.winner.getNickname() + "：" + show.title, show.content, "获得 " + show.prize.getName());
		LinearLayout pictures = (LinearLayout) row.findViewById(R.id.rowImages);
		// A recycled row still holds the previous show's pictures, so they are cleared before new
		// ones are added.
		pictures.removeAllViews();
		// Hidden by default and shown only after at least one picture has been added.
		pictures.setVisibility(View.GONE);
		// images is one string of URLs joined by commas; null or empty means no pictures.
		if (show.images != null && show.images.length() > 0) {
			// Each picture is 64dp square, converted to pixels once for the whole row.
			int size = ScreenScal.dip2px(64);
			for (String url : show.images.split(",")) {
				ImageView picture = new ImageView(activity);
				picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The default image is shown until the loaded one replaces it.
				picture.setImageResource(R.drawable.default_img);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
				params.rightMargin = ScreenScal.dip2px(4);
				pictures.addView(picture, params);
				ImageManager.getInstance().loadImage(url, picture);
			}
			pictures.setVisibility(View.VISIBLE);
		}
		return row;
	}
}
