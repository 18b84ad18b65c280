/*
 * Receives the server's reply after a payment outcome is reported, for either a deposit or a
 * checkout. A success stores the returned coin count in the app config, then shows the done or
 * failed dialog depending on paid. A server error or network failure always shows the failed
 * dialog. Exactly one of deposit and checkout is set, and showDone and showFailed route to that
 * screen's static dialog method.
 */
package cn.eltelio.dbm;

import android.content.Context;

import cn.eltelio.zqb.network.ObjectCallback;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;

import kf156.application.MyApplication;

import unnamed.CoinBalance;
import unnamed.ServerMessage;

/**
 * Hears the server take note of a payment's outcome (a deposit or a checkout): the user's coins as
 * the server now counts them, then the "done" or "failed" dialog.
 */
final class PayReportCallback extends ObjectCallback<CoinBalance> {
	private final DepositActivity deposit;
	private final ProductBuyListActivity checkout;
	/**
	 * Whether the payment itself completed; it only chooses the dialog once the server has
	 * answered.
	 */
	private final boolean paid;

	PayReportCallback(Context context, DepositActivity activity, boolean paid) {
		super(context);
		this.deposit = activity;
		this.checkout = null;
		this.paid = paid;
	}

	PayReportCallback(Context context, ProductBuyListActivity activity, boolean paid) {
		super(context);
		this.deposit = null;
		this.checkout = activity;
		this.paid = paid;
	}

	@Override
	public void onSuccess(CoinBalance balance) {
		// The coin count is stored even when paid is false, so the app keeps the server's figure
		// either way.
		MyApplication.config.coins = balance.coins;
		if (paid)
			showDone(deposit != null ? "充值成功，夺宝币已到账" : "支付成功，祝您好运！");
		else
			showFailed("支付未完成");
	}

	@Override
	public void onError(ServerMessage msg) {
		// A server error shows the failed dialog even when paid is true, with the server's own
		// text.
		showFailed(msg.message);
	}

	@Override
	public void onFailure(HttpFailureException e) {
		showFailed("网络异常，支付结果未能提交");
	}

	/**
	 * Checks deposit for null to pick the screen; a null deposit implies checkout is set.
	 */
	private void showDone(String message) {
		if (deposit != null)
			DepositActivity.showPayDone(deposit, message);
		else
			ProductBuyListActivity.showPayDone(checkout, message);
	}

	private void showFailed(String message) {
		if (deposit != null)
			DepositActivity.showPayFailed(deposit, message);
		else
			ProductBuyListActivity.showPayFailed(checkout, message);
	}
}
