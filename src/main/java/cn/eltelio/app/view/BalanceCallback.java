/*
 * Receives the balance request result for one AccountBalanceView and renders it into that view's
 * inflated layout. On success it writes eight amounts. When the result carries items, it turns the
 * frozen-balance row into an expandable list: it adds one inflated row per item and puts a
 * DetailToggleListener on the row's header. Null data, cancellation and HTTP failure all hide the
 * loading indicator and remove the page.
 */
package cn.eltelio.app.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.eltelio.sharelib.R;
import cn.eltelio.zqb.network.ObjectCallback;
import cn.eltelio.zqb.tools.FormatUtils;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.ScreenScal;
import com.xd.sdk.utils.UIUtils;

import unnamed.BalanceInfo;
import unnamed.ServerMessage;

final class BalanceCallback extends ObjectCallback {

	final AccountBalanceView accountView;

	BalanceCallback(AccountBalanceView view, Context context) {
		super(context);
		accountView = view;
	}

	@Override
	public void onSuccess(Object data) {
		BalanceInfo info = (BalanceInfo) data;
		accountView.activity.hideLoading();
		// A null result counts as a load error, so nothing is rendered. The page is removed and a
		// retry-later toast is shown.
		if (info == null) {
			accountView.returnToMain();
			UIUtils.showToast("加载数据出错，请稍候重试！");
			return;
		}
		setBalance(R.id.todayBalance, info.todayCoins);
		setBalance(R.id.yesterdayBalance, info.yesterdayCoins);
		setBalance(R.id.weekBalance, info.weekCoins);
		setBalance(R.id.monthBalance, info.monthCoins);
		setBalance(R.id.totalBalance, info.totalCoins);
		setBalance(R.id.pendingBalance, info.pendingCoins);
		setBalance(R.id.frozenBalance, info.frozenCoins);
		setBalance(R.id.canUseBalance, info.coinBalance);
		// The toggle, the detail button and the rows are only set up for a non-empty item list.
		// Otherwise the frozen row keeps its layout defaults.
		if (info.items != null && info.items.length > 0) {
			BalanceInfo.BalanceItem[] items = info.items;
			((TextView) accountView.findViewById(R.id.frozenBalance)).setGravity(Gravity.LEFT);
			accountView.findViewById(R.id.frozenDetailBtn).setVisibility(View.VISIBLE);
			accountView.findViewById(R.id.frozenBalanceHeader).setOnClickListener(new DetailToggleListener(this));
			LinearLayout detailList = (LinearLayout) accountView.findViewById(R.id.frozenDetails);
			// All rows share one params object, so each row gets the same 5dp bottom margin,
			// converted to pixels by ScreenScal.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = ScreenScal.dip2px(5);
			for (BalanceInfo.BalanceItem item : items) {
				// The row is inflated without a parent, so its layout comes from the params passed
				// to addView below.
				LinearLayout li = (LinearLayout) accountView.activity.getLayoutInflater().inflate(2130903063, null);
				((TextView) li.findViewById(R.id.balanceDesc)).setText("" + item.name);
				((TextView) li.findViewById(R.id.balanceAmount)).setText("+" + FormatUtils.formatAmount(item.amount));
				detailList.addView(li, params);
			}
		}
	}

	@Override
	public void onCancelled(ServerMessage message) {
		// The superclass handler runs first, then the loading indicator is hidden and the page is
		// closed.
		super.onCancelled(message);
		accountView.activity.hideLoading();
		accountView.returnToMain();
	}

	@Override
	public void onFailure(HttpFailureException exception) {
		accountView.activity.hideLoading();
		UIUtils.showToast("网络错误 code=" + exception.getStatusCode() + ":" + exception.getMessage());
		accountView.returnToMain();
	}

	/**
	 * Each label reads as a plus sign, then the FormatUtils result, then the coin suffix. viewID
	 * must exist in the inflated layout, or setText fails.
	 */
	private void setBalance(int viewID, float f) {
		TextView label = (TextView) accountView.findViewById(viewID);
		label.setText("+" + FormatUtils.formatAmount(f) + "金币");
	}
}
