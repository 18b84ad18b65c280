/*
 * Treats the parsed envelope itself as the result. onAnswer is redirected to onResult, which sends
 * a code of 0 or more to onSuccess and a lower code to onServerError, bypassing onMessage and
 * onErrorMessage.
 */
package cn.eltelio.zqb.network;

import android.content.Context;

import unnamed.ServerMessage;

/** Hears an API request whose answer is the ServerMessage itself. */
public class ResultCallback extends ServerMessageHandler {

	public ResultCallback(Context context) {
		super(context);
	}

	@Override
	void onAnswer(ServerMessage msg) {
		onResult(msg);
	}

	/** Every answer: a code of 0 or more is a success, below 0 goes down the error chain. */
	public void onResult(ServerMessage msg) {
		if (msg.code >= 0) {
			onSuccess(msg);
		} else {
			onServerError(msg);
		}
	}

	/** Shows nothing: callers show the message where they want it. */
	public void onSuccess(ServerMessage msg) {
	}
}
