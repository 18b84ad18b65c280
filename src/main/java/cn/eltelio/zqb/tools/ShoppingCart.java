package cn.eltelio.zqb.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.xd.sdk.utils.JsonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import kf156.application.MyApplication;

import unnamed.CartItem;

/**
 * The lucky-draw shopping cart: one entry per product id, in the order they were added. Every
 * change is saved to preferences as JSON, so the cart survives restarts.
 * {@link DataCenter#cart} is this same cart.
 */
public class ShoppingCart {

	public static final ShoppingCart instance = new ShoppingCart();

	private static final String NAME = "shopping_cart";
	private static final String KEY = "items";

	private LinkedHashMap<Long, CartItem> items;

	private ShoppingCart() {
	}

	private static SharedPreferences prefs() {
		return MyApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	private LinkedHashMap<Long, CartItem> items() {
		if (items == null) {
			items = new LinkedHashMap<Long, CartItem>();
			CartItem[] saved = JsonUtils.getJson(prefs().getString(KEY, null), CartItem[].class);
			if (saved != null)
				for (CartItem item : saved)
					items.put(item.id, item);
		}
		return items;
	}

	private void save() {
		prefs().edit().putString(KEY, JsonUtils.toJson(items().values().toArray(new CartItem[0]))).apply();
	}

	public synchronized boolean contains(long id) {
		return items().containsKey(id);
	}

	public synchronized CartItem get(long id) {
		return items().get(id);
	}

	public synchronized void add(CartItem item) {
		items().put(item.id, item);
		save();
	}

	/** Stores the changed entry in place of the one with the same id. */
	public synchronized void update(CartItem item) {
		items().put(item.id, item);
		save();
	}

	public synchronized void remove(long id) {
		if (items().remove(id) != null)
			save();
	}

	public synchronized int count() {
		return items().size();
	}

	/** Same as {@link #count()}. */
	public int getCount() {
		return count();
	}

	/** A copy of the entries in cart order; changing the list leaves the cart as it is. */
	public synchronized ArrayList<CartItem> getAll() {
		return new ArrayList<CartItem>(items().values());
	}
}
