/*
 * Holds the show form's picture items in insertion order and draws each as a plain ImageView.
 * addItem and remove refresh the grid themselves, but state changed directly on an item needs the
 * caller to notify.
 */
package cn.eltelio.dbm;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import unnamed.ImageItem;

/** The show form's pictures, itemWidth x itemHeight each: grey while uploading, red when it failed. */
final class ImageGridAdapter extends BaseAdapter {
	private final ShowSubmitActivity activity;
	private final ArrayList<ImageItem> items = new ArrayList<ImageItem>();

	ImageGridAdapter(ShowSubmitActivity activity) {
		this.activity = activity;
	}

	final void addItem(ImageItem item) {
		items.add(item);
		notifyDataSetChanged();
	}

	final void remove(ImageItem item) {
		items.remove(item);
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list, not a copy, so a caller that changes it must notify the adapter
	 * itself.
	 */
	final ArrayList<ImageItem> data() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ImageItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = convertView != null ? (ImageView) convertView : new ImageView(activity);
		view.setLayoutParams(new AbsListView.LayoutParams(activity.itemWidth, activity.itemHeight));
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageItem item = getItem(position);
		view.setImageBitmap(item.bitmap);
		// State 1 draws the bitmap edge to edge; any other state leaves a 6 px frame of background
		// around it.
		int padding = item.state == 1 ? 0 : 6;
		view.setPadding(padding, padding, padding, padding);
		// Only state -1 paints the frame red; 0 or any other value stays light grey.
		view.setBackgroundColor(item.state == -1 ? Color.RED : Color.LTGRAY);
		return view;
	}
}
