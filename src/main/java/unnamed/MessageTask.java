/*
 * An hourly task that fetches the server's message and posts it as notification 21.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.network.ResultCallback;

/** Every hour asks the server about new tasks and shows its message as a notification. */
public class MessageTask extends NotificationTask {

	static final long INTERVAL = 60 * 60 * 1000L;
	/**
	 * A fixed id, so each new message replaces the previous notification.
	 */
	static final int NOTIFICATION_ID = 21;

	public MessageTask(Context context) {
		super(context);
	}

	@Override
	public long getWaitTime() {
		return timeLeft(INTERVAL);
	}

	@Override
	public void execute() {
		// Marked before the request, so a failed fetch still waits the full hour.
		markRun();
		ApiClient.fetchTasks(new ResultCallback(null) {
			@Override
			public void onSuccess(ServerMessage msg) {
				// Dropped after cancel, because the answer may arrive once the service has
				// stopped. The call is qualified because inside the callback a bare notify
				// resolves to Object.notify.
				if (!cancelled && !TextUtils.isEmpty(msg.message))
					MessageTask.this.notify(NOTIFICATION_ID, msg.message);
			}

			@Override
			public void onError(ServerMessage msg) {
			}
		});
	}
}
