/*
 * Handles clicks on the third-party login buttons. It checks that the platform's app is installed,
 * shows a progress dialog and starts a ShareSDK authorization. Results come back through
 * ShareLoginCallback and ShareLoginRequestCallback. login wraps the caller's listener, so every
 * result also dismisses the dialog, and a user-data result refreshes MainActivity. The static
 * getters read the token, id, nickname, avatar and gender from the platform's stored data, and
 * ShareLoginCallback uses them too.
 */
package cn.eltelio.zqb.tools;

import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.zqb.R;
import cn.eltelio.app.view.LoginView.LoginResultListener;

import com.xd.sdk.utils.UIUtils;

import kf156.application.MyActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApkInstaller;

public final class ShareLoginListener implements View.OnClickListener {

	private MyActivity activity;
	private LoginResultListener listener;

	/**
	 * The constructor is private, so instances come only from here; resultListener may be null,
	 * since each use of it is null-checked.
	 */
	public static ShareLoginListener create(MyActivity activity, LoginResultListener resultListener) {
		return new ShareLoginListener(activity, resultListener);
	}

	private ShareLoginListener(MyActivity a, LoginResultListener l) {
		this.activity = a;
		this.listener = l;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Each case checks the client app's package first; when it is missing, a toast asks for
		// installation and no progress dialog appears.
		case R.id.login_sinaweibo_tv: {
			String pkgName = "com.sina.weibo";
			if (ApkInstaller.isInstalled(activity, pkgName)) {
				login(activity, SinaWeibo.NAME, listener);
			} else {
				UIUtils.showToast("请先安装新浪微博");
			}
			break;
		}

		case R.id.login_wechat_tv: {
			String pkgName = "com.tencent.mm";
			if (ApkInstaller.isInstalled(activity, pkgName)) {
				login(activity, Wechat.NAME, listener);
			} else {
				UIUtils.showToast("请先安装微信");
			}
			break;
		}

		case R.id.login_qq_tv: {
			// Any one of these packages counts as QQ; the first match starts the login and
			// returns, so the toast below shows only when none is found.
			String[] pkgArray = {"com.tencent.mqq", "com.tencent.mobileqq", "com.tencent.qqlite",
					"com.tencent.mobileqqi", "com.tencent.minihd.qq"};
			for (final String pkgName : pkgArray) {
				if (ApkInstaller.isInstalled(activity, pkgName)) {
					login(activity, QQ.NAME, listener);
					return;
				}
			}
			UIUtils.showToast("请先安装QQ");
			break;
		}

		default:
			break;
		}

	}

	private void login(final MyActivity activity, String platform, final LoginResultListener listener) {
		activity.showProgressDialog("登录中，请稍候...");

		// listener2 is what the callback classes actually call. It forwards to the caller first
		// and then clears the dialog shown above, on success, failure and cancel alike.
		final LoginResultListener listener2 = new LoginResultListener() {

			@Override
			public void onResult(int loginType, FormatUtils userData) {
				if (listener != null) {
					listener.onResult(loginType, userData);
				}
				if (activity != null) {
					activity.dismissProgressDialog();
				}
				if (MainActivity.instance != null) {
					// Only the FormatUtils overload, used by ShareLoginRequestCallback after a
					// successful server login, refreshes MainActivity; the String overload leaves
					// it alone.
					MainActivity.instance.updateUserInfo(userData.getNickname(), userData.getAvatarUrl());
				}
			}

			@Override
			public void onResult(int loginType, String result) {
				if (listener != null) {
					listener.onResult(loginType, result);
				}
				if (activity != null) {
					activity.dismissProgressDialog();
				}
			}
		};

		final ShareLoginCallback shareLoginCallback = new ShareLoginCallback(this, listener2, activity);
		// initSDK runs before getPlatform, and the listener is set before authorize, so the result
		// reaches shareLoginCallback.
		ShareSDK.initSDK(activity);
		Platform platform2 = ShareSDK.getPlatform(platform);
		platform2.setPlatformActionListener(shareLoginCallback);
		platform2.authorize();
	}
	
	public static String getAccessToken(Platform platform) {
		return platform.getDb().getToken();
	}
	
	public static String getUserId(Platform platform) {
		String userId;
		// WeChat's exported data is parsed as JSON and its unionid preferred; an empty export, no
		// unionid or bad JSON falls back to getUserId. Example: {"unionid":"u1"} gives "u1", while
		// {} gives getDb().getUserId().
		if (platform.getName().equals(Wechat.NAME)) {
			// 用微信的unionid做用户ID
			userId = platform.getDb().exportData();
			if (!TextUtils.isEmpty(userId)) {
				try {
					JSONObject jsonObject = new JSONObject(userId);
					if (jsonObject.has("unionid")) {
						userId = jsonObject.getString("unionid");
					} else {
						userId = platform.getDb().getUserId();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					userId = platform.getDb().getUserId();
				}
			} else {
				userId = platform.getDb().getUserId();
			}

		} else {
			userId = platform.getDb().getUserId();
		}
		return userId;
	}

	public static String getNickname(Platform platform) {
		return platform.getDb().getUserName();
	}

	public static String getAvatarUrl(Platform platform) {
		return platform.getDb().getUserIcon();
	}

	public static boolean isMale(Platform platform) {
		boolean male = false;
		String userGender = platform.getDb().getUserGender();
		// Only the exact lowercase "m" counts as male; null, empty, "f" or "M" all give false.
		if (!TextUtils.isEmpty(userGender) && userGender.equals("m")) {
			male = true;
		}
		return male;
	}
}
