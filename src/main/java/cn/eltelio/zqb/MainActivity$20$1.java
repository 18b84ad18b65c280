package cn.eltelio.zqb;

import android.content.Context;

import cn.eltelio.zqb.network.ResultCallback;
import cn.eltelio.zqb.tools.AccountUtils;

import unnamed.ServerMessage;

final class MainActivity$20$1 extends ResultCallback {
	MainActivity$20$1(MainActivity$20 paramMainActivity20, Context paramContext) {
		super(paramContext);
		parent = paramMainActivity20;
	}

	final MainActivity$20 parent;

	@Override
	public final void onSuccess(ServerMessage paramServerMessage) {
		super.onSuccess(paramServerMessage);
		paramServerMessage.showMessage(MainActivity.instance);
		AccountUtils.saveReadCount(-1);
	}

	@Override
	public final void onError(ServerMessage paramServerMessage) {
		super.onError(paramServerMessage);
		if (paramServerMessage.code == -2) {
			AccountUtils.saveReadCount(-1);
		}
	}
}
