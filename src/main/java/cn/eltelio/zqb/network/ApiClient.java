/*
 * Builds every request from a path and name-value pairs. post puts the current user's key in as
 * uk, fills the form in the given order and sends it to host plus path. send wraps the callback in
 * a handler that keeps the raw body in lastResponse before passing it on. Typed calls set the
 * callback's type first, so the answer's data is parsed into that class. setHost must run before
 * any request, since every address is a plain concatenation with host, which starts empty.
 */
package cn.eltelio.zqb.network;

import android.util.Base64;

import com.xd.sdk.network.AsyncHttp;
import com.xd.sdk.network.AsyncHttp.AsyncHttpResponseHandler;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.JsonUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.eltelio.zqb.tools.FormatUtils;
import kf156.application.MyApplication;
import cn.eltelio.zqb.tools.MyUser;
import unnamed.AppInfo;
import unnamed.AppInfo2;
import unnamed.AppItem2;
import unnamed.AppListResult;
import unnamed.BalanceInfo;
import unnamed.CoinBalance;
import unnamed.HomeData;
import unnamed.InstalledApp;
import unnamed.ProductInfo;
import unnamed.ProductOrder;
import unnamed.PromotionTask;
import unnamed.QuestionPage;
import unnamed.RankingResponse;
import unnamed.Section;
import unnamed.ShippingAddress;
import unnamed.TaskInfo;
import unnamed.TaskListResult;
import unnamed.UnreadStats;

/**
 * The app's API. Each request is a form POST to host + path (the config is a GET of the host
 * itself), answered by a ServerMessage envelope whose "data" the ObjectCallbacks parse into the
 * class named here. The host comes from the app's saved settings through setHost.
 */
public final class ApiClient {
	/** The body of the last answer, for error reports. */
	public static volatile String lastResponse;

	/**
	 * Empty until setHost runs, so an early request goes to the bare path. Paths are joined with
	 * no separator, so the host has to end with the one they need: a host ending in /api/ with the
	 * path login gives /api/login.
	 */
	private static volatile String host = "";
	/** The host that answered a probe first; serves images and share pages when set. */
	private static volatile String secondaryHost;

	private ApiClient() {
	}

	public static void setHost(String h) {
		host = h;
	}

	public static void setSecondaryHost(String h) {
		secondaryHost = h;
	}

	/** The config at a host's address. */
	public static void get(String url, ObjectCallback callback) {
		// FormatUtils is the class the config's data is parsed into.
		callback.type = FormatUtils.class;
		if (MyApplication.currentUser != null) { // the config then carries the user's figures
			// Joined with & when the address already has a query and with ? otherwise:
			// host/cfg?v=1 becomes host/cfg?v=1&uk= followed by the encoded key.
			url += (url.contains("?") ? "&uk=" : "?uk=") + encodeParam(MyApplication.currentUser.userKey);
		}
		// A null form makes send do a GET.
		send(url, null, callback);
	}

	/** The plain body at an address. */
	public static void get(String url, AsyncHttpResponseHandler handler) {
		// Goes straight to AsyncHttp, with no envelope parsing and no update of lastResponse.
		AsyncHttp.get(url, handler);
	}

	// ---- addresses ----

	/** The address of a path on the API host. Also used by unnamed.ApiClient. */
	public static String url(String path) {
		// Plain concatenation: host h/ and path page give h/page.
		return host + path;
	}

	private static String fileHost() {
		// Falls back to the API host while no probe has answered.
		return secondaryHost != null ? secondaryHost : host;
	}

	public static String getImageUrl(String name) {
		return fileHost() + "images/" + name;
	}

	public static String getShareUrl(String query) {
		return fileHost() + "share?" + query;
	}

	public static String getPageUrl() {
		return url("page");
	}

	public static String getAppUrl(long appId) {
		// The id goes right after the path's own query start, so 42 gives host plus app?id=42.
		return url("app?id=") + appId;
	}

	/** Where a game's screenshots go; the server knows the user by the key. */
	public static String getUploadUrl(String appId) {
		// appId is URL-encoded, and the key part is empty when no user is signed in.
		return url("upload?appId=") + encodeParam(appId) + userKeyParam();
	}

	/** Where a task step's screenshots go; the server knows the user by the key. */
	public static String buildUploadUrl(long appId, long itemId) {
		return url("upload?appId=") + appId + "&itemId=" + itemId + userKeyParam();
	}

	private static String userKeyParam() {
		// Starts with & because every caller's address already has a query.
		return MyApplication.currentUser == null ? "" : "&uk=" + encodeParam(MyApplication.currentUser.userKey);
	}

	public static String buildUploadUrl(long appId, long itemId, String phone) {
		// Adds the phone after the user-key part, URL-encoded.
		return buildUploadUrl(appId, itemId) + "&phone=" + encodeParam(phone);
	}

	/** The user as URL-safe Base64 of its JSON, for pages that are posted it. */
	public static String encode(Object user) {
		// JSON of the object in UTF-8, encoded as Base64 with - and _ in place of + and / and with
		// no line breaks, so it can sit in a URL.
		return Base64.encodeToString(JsonUtils.toJson(user).getBytes(StandardCharsets.UTF_8),
				Base64.URL_SAFE | Base64.NO_WRAP);
	}

