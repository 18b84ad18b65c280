/*
 * On success, stores the nickname this callback was built with rather than one read back from the
 * server message. It then finishes with RESULT_OK, and onFinish dismisses the progress.
 */
package cn.eltelio.dbm;

import android.app.Activity;
import android.content.Context;

import cn.eltelio.zqb.network.ObjectCallback;

import com.xd.sdk.utils.UIUtils;

import kf156.application.MyApplication;

import unnamed.ServerMessage;

/** The server saved the new nickname: the user has it, and the screen closes with OK. */
final class NickUpdateCallback extends ObjectCallback<ServerMessage> {
	private final NickActivity activity;
	private final String nick;

	NickUpdateCallback(Context context, NickActivity activity, String nick) {
		super(context);
		this.activity = activity;
		this.nick = nick;
	}

	@Override
	public void onSuccess(ServerMessage msg) {
		MyApplication.config.nickname = nick;
		UIUtils.showToast("昵称修改成功");
		// The result is set before finish so that it reaches the screen that started this one.
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	@Override
	public void onFinish() {
		activity.dismissProgress();
	}
}
