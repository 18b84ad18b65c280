package cn.eltelio.zqb.tools;

/** Shared state of the lucky-draw screens. */
public class DataCenter {

	/** The shopping cart; the same object as {@link ShoppingCart#instance}. */
	public static final ShoppingCart cart = ShoppingCart.instance;
}
