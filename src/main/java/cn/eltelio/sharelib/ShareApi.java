/*
 * Sends the share list's form requests through AsyncHttp and parses each answer into the caller's
 * type. request builds an ordered form from name/value pairs and posts it to ApiClient's URL for
 * the path. It then either decodes the data field with JsonUtils, or turns a negative code, a
 * parse error or a network failure into a failure. Every outcome is posted to a main-thread
 * Handler, so callbacks may touch views.
 */
package cn.eltelio.sharelib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xd.sdk.network.AsyncHttp;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.JsonUtils;

import cn.eltelio.zqb.network.ApiClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The share list's requests, form POSTs to the app's API host. An answer is
 * {"code":N,"msg":"...","data":...}; a code below 0 is a refusal whose msg is told.
 */
public final class ShareApi {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private ShareApi() {
	}

	/** A page of the list (the first is 0); an empty array past the last. */
	public static void getShareList(int page, ApiCallback<ShareItem[], String> callback) {
		request("getShareList", ShareItem[].class, callback, "page", String.valueOf(page));
	}

	/** The short links of long ones. */
	public static void shortenUrls(ArrayList<String> urls, ApiCallback<UrlStatus[], String> callback) {
		request("shortenUrls", UrlStatus[].class, callback, "urls", TextUtils.join("\n", urls));
	}

	/** The rules page when the server's settings name none. */
	public static String getDefaultRuleUrl() {
		return ApiClient.url("sharepage/rules");
	}

	static void getConfig(ApiCallback<ShareSettings.Config, String> callback) {
		request("getShareConfig", ShareSettings.Config.class, callback);
	}

	/** params: name, value, name, value... */
	private static <T> void request(String path, final Class<T> type, final ApiCallback<T, String> callback,
			String... params) {
		// LinkedHashMap keeps the fields in the order given; a repeated name keeps only its last
		// value.
		Map<String, String> form = new LinkedHashMap<String, String>();
		// params must come in pairs: an odd count makes params[i + 1] throw
		// ArrayIndexOutOfBoundsException, and none (as getConfig passes) gives an empty form.
		for (int i = 0; i < params.length; i += 2) {
			form.put(params[i], params[i + 1]);
		}
		AsyncHttp.post(ApiClient.url(path), form, new AsyncHttp.AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject answer = new JSONObject(content);
					// getInt throws when code is absent or not a number, and that lands in the
					// catch below as a bad answer.
					if (answer.getInt("code") < 0) {
						String msg = answer.optString("msg");
						fail(callback, new ApiException(msg, null), msg);
						return;
					}
					Object data = answer.opt("data");
					// A missing data field gives null, which is delivered as a success, so
					// callbacks must accept a null value.
					final T value = data == null ? null : JsonUtils.getJson(data.toString(), type);
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(value);
						}
					});
				} catch (Exception e) {
					// The exception keeps the raw content for logs, while the user sees a fixed
					// message.
					fail(callback, new ApiException("bad answer: " + content, e), "数据错误");
				}
			}

			@Override
			public void onFailure(HttpFailureException error) {
				fail(callback, new ApiException(error.getMessage(), error), "网络不给力，请稍后再试");
			}
		});
	}

	private static <T> void fail(final ApiCallback<T, String> callback, final ApiException e, final String error) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				callback.onFailure(e, error);
			}
		});
	}
}
