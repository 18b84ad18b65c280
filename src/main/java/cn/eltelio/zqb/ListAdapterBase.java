/*
 * Keeps the rows of a list adapter in a list it owns, so callers pass in pages of entries and the
 * adapter copies them over; the position doubles as the item id.
 */
package cn.eltelio.zqb;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list adapter over a growing list of entries: setData replaces them (null clears), addData
 * appends a further page. Subclasses draw the rows.
 */
public abstract class ListAdapterBase<T> extends BaseAdapter {

	private Context context;
	private ArrayList<T> data = new ArrayList<T>();

	public ListAdapterBase(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setData(ArrayList<T> list) {
		// Clearing first and then reusing addData means a null list empties the adapter and still
		// tells the view.
		data.clear();
		addData(list);
	}

	public void addData(ArrayList<T> list) {
		if (list != null) {
			data.addAll(list);
		}
		notifyDataSetChanged();
	}

	public int getDataCount() {
		return data.size();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
