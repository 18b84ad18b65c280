/*
 * Reuses the task_list layout for a page of top-reward tasks from one server channel. The
 * constructor only builds the view. load must be called to hide the tab bar, show the coins from
 * MyApplication.config and request page 1 of the channel. AccountUtils.parseItems turns the
 * reply's raw items into AppItem2 rows for a fresh TaskListAdapter. A tapped row goes to
 * MainActivity.handleTaskItem, and the PanelStateListener callbacks do nothing.
 */
package cn.eltelio.app.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.eltelio.sharelib.R;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.zqb.PanelStateListener;
import cn.eltelio.zqb.TaskListAdapter;
import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.network.ObjectCallback;
import cn.eltelio.zqb.tools.AccountUtils;
import cn.eltelio.zqb.tools.FormatUtils;
import kf156.application.MyApplication;
import unnamed.AppItem2;
import unnamed.HomeData;

/** The page of the tasks with the biggest rewards: the first page of the server's list for its channel. */
public final class SuperRewardView extends LinearLayout implements PanelStateListener, AdapterView.OnItemClickListener {

	private MainActivity activity;
	/**
	 * The channel name sent with every request; set once in the constructor.
	 */
	private String channel;
	private ListView listView;

	public SuperRewardView(MainActivity activity, String channel) {
		super(activity);
		this.activity = activity;
		this.channel = channel;
		LayoutInflater.from(activity).inflate(R.layout.task_list, this);
		((TextView) findViewById(R.id.titleBar_text)).setText("超级奖励");
		findViewById(R.id.titleBar_leftBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SuperRewardView.this.activity.removePage(SuperRewardView.this);
			}
		});
		listView = (ListView) findViewById(R.id.itemList);
		// The empty view stays visible until a reply sets an adapter that has rows.
		listView.setEmptyView(findViewById(R.id.empty));
		listView.setOnItemClickListener(this);
	}

	/** Shows the coins and asks the server for the tasks again. */
	public void load() {
		// The tab bar is hidden here rather than in the constructor, so each load hides it again.
		activity.setTabBarVisible(false);
		if (MyApplication.config != null) {
			((TextView) findViewById(R.id.points)).setText(FormatUtils.formatCoins(MyApplication.config.getCoins(), true));
		}
		ApiClient.requestPage(channel, 1, new ObjectCallback<HomeData>(activity) {
			@Override
			public void onSuccess(HomeData data) {
				// A null reply keeps the previous list.
				if (data != null) {
					TaskListAdapter adapter = new TaskListAdapter(activity);
					// Each load builds a new adapter, so calling load twice replaces the rows
					// rather than doubling them.
					adapter.addItems(AccountUtils.parseItems(data.rawItems));
					listView.setAdapter(adapter);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.handleTaskItem((AppItem2) parent.getItemAtPosition(position));
	}

	@Override
	public void onShow() {
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onReset() {
	}
}
