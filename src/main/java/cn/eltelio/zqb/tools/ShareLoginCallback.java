/*
 * Takes the ShareSDK authorization result for a login started by ShareLoginListener and turns it
 * into a server login. On completion it reads the token and profile through ShareLoginListener's
 * getters and clears the platform account. It then calls ApiClient.loginByThirdParty with a
 * ShareLoginRequestCallback. Errors, cancels and missing data go straight to the
 * LoginResultListener with code 2 and a message.
 */
package cn.eltelio.zqb.tools;

import android.app.Activity;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.app.view.LoginView.LoginResultListener;

import com.xd.sdk.utils.L;

import java.util.HashMap;

final class ShareLoginCallback implements PlatformActionListener {

	final ShareLoginListener outer;
	private final LoginResultListener loginListener;
	private final Activity activity;

	ShareLoginCallback(ShareLoginListener share, LoginResultListener l, Activity a) {
		outer = share;
		loginListener = l;
		activity = a;
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		L.w("onError " + platform + " " + action + " " + throwable.toString());
		throwable.printStackTrace();
		if (loginListener != null) {
				loginListener.onResult(2, throwable.toString());
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
		L.w("onComplete " + platform + " " + action);
		final String platformName = platform.getName();
		// Every value is read before removeAccount, since each getter reads from platform.getDb().
		final String accessToken = ShareLoginListener.getAccessToken(platform);
		final String userId = ShareLoginListener.getUserId(platform);
		final String username = ShareLoginListener.getNickname(platform);
		final String avatar = ShareLoginListener.getAvatarUrl(platform);
		final boolean male = ShareLoginListener.isMale(platform);
		platform.removeAccount();

		// Only userId and platformName are checked; an empty nickname, avatar or token still goes
		// to the server.
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(platformName)) {
			if (loginListener != null) {
				loginListener.onResult(2, "获取第三方登录平台数据失败");
			}
		} else {
			ApiClient.loginByThirdParty(userId, platformName, username, avatar, male,
					new ShareLoginRequestCallback(this, activity, loginListener, platformName, userId, accessToken));
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		L.w("onCancel " + platform + " " + action);
		if (loginListener != null) {
			// A cancel uses code 2 with empty text, the same code as every other result here, so
			// it differs only in its message.
			loginListener.onResult(2, "");
		}
	}
}
