/*
 * Turns a raw response body into main-thread callbacks. onResponse parses the envelope on the
 * worker thread, deliver posts onAnswer and then onFinish(), and onAnswer splits on the code. A
 * non-2xx result and a body that is not an envelope both go through onHttpFailure, which posts
 * onFailure and then onFinish(). Every path posts through runOnMain, so subclass callbacks may
 * touch views.
 */
package cn.eltelio.zqb.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.JsonUtils;
import com.xd.sdk.utils.L;

import unnamed.ServerMessage;

/**
 * Hears the answer to one API request, on the main thread. The answer is a ServerMessage: a
 * code of 0 or more goes to onMessage, a code below 0 down the error chain (onErrorMessage,
 * onServerError, onError, onFinish(ServerMessage), onCancelled, each passing it on by default,
 * the last showing the message), and a request that got no 2xx answer to onFailure. onFinish()
 * comes last. The base of the other callbacks.
 */
public class ServerMessageHandler {
	/** May be null; the message is then shown as a toast. */
	protected final Context context;

	public ServerMessageHandler(Context context) {
		this.context = context;
	}

	public void onMessage(ServerMessage msg) {
	}

	public void onErrorMessage(ServerMessage msg) {
		onServerError(msg);
	}

	public void onServerError(ServerMessage msg) {
		onError(msg);
	}

	public void onError(ServerMessage msg) {
		onFinish(msg);
	}

	public void onFinish(ServerMessage msg) {
		onCancelled(msg);
	}

	public void onCancelled(ServerMessage msg) {
		msg.showMessage(context);
	}

	public void onFailure(HttpFailureException e) {
		L.e(e);
	}

	/** After every outcome. */
	public void onFinish() {
	}

	/** On the worker thread: the body of a 2xx answer. */
	void onResponse(String raw) {
		// A null from parse has already been reported through onHttpFailure, so nothing more is
		// posted here and onFinish() still runs once per answer.
		ServerMessage msg = parse(raw);
		if (msg != null) {
			deliver(msg);
		}
	}

	/** Hands a parsed answer to onAnswer, then onFinish(), on the main thread. */
	final void deliver(final ServerMessage msg) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				// Both calls share one Runnable, so onFinish() always runs after the answer has
				// been handled.
				onAnswer(msg);
				onFinish();
			}
		});
	}

	/** On the main thread: a parsed answer. */
	void onAnswer(ServerMessage msg) {
		if (msg.code >= 0) {
			onMessage(msg);
		} else {
			onErrorMessage(msg);
		}
	}

	/** On the worker thread: the request got no 2xx answer. */
	void onHttpFailure(final HttpFailureException e) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				onFailure(e);
				onFinish();
			}
		});
	}

	/** The answer's envelope, or null after handing a body that is none to onHttpFailure. */
	final ServerMessage parse(String raw) {
		ServerMessage msg = JsonUtils.getJson(raw, ServerMessage.class);
		if (msg == null) {
			onHttpFailure(new HttpFailureException(200, "not an API answer: " + raw, null));
		}
		return msg;
	}

	static void runOnMain(Runnable r) {
		// A Handler bound to the main looper accepts posts from any thread, and they run in the
		// order they were made.
		new Handler(Looper.getMainLooper()).post(r);
	}
}
