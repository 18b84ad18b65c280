/*
 * Shows the account-balance page inside MainActivity. The constructor hides the tab bar, inflates
 * the layout, wires both title-bar buttons to this view and starts ApiClient.getBalance with a
 * BalanceCallback that either fills the page or removes it. The left button closes the page and
 * the right one opens a share dialog. The panel lifecycle hooks are empty.
 */
package cn.eltelio.app.view;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.eltelio.sharelib.R;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.zqb.PanelStateListener;
import cn.eltelio.zqb.network.ApiClient;

import unnamed.ShareUtils;

public final class AccountBalanceView extends LinearLayout implements View.OnClickListener, PanelStateListener {

	MainActivity activity;

	public AccountBalanceView(MainActivity mainActivity) {
		super(mainActivity);
		activity = mainActivity;
		activity.setTabBarVisible(false);
		activity.getLayoutInflater().inflate(2130903062, this, true);
		((ImageButton) findViewById(R.id.titleBar_leftBtn)).setOnClickListener(this);
		((TextView) findViewById(R.id.titleBar_text)).setText("账户余额");
		((ImageButton) findViewById(R.id.titleBar_rightBtn)).setOnClickListener(this);
		// Every BalanceCallback outcome calls hideLoading, so the loading indicator shown here is
		// always hidden again.
		activity.showLoading();
		ApiClient.getBalance(new BalanceCallback(this, activity));
	}

	/**
	 * Package-visible so that BalanceCallback can close the page on null data, cancellation or
	 * HTTP failure.
	 */
	final void returnToMain() {
		activity.removePage(this);
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
			case R.id.titleBar_leftBtn:
				returnToMain();
				break;
			case R.id.titleBar_rightBtn:
				ShareUtils.showShareDialog(activity);
				break;
		}
	}

	@Override
	public final void onShow() {
		
	}

	@Override
	public final void onHide() {
		
	}

	@Override
	public final void onReset() {
		
	}
}
