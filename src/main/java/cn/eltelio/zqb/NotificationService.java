/*
 * Started, non-bindable service that runs polling tasks on its own thread. onCreate registers the
 * tasks, adding RewardTask only when no account exists, and starts the loop. Each pass executes
 * the tasks that are due while the network is up, then sleeps for the shortest remaining wait. The
 * loop calls stopSelf when it ends, and onDestroy cancels and clears the tasks.
 */
package cn.eltelio.zqb;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.xd.sdk.utils.DeviceUtils;
import com.xd.sdk.utils.L;

import java.util.ArrayList;

import unnamed.CleanupTask;
import unnamed.MessageTask;
import unnamed.NotificationTask;
import unnamed.RewardTask;
import unnamed.SyncTask;

import cn.eltelio.zqb.tools.AccountUtils;

public class NotificationService extends Service implements Runnable {
	private boolean stopped = false;
	private ArrayList<NotificationTask> tasks = new ArrayList<NotificationTask>();
	// 等待时间
	public static long waitTime;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		L.w("NotificationService onCreate");
		stopped = false;
		addTask(new MessageTask(this));
		if (!AccountUtils.hasAccount())
			addTask(new RewardTask(this));
		addTask(new SyncTask(this));
		addTask(new CleanupTask(this));
		new Thread(this).start();
	}

	// 添加任务
	private void addTask(NotificationTask task) {
		// Null tasks are skipped, and so are tasks already present by equals.
		if (task != null && !tasks.contains(task))
			tasks.add(task);
	}

	@Override
	public void run() {
		try {
			for (int i = 0; i < tasks.size(); i++)
				L.w(tasks.get(i).getClass().getName());
			long waitTime;
			while (!stopped && tasks.size() > 0) {
				waitTime = Long.MAX_VALUE;
				for (NotificationTask task : tasks) {
					long t = task.getWaitTime();
					// A due task is skipped while offline; its wait of zero or less then pulls the
					// pass's minimum down to the one-minute default, so it is retried soon.
					if (t <= 0 && DeviceUtils.isNetworkAvailable()) {
						task.execute();
						t = task.getWaitTime();
					}
					L.w(task.getClass().getName() + " waitTime=" + t);
					if (t < waitTime)
						waitTime = t;
				}
				// For example, waits of 30000 and -5 give a minimum of -5, which becomes 60000 ms.
				if (waitTime <= 0)
					waitTime = 1 * 60 * 1000;// 默认1分钟
				L.w("waitTime=" + waitTime);
				NotificationService.waitTime = waitTime;
				Thread.sleep(waitTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopSelf();
	}

	@Override
	public void onDestroy() {
		L.w("NotificationService onDestroy");
		// The loop sees this flag only after its current sleep returns.
		stopped = true;
		for (NotificationTask task : tasks)
			task.cancel();
		tasks.clear();
		tasks = null;
		super.onDestroy();
	}
}
