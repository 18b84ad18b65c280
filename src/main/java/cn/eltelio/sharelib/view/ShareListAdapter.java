/*
 * Serves ShareListView's shared item list to the pull-to-refresh list and holds the next page
 * number, which PageLoadCallback writes. Each row is built afresh on every getView call, without
 * reusing convertView. A row is padding from 15dp, a 16sp black title, then up to three pictures
 * sized by the view's precomputed layout params.
 */
package cn.eltelio.sharelib.view;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.eltelio.sharelib.DisplayUtils;
import cn.eltelio.sharelib.ImageLoader;
import cn.eltelio.sharelib.ShareItem;

import java.util.ArrayList;

/** The rows of the share list: each item's title over its pictures, three to a row. */
class ShareListAdapter extends BaseAdapter {
	final ShareListView shareView;
	/** The next page to load. */
	int page;

	ShareListAdapter(ShareListView shareView) {
		this.shareView = shareView;
	}

	ArrayList<ShareItem> getItems() {
		return shareView.shareItems;
	}

	int getPage() {
		return page;
	}

	@Override
	public int getCount() {
		return shareView.shareItems.size();
	}

	@Override
	public Object getItem(int position) {
		return shareView.shareItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids shift when a refresh replaces the items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareItem item = shareView.shareItems.get(position);
		LinearLayout row = new LinearLayout(shareView.activity);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setBackgroundColor(Color.WHITE);
		// dip2px converts 15dp to pixels, and top and bottom get half of it: for example 30px at
		// the sides gives 15px above and below.
		int padding = DisplayUtils.dip2px(shareView.activity, 15);
		row.setPadding(padding, padding / 2, padding, padding / 2);

		TextView title = new TextView(shareView.activity);
		title.setTextColor(Color.BLACK);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		title.setText(item.title);
		row.addView(title);

		// the cell sizes come with the view's size
		if (item.images != null && shareView.itemParams != null) {
			LinearLayout pictures = new LinearLayout(shareView.activity);
			// Image URLs beyond the third are ignored.
			for (int i = 0; i < item.images.length && i < 3; i++) {
				ImageView picture = new ImageView(shareView.activity);
				picture.setBackgroundColor(Color.LTGRAY);
				picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage(item.images[i], picture);
				// The first two pictures use itemParams and the third uses lastItemParams, so the
				// last cell can be laid out differently.
				pictures.addView(picture, i < 2 ? shareView.itemParams : shareView.lastItemParams);
			}
			row.addView(pictures);
		}
		return row;
	}
}
