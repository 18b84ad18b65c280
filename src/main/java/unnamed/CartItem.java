/*
 * Model of a cart entry, either built from a Product or read back from JSON; toString gives its
 * JSON form.
 */
package unnamed;

import com.xd.sdk.utils.JsonUtils;

/**
 * A product in the shopping cart, one entry per product. The cart goes to checkout as a JSON
 * CartItem[].
 */
public final class CartItem {
	@JsonField(value = "id")
	public long id;
	@JsonField(value = "np")
	public int period;
	@JsonField(value = "pn")
	public String name;
	@JsonField(value = "iu")
	public String imageUrl;
	@JsonField(value = "tc")
	public int totalCount;
	@JsonField(value = "rc")
	public int remainCount;
	/** 购买人次 */
	@JsonField(value = "bc")
	public int buyCount;
	@JsonField(value = "ck")
	public boolean checked;
	/** 结算时服务器判为不可购买 */
	@JsonField(value = "iv")
	public boolean invalid;

	/**
	 * Leaves every field at its default.
	 */
	public CartItem() {
	}

	/**
	 * A checked entry for the product's current period with the default count.
	 */
	public CartItem(Product product) {
		id = product.id;
		// This is the running period, not the one the page shows, so a past period's page still
		// adds the current one.
		period = product.currentPeriod;
		name = product.name;
		imageUrl = product.imageUrl;
		totalCount = product.totalCount;
		// Copied once here; nothing in this class refreshes it afterwards.
		remainCount = product.remainCount;
		buyCount = defaultBuyCount(product.remainCount);
		checked = true;
	}

	/**
	 * One unit per add, none once the period is sold out.
	 */
	public static int defaultBuyCount(int remainCount) {
		// For example, remainCount 5 gives 1 and remainCount 0 gives 0.
		return remainCount > 0 ? 1 : 0;
	}

	/**
	 * The name with its period, as the prize notification shows it: "[第12期]name".
	 */
	public final String getTitle() {
		return "[第" + period + "期]" + name;
	}

	@Override
	public final String toString() {
		return JsonUtils.toJson(this);
	}
}
