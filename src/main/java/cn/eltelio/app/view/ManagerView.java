/*
 * Builds a scrolling column of a title bar, a user summary and five entry buttons, each opening a
 * MainActivity page through onClick. onShow reads the current user from AccountUtils to fill the
 * summary. It shows the sign-in button only when signed out and the bind button only when binding
 * is needed. The constructor calls onShow once; callers call it again to refresh. The static show
 * builds a standalone bind-phone dialog that sends the signed-in user's key.
 */
package cn.eltelio.app.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.eltelio.sharelib.R;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.zqb.OnBindSuccessListener;
import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.network.ObjectCallback;
import cn.eltelio.zqb.network.ResultCallback;
import cn.eltelio.zqb.tools.AccountUtils;
import cn.eltelio.zqb.tools.FormatUtils;
import kf156.application.MyApplication;
import unnamed.ServerMessage;

/**
 * The account tab: who is signed in, their money and coins, and the pages that manage the account
 * (sign in or bind a phone when due, balance, task rewards, invitations).
 */
public final class ManagerView extends ScrollView implements View.OnClickListener {

	private MainActivity activity;
	/**
	 * This field and the buttons below are kept so onClick can tell which entry was tapped and
	 * onShow can hide or show the first two.
	 */
	private TextView userText;
	private Button loginButton;
	private Button bindButton;
	private Button balanceButton;
	private Button rewardButton;

	public ManagerView(MainActivity activity) {
		super(activity);
		this.activity = activity;
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(activity).inflate(R.layout.title_bar, content);
		((TextView) content.findViewById(R.id.titleBar_text)).setText(R.string.tab_manager);
		content.findViewById(R.id.titleBar_leftBtn).setVisibility(View.INVISIBLE);
		userText = new TextView(activity);
		// The padding is in raw pixels, not dp.
		userText.setPadding(24, 24, 24, 24);
		content.addView(userText);
		loginButton = addEntry(content, "登录");
		bindButton = addEntry(content, "绑定手机");
		balanceButton = addEntry(content, "我的余额");
		rewardButton = addEntry(content, "任务奖励");
		// The invite entry is not kept; onClick treats any view it does not recognise as this one.
		addEntry(content, "邀请好友");
		addView(content);
		onShow();
	}

	/**
	 * Every entry shares this view as its listener, so onClick tells them apart by identity.
	 */
	private Button addEntry(LinearLayout content, String name) {
		Button button = new Button(activity);
		button.setText(name);
		button.setOnClickListener(this);
		content.addView(button);
		return button;
	}

	@Override
	public void onClick(View v) {
		if (v == loginButton) {
			activity.showLogin(true);
		} else if (v == bindButton) {
			activity.showCoinDialog();
		} else if (v == balanceButton) {
			activity.showAdView();
		} else if (v == rewardButton) {
			activity.showAccountView();
		} else {
			activity.showInviteView();
		}
	}

	/** Shows the signed-in user as the app last heard of them. */
	public void onShow() {
		// Read before the login check; its fields are used only when signed in.
		FormatUtils user = AccountUtils.getCurrentUser();
		if (AccountUtils.isLoggedIn()) {
			// A null phone shows as not bound. The balance goes through formatMoney, while the
			// coins print raw.
			userText.setText(user.nickname + "（ID " + user.userId + "）\n手机：" + (user.phone == null ? "未绑定" : user.phone)
					+ "\n余额：" + FormatUtils.formatMoney(user.getBalance(), true) + "元　金币：" + user.getCoins());
		} else {
			userText.setText("未登录");
		}
		loginButton.setVisibility(AccountUtils.isLoggedIn() ? View.GONE : View.VISIBLE);
		bindButton.setVisibility(AccountUtils.needsBinding() ? View.VISIBLE : View.GONE);
	}

	/** A tap on the tab's button brings the page back to its top. */
	public void onTabClick() {
		scrollTo(0, 0);
	}

	/** Back on a scrolled page goes to its top first; at the top it is not handled here. */
	public boolean handleBack() {
		// At the top, returning false lets the caller handle back itself.
		if (getScrollY() == 0) {
			return false;
		}
		scrollTo(0, 0);
		return true;
	}

	/**
	 * The bind-phone dialog: a code of kind codeType sent by SMS proves the phone, then the bind
	 * request (kind bindType) makes it the account's, and the listener gets the account's avatar.
	 */
	public static void show(final MainActivity activity, String title, final int codeType, final int bindType,
			final OnBindSuccessListener listener) {
		LinearLayout form = new LinearLayout(activity);
		form.setOrientation(LinearLayout.VERTICAL);
		final EditText phoneInput = new EditText(activity);
		phoneInput.setHint("手机号");
		phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
		form.addView(phoneInput);
		final EditText codeInput = new EditText(activity);
		codeInput.setHint("短信校验码");
		codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		form.addView(codeInput);
		Button sendButton = new Button(activity);
		sendButton.setText("获取校验码");
		form.addView(sendButton);
		// Both buttons get null listeners at build time. The positive one is rebound below, so a
		// tap there does not close the dialog before the server answers.
		final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setView(form)
				.setNegativeButton("取消", null).setPositiveButton("绑定", null).show();
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number is only trimmed; checking it is left to the server, whose message is
				// then shown.
				ApiClient.sendAuthCode(phoneInput.getText().toString().trim(), codeType, new ResultCallback(activity) {
					@Override
					public void onSuccess(ServerMessage msg) {
						msg.showMessage(activity);
					}
				});
			}
		});
		// getButton returns the button only after show(), which is why the dialog is shown first.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Needs a signed-in user, since getCurrentUser().userKey is read at tap time.
				ApiClient.bindPhone(phoneInput.getText().toString().trim(), codeInput.getText().toString().trim(), bindType,
						AccountUtils.getCurrentUser().userKey, new ObjectCallback<FormatUtils>(activity) {
							@Override
							public void onSuccess(FormatUtils user) {
								// The local user gets the bound phone, so onShow can display it
								// without a new request.
								AccountUtils.getCurrentUser().phone = user.phone;
								// The dialog closes only on success; otherwise it stays open for
								// another try.
								dialog.dismiss();
								listener.onPhoneBinded(user.avatarUrl);
							}
						});
			}
		});
	}
}
