/*
 * Handles the server's reply to the third-party login request sent from ShareLoginCallback. A
 * successful reply becomes the current user. The platform name, user id and token are then saved
 * through AccountUtils.loginRecord, and the user is passed to the wrapped listener. Network
 * failures and server errors pass their text to the same listener with code 2.
 */
package cn.eltelio.zqb.tools;

import android.content.Context;

import cn.eltelio.zqb.network.ObjectCallback;
import cn.eltelio.app.view.LoginView.LoginResultListener;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.UIUtils;

import kf156.application.MyApplication;

import unnamed.ServerMessage;

final class ShareLoginRequestCallback extends ObjectCallback {

    final ShareLoginCallback outer;
    private final LoginResultListener loginListener;
    private final String platformName;
    private final String userId;
    private final String accessToken;

    ShareLoginRequestCallback(ShareLoginCallback shareLoginCallback, Context context, LoginResultListener l, String platform, String userId, String accessToken) {
        super(context);
        this.outer = shareLoginCallback;
        loginListener = l;
        this.platformName = platform;
        this.userId = userId;
        this.accessToken = accessToken;
    }

    @Override
    public void onSuccess(Object object) {
        // The reply is cast and stored before the record is saved and the listener runs, so
        // listeners already see MyApplication.currentUser set.
        MyApplication.currentUser = (FormatUtils) object;
        UIUtils.showToast("登录成功!");

        // The token was captured in ShareLoginCallback before removeAccount ran.
        AccountUtils.loginRecord.save(this.platformName, this.userId, this.accessToken);

        if (this.loginListener != null) {
            this.loginListener.onResult(2, MyApplication.currentUser);
        }
    }

    @Override
    public void onFailure(HttpFailureException e) {
        if (this.loginListener != null) {
            this.loginListener.onResult(2, e.toString());
        }
    }

    @Override
    public void onError(ServerMessage serverMessage) {
        // The base handler runs first, then the listener receives the message as text; onFailure
        // makes no super call.
        super.onError(serverMessage);
        if (this.loginListener != null) {
            this.loginListener.onResult(2, serverMessage.toString());
        }
    }
}
