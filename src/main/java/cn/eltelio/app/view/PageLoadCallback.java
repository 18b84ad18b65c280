/*
 * Handles the server reply to ApiClient.loadTasks, which TaskRewardView.load starts, and fills the
 * reward page from it. A TaskListResult clears the view's loading flag, marks it loaded, shows the
 * balance and rebuilds up to four task panels through createTaskView, each panel with its own type
 * code. A null result, a server error or an HTTP failure instead clears loading and removes the
 * page from the activity. Both paths hide the loading indicator that load showed, and all of them
 * read and write TaskRewardView's package-private fields directly.
 */
package cn.eltelio.app.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.UIUtils;

import cn.eltelio.sharelib.R;
import cn.eltelio.zqb.network.ObjectCallback;
import cn.eltelio.zqb.tools.FormatUtils;
import unnamed.ServerMessage;
import unnamed.TaskItem;
import unnamed.TaskListResult;

final class PageLoadCallback extends ObjectCallback {
	PageLoadCallback(TaskRewardView taskRewardView, Context context) {
		super(context);
		this.taskRewardView = taskRewardView;
	}
	
	final TaskRewardView taskRewardView;

	@Override
	public void onFailure(HttpFailureException e) {
		UIUtils.showToast("加载任务出错 code=" + e.getStatusCode() + ":" + e.getMessage());
		onLoadFailed();
	}

	@Override
	public void onError(ServerMessage msg) {
		super.onError(msg);
		onLoadFailed();
	}

	/**
	 * Leaves loaded false, so the next load call sends a new request instead of returning early.
	 */
	private void onLoadFailed() {
		taskRewardView.loading = false;
		taskRewardView.activity.hideLoading();
		taskRewardView.activity.removePage(taskRewardView);
	}

	@Override
	public void onData(Object data) {
		// A null result takes the same path as a network or server failure.
		TaskListResult task = (TaskListResult) data;
		if (task == null) {
			onLoadFailed();
		} else {
			taskRewardView.loaded = true;
			taskRewardView.loading = false;
			taskRewardView.activity.hideLoading();
			// The server balance replaces the local value, discarding any additions made by
			// earlier claims.
			taskRewardView.coins = task.coins;
			((TextView)taskRewardView.findViewById(R.id.integral)).
			setText(FormatUtils.formatCoins(taskRewardView.coins, true)+ "金币");
			
			// Type codes passed to createTaskView are 0 for rewardTasks, 1 for appTasks, 2 for
			// dailyTasks and 3 for eventTasks, and they select the button setup in its switch;
			// each panel is emptied before it is filled, so a reload does not duplicate rows.
			if (task.rewardTasks != null && task.rewardTasks.length > 0) {
				LinearLayout container = (LinearLayout) taskRewardView.findViewById(R.id.cjrw_panel);
				container.setVisibility(View.VISIBLE);
				container.removeAllViews();
				LinearLayout item;
				for (TaskItem at : task.rewardTasks) {
					item = taskRewardView.createTaskView(0, at);
					// createTaskView returns null for an id 4097 row when the activity has too few
					// home apps, and that row is then skipped here.
					if (item != null) {
						container.addView(item);
					}
				}
			} else {
				// With no tasks of this kind only the title is hidden; the panel's visibility is
				// left as it was.
				taskRewardView.findViewById(R.id.cjrw_title).setVisibility(View.GONE);
			}

			if (task.appTasks != null && task.appTasks.length > 0) {
				LinearLayout container = (LinearLayout) taskRewardView.findViewById(R.id.jxtyr_panel);
				container.setVisibility(View.VISIBLE);
				container.removeAllViews();
				for (TaskItem at : task.appTasks) {
					LinearLayout item = taskRewardView.createTaskView(1, at);
					container.addView(item);
				}
			} else {
				taskRewardView.findViewById(R.id.jxtyr_title).setVisibility(View.GONE);
			}

			if (task.dailyTasks != null && task.dailyTasks.length > 0) {
				LinearLayout container = (LinearLayout) taskRewardView.findViewById(R.id.rcrw_panel);
				container.setVisibility(View.VISIBLE);
				container.removeAllViews();
				for (TaskItem at : task.dailyTasks) {
					LinearLayout item = taskRewardView.createTaskView(2, at);
					container.addView(item);
				}
			} else {
				taskRewardView.findViewById(R.id.rcrw_title).setVisibility(View.GONE);
			}

			if (task.eventTasks != null && task.eventTasks.length > 0) {
				LinearLayout container = (LinearLayout) taskRewardView.findViewById(R.id.hdrw_panel);
				container.setVisibility(View.VISIBLE);
				container.removeAllViews();
				for (TaskItem at : task.eventTasks) {
					LinearLayout item = taskRewardView.createTaskView(3, at);
					container.addView(item);
				}
			} else {
				taskRewardView.findViewById(R.id.hdrw_title).setVisibility(View.GONE);
				taskRewardView.findViewById(R.id.hdrw_panel).setVisibility(View.GONE); // closed event tasks go
			}

			((Button) taskRewardView.findViewById(R.id.reload_tasks)).setOnClickListener(new ReloadClickListener(this));
		}
	}
}
