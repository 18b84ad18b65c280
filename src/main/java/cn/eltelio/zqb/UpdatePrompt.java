/*
 * Shows the new-version dialog from a TaskSetting: the setting's message as HTML, or a built
 * default that names the version, under a title made of versionName plus a fixed suffix. The
 * positive button logs an event when stats are on and starts downloadUpdate with the setting's url
 * and a file name of the app name, an underscore and the version. Showing the dialog logs its own
 * event.
 */
package cn.eltelio.zqb;

import android.content.DialogInterface;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;

import cn.eltelio.zqb.tools.AccountUtils;

import com.xd.sdk.R;

import java.io.File;

import kf156.application.MyApplication;

import unnamed.ConfirmDialog;
import unnamed.StatsReporter;
import unnamed.TaskSetting;

final class UpdatePrompt implements Runnable {
	UpdatePrompt(MainActivity activity, TaskSetting setting) {
		this.activity = activity;
		this.setting = setting;
	}

	final MainActivity activity;
	private final TaskSetting setting;

	@Override
	public final void run() {
		String url = setting.url;
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					if (AccountUtils.isStatsEnabled())
						StatsReporter.onEvent(activity, "o_update");
					// With versionName 2.1 the name is the app name followed by _2.1.
					activity.downloadUpdate(url,
							new StringBuilder(String.valueOf(activity.getString(R.string.app_name)))
									.append("_").append(setting.versionName).toString());
				}
			}
		};
		String downloadDir = MyApplication.hasExternalStorage ? Environment.getExternalStorageDirectory() + "/zqb/app/"
				: MyApplication.getContext().getCacheDir().getAbsolutePath() + "/";
		String fileName = new StringBuilder(String.valueOf(activity.getString(R.string.app_name)))
				.append("_").append(setting.versionName).toString();
		String filePath = new StringBuilder(String.valueOf(downloadDir)).append(fileName).append(".apk").toString();
		new File(filePath).exists();
		String message = setting.message;
		String version;
		// Only an empty server message is replaced; with no versionName the default text leaves
		// the version out, otherwise it puts in, for example, " v2.1 ".
		if (TextUtils.isEmpty(setting.message)) {
			StringBuilder stringbuilder = new StringBuilder("当前有新版本");
			if (TextUtils.isEmpty(setting.versionName)) {
				version = "";
			} else {
				version = " v" + setting.versionName + " ";
			}
			message = stringbuilder.append(version).append("发布，建议大家即时更新，新版本会增加更多的金币任务，也会提高软件的应用体验。")
					.toString();
		}

		// Html.fromHtml lets a server message carry markup such as line breaks or bold.
		ConfirmDialog.show(activity, new StringBuilder(String.valueOf(setting.versionName)).append("更新说明")
				.toString(), Html.fromHtml(message), listener, null);
		if (AccountUtils.isStatsEnabled())
			StatsReporter.onEvent(activity, "p_update_dialog");
	}
}
