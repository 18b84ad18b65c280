/*
 * Supplies the checkout list's rows straight from the activity's products array. Each row shows
 * the title, the count to buy, and a state text that is filled only for items marked invalid.
 */
package cn.eltelio.dbm;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import unnamed.CartItem;

/** The checkout's rows: the activity's products, each with its count and, once checked, why it cannot be bought. */
final class ProductBuyAdapter extends BaseAdapter {
	private final ProductBuyListActivity activity;

	ProductBuyAdapter(ProductBuyListActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// The array is read on each call and never copied, so the rows follow whatever array the
		// activity holds at that moment.
		return activity.products.length;
	}

	@Override
	public CartItem getItem(int position) {
		return activity.products[position];
	}

	@Override
	public long getItemId(int position) {
		// The cart item's own id serves as the row id.
		return getItem(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused rather than inflated again, so every text in it must be set
		// again below.
		View view = convertView != null ? convertView
				: activity.getLayoutInflater().inflate(R.layout.item_checkout_product, parent, false);
		CartItem item = getItem(position);
		((TextView) view.findViewById(R.id.checkout_title)).setText(item.getTitle());
		((TextView) view.findViewById(R.id.checkout_count)).setText("参与" + item.buyCount + "人次");
		// The state starts empty so that a recycled row does not keep an earlier item's warning.
		String state = "";
		// For example, remainCount 3 gives "仅剩3人次" and 0 gives "已售罄"; items that are not invalid
		// show nothing.
		if (item.invalid)
			state = item.remainCount > 0 ? "仅剩" + item.remainCount + "人次" : "已售罄";
		((TextView) view.findViewById(R.id.checkout_state)).setText(state);
		return view;
	}
}
