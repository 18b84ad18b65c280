/*
 * Holds a server-sent message and shows it to the user. When buttonText is set and the context is
 * an Activity that is not finishing, it shows a one-button dialog; otherwise it shows a toast.
 * code decides the button's action: -1 finishes the Activity and starts the app's launch intent,
 * and -3 only finishes it. With a non-Activity context, both codes kill the process. toString
 * serialises the fields to JSON via JsonUtils.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;

import cn.eltelio.zqb.MainActivity;

import com.xd.sdk.utils.JsonUtils;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import java.io.Serializable;

import kf156.view.DialogHelper;

public class ServerMessage implements Serializable {
	/** 弹框的文本信息 */
	@JsonField(value = "msg")
	public String message;

	/**
	 * 按钮点击后的处理
	 * <ul>
	 * <li>-1 关闭当前界面并重新启动应用</li>
	 * <li>-3 关闭当前界面</li>
	 * </ul>
	 */
	@JsonField(value = "code")
	public int code;

	/** 按钮名称 */
	@JsonField(value = "bn")
	public String buttonText;

	@JsonField(value = "af")
	public String action;

	/**
	 * balance, stopSeconds, dismissDelay and expireDays start at -1 rather than 0; showMessage
	 * reads none of them.
	 */
	@JsonField(value = "as")
	public float balance = -1f;

	@JsonField(value = "ts")
	public float stopSeconds = -1f;

	@JsonField(value = "dbb")
	public float dismissDelay = -1f;
	@JsonField(value = "exp")
	public int expireDays = -1;

	public final void showMessage(final Context context) {
		L.d(toString());
		final Activity activity = context instanceof Activity ? (Activity) context
				: null;
		if (!TextUtils.isEmpty(buttonText)) {
			// Any code other than -1 or -3 leaves the listener null, so the button gets no extra
			// action.
			DialogInterface.OnClickListener listener = null;
			if (code == -1) {
				// 关闭并重新启动应用
				listener = new DialogInterface.OnClickListener() {

					@Override
					public final void onClick(final DialogInterface dialog,
							final int which) {
						if (context instanceof Activity) {
							((Activity) context).finish();
							final Intent intent = context.getPackageManager()
									.getLaunchIntentForPackage(
											context.getPackageName());
							// Starts the app's launch intent after finishing the current Activity,
							// which brings the app back from its entry screen.
							context.startActivity(intent);
						} else {
							android.os.Process.killProcess(android.os.Process
									.myPid());
						}
					}
				};
			} else if (code == -3) {
				// 关闭当前界面
				listener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						if (context instanceof Activity) {
							((Activity) context).finish();
						} else {
							android.os.Process.killProcess(android.os.Process
									.myPid());
						}
					}
				};
			}
			// A finishing Activity, or a context that is not an Activity, falls through to the
			// toast path.
			if (context instanceof Activity
					&& !((Activity) context).isFinishing()) {
				// MainActivity renders message as HTML through DialogHelper, with an empty message
				// passed as ""; other activities pass the raw text to UIUtils.alert.
				if (context instanceof MainActivity) {
					DialogHelper.showDialog(context,
							TextUtils.isEmpty(message) ? ""
									: Html.fromHtml(message),
							buttonText, listener);
				} else {
					UIUtils.alert(context, message, buttonText, listener);
				}
			} else {
				showToast(activity, message);
			}
		} else {
			showToast(activity, message);
		}
	}

	/**
	 * Skips empty messages. With an Activity it posts the toast to the UI thread; otherwise it
	 * calls UIUtils.showToast on the current thread.
	 */
	private void showToast(final Activity activity, final String message) {
		if (!TextUtils.isEmpty(message)) {
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public final void run() {
						UIUtils.showToast(message);
					}
				});
			} else {
				UIUtils.showToast(message);
			}
		}
	}

	/**
	 * 对象序列化为json字符串
	 */
	@Override
	public String toString() {
		return JsonUtils.toJson(this);
	}

}
