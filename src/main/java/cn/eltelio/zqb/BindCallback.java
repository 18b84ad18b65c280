/*
 * Records in AppPrefs that push binding succeeded; the receiver argument is not kept, and only
 * success is handled here.
 */
package cn.eltelio.zqb;

import android.content.Context;

import cn.eltelio.zqb.network.ObjectCallback;
import cn.eltelio.zqb.tools.AppPrefs;

import unnamed.ServerMessage;

/** The server took the push ids: they are not reported again. */
public class BindCallback extends ObjectCallback<ServerMessage> {

	public BindCallback(BaiDuPushMessageReceiver receiver, Context context) {
		super(context);
	}

	@Override
	public void onSuccess(ServerMessage msg) {
		AppPrefs.setPushBound(true);
	}
}
