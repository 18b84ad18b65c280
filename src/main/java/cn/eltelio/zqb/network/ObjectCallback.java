/*
 * Parses an API answer that carries data and routes it to main-thread callbacks. onResponse checks
 * the envelope through parse, and sends a negative code to deliver and the base error chain.
 * Otherwise it extracts the payload and gives it to onResult, which posts onData and then
 * onSuccess, and onFinish() is posted after that. The type field must be set before an answer
 * arrives, since onResponse reads it.
 */
package cn.eltelio.zqb.network;

import android.content.Context;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ServerMessage;

/**
 * Hears an API request whose answer carries data: its "data" is parsed into the class that
 * ApiClient names (a ServerMessage class is read from the whole answer), handed to onResult on the worker thread, then by default to onData and
 * onSuccess on the main thread. A code below 0 goes down the error chain instead.
 */
public class ObjectCallback<T> extends ServerMessageHandler {
	/** The class the answer's data is parsed into; set by ApiClient. */
	Class<?> type;

	public ObjectCallback(Context context) {
		super(context);
	}

	/** On the worker thread, before parsing: returns the text to parse. */
	protected String onRawResponse(String raw) {
		return raw;
	}

	/** On the worker thread: the parsed data, or null. */
	public void onResult(final Object obj) {
		// The default posts onData so the typed onSuccess runs on the main thread; an override
		// that skips this still gets onFinish() posted by onResponse.
		runOnMain(new Runnable() {
			@Override
			public void run() {
				onData(obj);
			}
		});
	}

	/** On the main thread. */
	@SuppressWarnings("unchecked")
	public void onData(Object obj) {
		onSuccess((T) obj);
	}

	public void onSuccess(T data) {
	}

	@Override
	void onResponse(String raw) {
		raw = onRawResponse(raw);
		ServerMessage msg = parse(raw);
		if (msg == null) {
			return;
		}
		// A negative code skips payload parsing: deliver runs onAnswer's error chain and then
		// onFinish().
		if (msg.code < 0) {
			deliver(msg);
			return;
		}
		Object data;
		try {
			// A ServerMessage subtype is read from the whole body so its envelope fields are
			// filled too; any other type gets only the "data" member, and an absent or JSON null
			// data gives null.
			if (ServerMessage.class.isAssignableFrom(type)) {
				data = JsonUtils.getJson(raw, type);
			} else {
				Object value = new JSONObject(raw).opt("data");
				data = value == null || value == JSONObject.NULL ? null
						: JsonUtils.getJson(value.toString(), type);
			}
		} catch (JSONException e) {
			// Status 200 is passed because the transport succeeded and only the body failed to
			// parse; onHttpFailure then posts onFailure and onFinish().
			onHttpFailure(new HttpFailureException(200, "bad data: " + raw, e));
			return;
		}
		onResult(data);
		// Posted after onResult, whose default post of onData is queued first on the same looper,
		// so onFinish() follows onSuccess.
		runOnMain(new Runnable() {
			@Override
			public void run() {
				onFinish();
			}
		});
	}
}
