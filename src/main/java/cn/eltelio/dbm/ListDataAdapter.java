/*
 * Base class for the paged lists. Subclasses supply getView, often through bindRow, while this
 * class holds the rows and a count of non-empty pages that the screens use to ask for the next
 * page.
 */
package cn.eltelio.dbm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xd.sdk.images.ImageManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The rows of a list that the server sends a page at a time. setData puts a first page in place of
 * what was shown, addData appends the next one; getPage() is the number of pages held, so the next
 * page to ask for is getPage() + 1 (or getPage() where the server counts from 0).
 */
public abstract class ListDataAdapter<T> extends BaseAdapter {
	/**
	 * setData replaces this with a fresh list rather than clearing it, so a list obtained earlier
	 * from getData keeps the old rows.
	 */
	private ArrayList<T> data = new ArrayList<T>();
	/**
	 * Counts only pages that held rows. setData with 10 rows and then addData with 10 gives 2; a
	 * null or empty page leaves the count unchanged.
	 */
	private int page;

	public ArrayList<T> getData() {
		return data;
	}

	/** A first page, or null for none: the list shows only these rows. */
	public void setData(T[] items) {
		data = new ArrayList<T>();
		page = 0;
		addData(items);
	}

	/** The next page: appended, and counted when it holds rows. */
	public void addData(T[] items) {
		if (items != null && items.length > 0) {
			data.addAll(Arrays.asList(items));
			page++;
		}
		// Notifies even when nothing was added, so setData(null) still clears the screen.
		notifyDataSetChanged();
	}

	public int getPage() {
		return page;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A row of the layout (convertView when it is one) showing a picture and three texts in its
	 * rowImage, rowTitle, rowText and luckText views; views the layout lacks are skipped.
	 */
	static View bindRow(Context context, int layout, View convertView, ViewGroup parent, String imageUrl,
			CharSequence title, CharSequence text, CharSequence luck) {
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
		ImageView image = (ImageView) row.findViewById(R.id.rowImage);
		// The default picture is set before the load starts, so a recycled row does not keep
		// showing the previous row's picture while the new one loads.
		image.setImageResource(R.drawable.default_img);
		ImageManager.getInstance().loadImage(imageUrl, image);
		setText(row, R.id.rowTitle, title);
		setText(row, R.id.rowText, text);
		setText(row, R.id.luckText, luck);
		return row;
	}

	private static void setText(View row, int id, CharSequence text) {
		TextView view = (TextView) row.findViewById(id);
		if (view != null) {
			view.setText(text);
		}
	}
}
