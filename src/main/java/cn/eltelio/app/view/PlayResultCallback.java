/*
 * Handles the bet response for CoinFlipView. Every outcome switches the view to auto flip, so the
 * spinning coin slows and stops. Only a successful reply is kept as pendingResult, where it
 * decides the landing face and the new balance.
 */
package cn.eltelio.app.view;

import android.content.Context;

import cn.eltelio.zqb.network.ResultCallback;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.UIUtils;

import unnamed.ServerMessage;

final class PlayResultCallback extends ResultCallback {
	final CoinFlipView coinFlipView;

	PlayResultCallback(CoinFlipView coinFlipView, Context context) {
		super(context);
		this.coinFlipView = coinFlipView;
	}

	@Override
	public void onSuccess(ServerMessage result) {
		super.onSuccess(result);
		coinFlipView.pendingResult = result;
		coinFlipView.enableAutoFlip();
	}

	@Override
	public void onError(ServerMessage result) {
		coinFlipView.enableAutoFlip();
		super.onError(result);
	}

	@Override
	public void onFailure(HttpFailureException exception) {
		coinFlipView.enableAutoFlip();
		UIUtils.showToast("网络错误，请重试");
	}
}
