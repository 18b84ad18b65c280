/*
 * Waits out a task's experience time on the main looper and then polls AccountUtils once; a
 * successful answer brings up the toast and stops the service.
 */
package cn.eltelio.zqb;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cn.eltelio.zqb.tools.AccountUtils;

import com.xd.sdk.utils.UIUtils;

import unnamed.ApiResponse;
import unnamed.AppItem2;

/**
 * Runs while the user tries the app of the task in the "TaskItem" extra (MainActivity stops it on
 * return). When the task's experience time is up and ExperienceTracker counts the app as used
 * long enough, it tells the user to come back for the reward.
 */
public class ProcessService extends Service {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable check = new Runnable() {
		@Override
		public void run() {
			ApiResponse response = AccountUtils.pollExperience();
			if (response != null && response.success) {
				UIUtils.showToast("体验时间已到，请返回领取奖励");
				stopSelf();
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppItem2 item = intent == null ? null : (AppItem2) intent.getSerializableExtra("TaskItem");
		// Each start drops any earlier pending check, so only the latest task's timer runs.
		handler.removeCallbacks(check);
		if (item != null)
			handler.postDelayed(check, item.experienceTime * 1000L);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Removes the pending check so it never runs after the service is gone.
		handler.removeCallbacks(check);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
