package unnamed;

import android.content.Context;

import com.xd.sdk.download.AppDownloadManager;
import com.xd.sdk.utils.DeviceUtils;

import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.network.ObjectCallback;

/**
 * Every two hours on Wi-Fi fetches the apps the server wants downloaded ahead and queues those
 * neither queued nor installed yet, as background downloads that prompt nobody.
 */
public class SyncTask extends NotificationTask {

	static final long INTERVAL = 2 * 60 * 60 * 1000L;

	public SyncTask(Context context) {
		super(context);
	}

	@Override
	public long getWaitTime() {
		return timeLeft(INTERVAL);
	}

	@Override
	public void execute() {
		if (!"wifi".equalsIgnoreCase(DeviceUtils.getConnectType()))
			return;
		markRun();
		ApiClient.loadDownloadTasks(new ObjectCallback<TaskInfo[]>(null) {
			@Override
			public void onSuccess(TaskInfo[] list) {
				if (cancelled || list == null)
					return;
				for (TaskInfo info : list)
					if (AppDownloadManager.getTask(info.id) == null && !ApkInstaller.isInstalled(SyncTask.this.context, info.packageName))
						AppDownloadManager.addTask(info);
			}

			@Override
			public void onError(ServerMessage msg) {
			}
		});
	}
}
