package cn.eltelio.zqb;

import android.content.Context;

import cn.eltelio.zqb.network.ResultCallback;
import cn.eltelio.zqb.tools.AccountUtils;

import unnamed.ServerMessage;

final class MainActivity$18$1 extends ResultCallback {
	MainActivity$18$1(MainActivity$18 paramMainActivity18, Context paramContext) {
		super(paramContext);
		parent = paramMainActivity18;
	}

	final MainActivity$18 parent;

	@Override
	public final void onSuccess(ServerMessage paramServerMessage) {
		super.onSuccess(paramServerMessage);
		paramServerMessage.showMessage(MainActivity.instance);
		AccountUtils.disableMeituCount();
	}

	@Override
	public final void onError(ServerMessage paramServerMessage) {
		super.onError(paramServerMessage);
		if (paramServerMessage.code == -2) {
			AccountUtils.disableMeituCount();
		}
	}
}
