/*
 * Maps each shop request to a path under shop/, or to bindPush at the root, plus a list of
 * alternating parameter names and values and the class to read the answer into. It then hands them
 * to cn.eltelio.zqb.network.ApiClient.post. The private post turns every value into a string
 * first, and list requests name an array class. The two upload methods send nothing: they return
 * URLs built by that class's url, with the current user's key in the query.
 */
package unnamed;

import android.net.Uri;

import cn.eltelio.zqb.network.ObjectCallback;

import com.xd.sdk.utils.JsonUtils;

import kf156.application.MyApplication;

/**
 * The lucky-draw shop's API and the push binding, on the transport and host of
 * cn.eltelio.zqb.network.ApiClient. Every callback is an ObjectCallback told the class of its
 * answer; requests that only succeed or fail answer a ServerMessage.
 */
public final class ApiClient {
	private ApiClient() {
	}

	/**
	 * Params must alternate name, value. Nulls stay null and everything else goes through
	 * String.valueOf. For example, getProductDetail(12, 3, cb) sends {"productId", "12",
	 * "periods", "3"}, and a boolean becomes "true" or "false".
	 */
	private static void post(String path, ObjectCallback callback, Class<?> type, Object... params) {
		String[] form = new String[params.length];
		for (int i = 0; i < params.length; i++) {
			form[i] = params[i] == null ? null : String.valueOf(params[i]);
		}
		cn.eltelio.zqb.network.ApiClient.post(path, callback, type, form);
	}

	/** Where an avatar is uploaded; the server knows the user by the key. */
	public static String getUploadTarget() {
		// Reads the current user when called, so a URL built before a login change carries the old
		// key.
		return cn.eltelio.zqb.network.ApiClient.url("shop/uploadAvatar?uk=" + userKey());
	}

	/** Where a show's pictures for a prize are uploaded; the server knows the user by the key. */
	public static String getUploadPath(long prizeId) {
		return cn.eltelio.zqb.network.ApiClient.url("shop/uploadShowImage?prizeId=" + prizeId + "&uk=" + userKey());
	}

	private static String userKey() {
		// The key is URL-encoded so characters such as & or = in it cannot break the query.
		return MyApplication.currentUser == null ? "" : Uri.encode(MyApplication.currentUser.userKey);
	}

	public static void getProductDetail(long productId, int periods, ObjectCallback callback) {
		post("shop/product", callback, Product.class, "productId", productId, "periods", periods);
	}

	/** The buy records of one period of a product, a page at a time. */
	public static void getBuyRecords(long productId, int periods, int page, ObjectCallback callback) {
		// Uses the same BuyRecord array answer as the per-user overload, but this one is keyed by
		// product and period and paged.
		post("shop/productBuyRecords", callback, BuyRecord[].class, "productId", productId, "periods", periods,
				"page", page);
	}

	/** A user's buy records; state 1 starts over, 0 goes on. */
	public static void getBuyRecords(long userId, int state, ObjectCallback callback) {
		post("shop/userBuyRecords", callback, BuyRecord[].class, "userId", userId, "state", state);
	}

	public static void getWinRecords(long userId, int state, ObjectCallback callback) {
		post("shop/userWinRecords", callback, BuyRecord[].class, "userId", userId, "state", state);
	}

	public static void getShows(long userId, long showId, int state, ObjectCallback callback) {
		post("shop/userShows", callback, ShowItem[].class, "userId", userId, "showId", showId, "state", state);
	}

	public static void getUserShows(long userId, long productId, int page, ObjectCallback callback) {
		post("shop/shows", callback, ShowItem[].class, "userId", userId, "productId", productId, "page", page);
	}

	public static void getUserInfo(long userId, ObjectCallback callback) {
		post("shop/user", callback, PrizeRecord.class, "userId", userId);
	}

	public static void loadLuckyUsers(long productId, int page, ObjectCallback callback) {
		post("shop/luckyUsers", callback, BuyRecord[].class, "productId", productId, "page", page);
	}

	public static void loadCalculation(long prizeId, ObjectCallback callback) {
		post("shop/calculation", callback, CalRecord[].class, "prizeId", prizeId);
	}

	public static void getLatestResults(int page, ObjectCallback callback) {
		post("shop/latestResults", callback, LotteryItem[].class, "page", page);
	}

	public static void getRechargeList(int page, ObjectCallback callback) {
		post("shop/recharges", callback, Recharge[].class, "page", page);
	}

	public static void getLuckyList(int page, ObjectCallback callback) {
		post("shop/myPrizes", callback, PrizeInfo[].class, "page", page);
	}

	/** The cart as the server sees it now: what is sold out or short is marked. */
	public static void checkBuyList(CartItem[] items, ObjectCallback callback) {
		// The whole cart goes as one JSON string under "items", and the answer is read back as
		// CartItem objects.
		post("shop/checkCart", callback, CartItem[].class, "items", JsonUtils.toJson(items));
	}

	public static void submitAddress(long prizeId, String address, ObjectCallback callback) {
		post("shop/prizeAddress", callback, ServerMessage.class, "prizeId", prizeId, "address", address);
	}

	public static void submitShow(long prizeId, String title, String comment, String images,
			ObjectCallback callback) {
		// Answered as ResponseInfo rather than ServerMessage. The images travel as a single string
		// exactly as passed.
		post("shop/submitShow", callback, ResponseInfo.class, "prizeId", prizeId, "title", title,
				"comment", comment, "images", images);
	}

	public static void updateNickname(String nick, ObjectCallback callback) {
		post("shop/nickname", callback, ServerMessage.class, "nick", nick);
	}

	/** Answers the user's coins after the payment. */
	public static void reportPayResult(boolean success, String result, String orderId, ObjectCallback callback) {
		// Success is sent as the text "true" or "false".
		post("shop/payResult", callback, CoinBalance.class, "success", success, "result", result,
				"orderId", orderId);
	}

	/** An order to pay for the items (payType as ProductBuyListActivity.getPayType gives it). */
	public static void createOrder(CartItem[] items, int payType, ObjectCallback callback) {
		// Sends the same JSON cart form as checkBuyList, with the pay type added as a number.
		post("shop/order", callback, OrderInfo.class, "items", JsonUtils.toJson(items), "payType", payType);
	}

	/** An order to pay for coins worth the amount (yuan). */
	public static void createRechargeOrder(int amount, ObjectCallback callback) {
		post("shop/rechargeOrder", callback, OrderInfo.class, "amount", amount);
	}

	public static void bindPush(int errorCode, String appId, String userId, String channelId, String requestId,
			ObjectCallback callback) {
		// The path has no shop/ prefix, unlike every other request here. All six values are sent
		// as strings, with the error code in decimal.
		post("bindPush", callback, ServerMessage.class, "errorCode", errorCode, "appId", appId, "userId", userId,
				"channelId", channelId, "requestId", requestId);
	}
}
