/*
 * Handles the answer to the read report: on success it shows the server's message and saves -1 as
 * the count, which the listener treats as off; an error with code -2 does the same.
 */
package cn.eltelio.zqb;

import android.content.Context;

import cn.eltelio.zqb.network.ResultCallback;
import cn.eltelio.zqb.tools.AccountUtils;

import unnamed.ServerMessage;

final class ToutiaoReadReportCallback extends ResultCallback {
	ToutiaoReadReportCallback(ToutiaoReadListener parent, Context context) {
		super(context);
		this.parent = parent;
	}

	final ToutiaoReadListener parent;

	@Override
	public final void onSuccess(ServerMessage message) {
		super.onSuccess(message);
		message.showMessage(MainActivity.instance);
		AccountUtils.saveToutiaoCount(-1);
	}

	@Override
	public final void onError(ServerMessage message) {
		super.onError(message);
		if (message.code == -2) {
			AccountUtils.saveToutiaoCount(-1);
		}
	}
}