	private static String encodeParam(String value) {
		// String.valueOf turns null into the text null instead of failing; the rest is form
		// encoding in UTF-8, where a space becomes +.
		return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
	}

	// ---- account ----

	public static void login(String phone, String pwd, ObjectCallback callback) {
		// The answer's data is parsed as a MyUser.
		post("login", callback, MyUser.class, "phone", phone, "pwd", pwd);
	}

	public static void loginByThirdParty(String uid, String platform, String nick, String avatar,
			boolean male, ObjectCallback callback) {
		// male is sent as the text true or false.
		post("loginByThirdParty", callback, FormatUtils.class, "uid", uid, "platform", platform,
				"nick", nick, "avatar", avatar, "male", String.valueOf(male));
	}

	public static void sendAuthCode(String phone, ResultCallback callback) {
		post("sendAuthCode", callback, "phone", phone);
	}

	/** A code for another purpose than a password reset (e.g. binding the phone), told by type. */
	public static void sendAuthCode(String phone, int type, ResultCallback callback) {
		// Uses the same path as the plain code request and differs only by the extra type field.
		post("sendAuthCode", callback, "phone", phone, "type", String.valueOf(type));
	}

	/** Answers the account with the phone bound. */
	public static void bindPhone(String phone, String code, int type, String userKey, ObjectCallback callback) {
		// The key given here is sent as uk and replaces the one post has already put in for a
		// signed-in user.
		post("bindPhone", callback, FormatUtils.class, "phone", phone, "code", code, "type", String.valueOf(type),
				"uk", userKey);
	}

	public static void findPassword(String phone, String code, ResultCallback callback) {
		post("findPassword", callback, "phone", phone, "code", code);
	}

	public static void updateNickname(String nick, ResultCallback callback) {
		post("updateNickname", callback, "nick", nick);
	}

	public static void fetchConfig(ResultCallback callback) {
		// Sends only the user key, when there is one; the answer comes back through the
		// ResultCallback.
		post("fetchConfig", callback);
	}

	public static void request(ResultCallback callback) {
		post("request", callback);
	}

	// ---- coins and rewards ----

	public static void getBalance(ObjectCallback callback) {
		post("getBalance", callback, BalanceInfo.class);
	}

	public static void getCoinBalance(ObjectCallback callback) {
		post("getCoinBalance", callback, CoinBalance.class);
	}

	public static void claimReward(int kind, long id, String extra, ResultCallback callback) {
		post("claimReward", callback, "kind", String.valueOf(kind), "id", String.valueOf(id), "extra", extra);
	}

	public static void getRewardItems(ObjectCallback callback) {
		post("getRewardItems", callback, AppItem2[].class);
	}

	public static void placeBet(int amount, boolean heads, ResultCallback callback) {
		// heads is sent as true or false and amount as decimal text.
		post("placeBet", callback, "amount", String.valueOf(amount), "heads", String.valueOf(heads));
	}

	public static void reportShare(ServerMessageHandler callback, int type, int extra) {
		// Takes any ServerMessageHandler, not only a ResultCallback, and sends type and extra as
		// decimal text.
		post("reportShare", callback, "type", String.valueOf(type), "extra", String.valueOf(extra));
	}

	public static void reportShare(String articleId, int type, ResultCallback callback) {
		post("reportShare", callback, "articleId", articleId, "type", String.valueOf(type));
	}

	public static void getInviteList(int offset, ObjectCallback callback) {
		// offset is the paging position sent to the server; the answer is parsed as a
		// RankingResponse.
		post("getInviteList", callback, RankingResponse.class, "offset", String.valueOf(offset));
	}

	// ---- tasks ----

	public static void fetchTasks(ResultCallback callback) {
		post("fetchTasks", callback);
	}

	public static void loadTasks(ObjectCallback callback) {
		post("loadTasks", callback, TaskListResult.class);
	}

	/** The installed apps; the answer is the promotions the server holds for them. */
	public static void reportInstalledApps(List<InstalledApp> apps, ObjectCallback callback) {
		// The whole list goes as one JSON text field named apps.
		post("reportInstalledApps", callback, PromotionTask[].class, "apps", JsonUtils.toJson(apps));
	}

	public static void closeEventTasks(ResultCallback callback) {
		post("closeEventTasks", callback);
	}

	public static void reportReadTask(AppItem2 item, ResultCallback callback) {
		// Only the item's id is sent; the server's answer reaches the ResultCallback.
		post("reportReadTask", callback, "id", String.valueOf(item.id));
	}

	public static void reportExperience(AppItem2 item, ResultCallback callback) {
		post("reportExperience", callback, "id", String.valueOf(item.id), "appId", String.valueOf(item.appId));
	}

	public static void requestExperience(String appId, ResultCallback callback) {
		post("requestExperience", callback, "appId", appId);
	}

