/*
 * A main-thread Handler that reloads the latest results when it gets message 0, marking the grid
 * as refreshing so that page 0 replaces the rows shown.
 */
package cn.eltelio.dbm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Message 0 reloads the first page of the latest results in place of what is shown. */
final class ResultUpdateHandler extends Handler {
	private final ResultProductListActivity activity;

	ResultUpdateHandler(ResultProductListActivity activity) {
		// Bound to the main looper, so handleMessage runs on the UI thread whichever thread sent
		// the message.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Any other message code is ignored.
		if (msg.what == 0) {
			ResultProductListActivity.setRefreshing(activity);
			activity.loadPage(0);
		}
	}
}
