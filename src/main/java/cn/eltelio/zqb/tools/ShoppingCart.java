/*
 * Every public method reads the whole cart from the shopping_cart preferences, changes a
 * LinkedHashMap keyed by product id, and writes the whole array back. The methods synchronize on
 * the single instance, so a read-modify-write in add or remove never interleaves with another call
 * on it. The entries are parsed anew on each call, so none is shared between callers.
 */
package cn.eltelio.zqb.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.xd.sdk.utils.JsonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import kf156.application.MyApplication;

import unnamed.CartItem;

/**
 * The lucky-draw shopping cart: one entry per product id, in the order they were added. It lives
 * in preferences as JSON, read and written on every call, so it survives restarts and an entry
 * handed out is a copy.
 * {@link DataCenter#cart} is this same cart.
 */
public class ShoppingCart {

	public static final ShoppingCart instance = new ShoppingCart();

	static final String NAME = "shopping_cart";
	static final String KEY = "items";

	private ShoppingCart() {
	}

	private static SharedPreferences prefs() {
		return MyApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** The saved entries by id, in cart order. */
	private static LinkedHashMap<Long, CartItem> items() {
		LinkedHashMap<Long, CartItem> items = new LinkedHashMap<Long, CartItem>();
		CartItem[] saved = JsonUtils.getJson(prefs().getString(KEY, null), CartItem[].class);
		if (saved != null)
			for (CartItem item : saved)
				items.put(item.id, item);
		return items;
	}

	private static void save(LinkedHashMap<Long, CartItem> items) {
		// Only the values are stored, in map order, so the ids are rebuilt from item.id on the
		// next read.
		prefs().edit().putString(KEY, JsonUtils.toJson(items.values().toArray(new CartItem[0]))).apply();
	}

	public synchronized boolean contains(long id) {
		return items().containsKey(id);
	}

	public synchronized CartItem get(long id) {
		return items().get(id);
	}

	/** Adds the entry, or replaces the one with the same id. */
	public synchronized void add(CartItem item) {
		LinkedHashMap<Long, CartItem> items = items();
		// An id that is already present keeps its position: with the cart [3, 5], adding a new
		// entry for 3 leaves the order [3, 5].
		items.put(item.id, item);
		save(items);
	}

	/** Stores the changed entry in place of the one with the same id. */
	public void update(CartItem item) {
		add(item);
	}

	public synchronized void remove(long id) {
		LinkedHashMap<Long, CartItem> items = items();
		// Writes only when an entry was actually removed, so an unknown id changes nothing.
		if (items.remove(id) != null)
			save(items);
	}

	public synchronized int count() {
		return items().size();
	}

	/** Same as {@link #count()}. */
	public int getCount() {
		return count();
	}

	/** The entries in cart order; a changed entry is kept by {@link #update(CartItem)}. */
	public synchronized ArrayList<CartItem> getAll() {
		// A new list of freshly parsed entries; changing them leaves the cart as it is until they
		// are passed to update.
		return new ArrayList<CartItem>(items().values());
	}
}
