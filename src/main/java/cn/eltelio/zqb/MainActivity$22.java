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

final class MainActivity$22 implements Runnable {
	MainActivity$22(MainActivity paramMainActivity, TaskSetting setting) {
		activity = paramMainActivity;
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
				if (which == -1) {
					if (AccountUtils.isStatsEnabled())
						StatsReporter.onEvent(activity, "o_update");
					activity.downloadUpdate(url,
							new StringBuilder(String.valueOf(activity.getString(R.string.app_name)))
									.append("_").append(setting.versionName).toString());
				}
			}
		};
		String ss = MyApplication.hasExternalStorage ? Environment.getExternalStorageDirectory() + "/zqb/app/"
				: MyApplication.getContext().getCacheDir().getAbsolutePath() + "/";
		String s2 = new StringBuilder(String.valueOf(activity.getString(R.string.app_name)))
				.append("_").append(setting.versionName).toString();
		String s3 = new StringBuilder(String.valueOf(ss)).append(s2).append(".apk").toString();
		new File(s3).exists();
		String s0 = setting.message;
		String s1;
		if (TextUtils.isEmpty(setting.message)) {
			StringBuilder stringbuilder = new StringBuilder("当前有新版本");
			if (TextUtils.isEmpty(setting.versionName)) {
				s1 = "";
			} else {
				s1 = " v" + setting.versionName + " ";
			}
			s0 = stringbuilder.append(s1).append("发布，建议大家即时更新，新版本会增加更多的金币任务，也会提高软件的应用体验。")
					.toString();
		}

		ConfirmDialog.show(activity, new StringBuilder(String.valueOf(setting.versionName)).append("更新说明")
				.toString(), Html.fromHtml(s0), listener, null);
		if (AccountUtils.isStatsEnabled())
			StatsReporter.onEvent(activity, "p_update_dialog");
	}
}