	public static void submitOrder(AppItem2 item, ResultCallback callback) {
		post("submitOrder", callback, "id", String.valueOf(item.id), "appId", String.valueOf(item.appId));
	}

	public static void loadItemList(ObjectCallback callback) {
		post("loadItemList", callback, AppItem2[].class);
	}

	public static void loadPageList(String extra, ObjectCallback callback) {
		post("loadPageList", callback, AppListResult.class, "extra", extra);
	}

	public static void loadUnreadStats(ObjectCallback callback) {
		post("loadUnreadStats", callback, UnreadStats.class);
	}

	public static void loadDownloadTasks(ObjectCallback callback) {
		post("loadDownloadTasks", callback, TaskInfo[].class);
	}

	// ---- apps ----

	public static void getAppDetail(long id, ObjectCallback callback) {
		post("getAppDetail", callback, AppInfo2.class, "id", String.valueOf(id));
	}

	public static void loadAppDetail(long appId, ObjectCallback callback) {
		// The same request with extraId 0.
		loadAppDetailWithExtra(appId, 0L, callback);
	}

	public static void loadAppDetailWithExtra(long appId, long extraId, ObjectCallback callback) {
		post("loadAppDetail", callback, AppInfo.class, "appId", String.valueOf(appId), "extraId", String.valueOf(extraId));
	}

	public static void requestAppInfo(long appId, ObjectCallback callback) {
		// Another name for loadAppDetail, so extraId is 0 here too.
		loadAppDetail(appId, callback);
	}

	public static void requestPage(String channel, int page, ObjectCallback callback) {
		post("requestPage", callback, HomeData.class, "channel", channel, "page", String.valueOf(page));
	}

	public static void searchApps(String keyword, ObjectCallback callback) {
		post("searchApps", callback, AppItem2[].class, "keyword", keyword);
	}

	public static void getQuestions(int page, ObjectCallback callback) {
		post("getQuestions", callback, QuestionPage.class, "page", String.valueOf(page));
	}

	public static void requestDownloadIds(ObjectCallback callback) {
		post("requestDownloadIds", callback, long[].class);
	}

	public static void requestGameOrder(ObjectCallback callback) {
		post("requestGameOrder", callback, Section.class);
	}

	// ---- coin shop ----

	public static void getProducts(ObjectCallback callback) {
		post("getProducts", callback, ProductInfo[].class);
	}

	public static void exchangeProduct(long productId, String tradePwd, String account, String ps,
			ResultCallback callback) {
		// All four values go as form fields after uk, in this order.
		post("exchangeProduct", callback, "productId", String.valueOf(productId), "tradePwd", tradePwd,
				"account", account, "ps", ps);
	}

	public static void getOrderDetail(long id, ObjectCallback callback) {
		post("getOrderDetail", callback, ProductOrder.class, "id", String.valueOf(id));
	}

	public static void addAddress(ShippingAddress address, ObjectCallback callback) {
		// The address goes as JSON in a single field, and the answer is parsed back as a
		// ShippingAddress.
		post("addAddress", callback, ShippingAddress.class, "address", JsonUtils.toJson(address));
	}

	public static void updateAddress(ShippingAddress address, ResultCallback callback) {
		post("updateAddress", callback, "address", JsonUtils.toJson(address));
	}

	// ---- transport ----

	/** Parses the answer's data into type. Also the transport of unnamed.ApiClient. */
	public static void post(String path, ObjectCallback callback, Class<?> type, String... params) {
		// Set before the request goes out, so the type is already in place when the answer is
		// parsed.
		callback.type = type;
		post(path, callback, params);
	}

	/** params: name, value, name, value... */
	public static void post(String path, ServerMessageHandler callback, String... params) {
		// A LinkedHashMap keeps the fields in the order given, with uk first.
		Map<String, String> form = new LinkedHashMap<>();
		if (MyApplication.currentUser != null) {
			// Put in first, so a caller's own uk pair overwrites it, because a later put replaces
			// the value.
			form.put("uk", MyApplication.currentUser.userKey); // the server knows the caller by it
		}
		// Pairs are read two at a time: (phone, p, pwd, w) gives phone=p and pwd=w. params must
		// have an even length, since an odd one throws ArrayIndexOutOfBoundsException on the last
		// name, and a repeated name keeps its last value.
		for (int i = 0; i < params.length; i += 2) {
			form.put(params[i], params[i + 1]);
		}
		// Always a POST here, because the form is never null, even with no params.
		send(url(path), form, callback);
	}

	/** A null form is a GET. */
	private static void send(String url, Map<String, String> form, final ServerMessageHandler callback) {
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// Stored before the callback runs, so the callback sees this body in lastResponse.
				lastResponse = content;
				callback.onResponse(content);
			}

			@Override
			public void onFailure(HttpFailureException error) {
				// HTTP failures leave lastResponse alone, so it keeps the previous body.
				callback.onHttpFailure(error);
			}
		};
		// Only get(url, ObjectCallback) passes null here.
		if (form == null) {
			AsyncHttp.get(url, handler);
		} else {
			AsyncHttp.post(url, form, handler);
		}
	}
}
