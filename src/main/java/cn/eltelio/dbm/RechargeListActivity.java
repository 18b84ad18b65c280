/*
 * Shows the user's account header and a pull-to-refresh list of recharge records. The avatar and
 * name come from MyApplication.config. List pages are requested through loadPage and handed to
 * RechargeListCallback. Balance and coin counts are re-read on every resume, so they reflect
 * changes made elsewhere.
 */
package cn.eltelio.dbm;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.eltelio.zqb.tools.FormatUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xd.sdk.images.ImageManager;

import java.io.File;

import kf156.application.MyActivity;
import kf156.application.MyApplication;

import unnamed.ApiClient;
import unnamed.Recharge;

public class RechargeListActivity extends MyActivity
{
	ListDataAdapter<Recharge> adapter;
	private OnRefreshListener2<ListView> refreshListener = new RechargeRefreshListener(this);
	PullToRefreshListView listView;

	/**
	 * Static so the refresh listener can request a page; the callback receives the activity twice,
	 * once as its context.
	 */
	static void loadPage(RechargeListActivity activity, int page)
	{
		ApiClient.getRechargeList(page, new RechargeListCallback(activity, activity));
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);

		TextView tvBack = (TextView)findViewById(R.id.public_head_back_tv);
		tvBack.setOnClickListener(new RechargeBackListener(this));

        ImageView acc_icon = (ImageView) findViewById(R.id.acc_icon);
		// A locally stored avatar file takes priority over the remote avatar URL.
		if (!TextUtils.isEmpty(MyApplication.config.localHeadPath)) {
			acc_icon.setImageURI(Uri.fromFile(new File(MyApplication.config.localHeadPath)));
		} else {
			ImageManager.getInstance().loadImage(
					MyApplication.config.avatarUrl, acc_icon);
		}

		TextView tvName = (TextView)findViewById(R.id.acc_name);
		// Uses the first non-empty value among nickname, user id and phone.
		if (!TextUtils.isEmpty(MyApplication.config.nickname)) {
			tvName.setText(MyApplication.config.nickname);
		} else if (!TextUtils.isEmpty(MyApplication.config.userId)) {
			tvName.setText(MyApplication.config.userId);
		} else {
			tvName.setText(MyApplication.config.phone);
		}

		Button btnAddRecharge = (Button)findViewById(R.id.add_acc_btn);
		btnAddRecharge.setOnClickListener(new AddRechargeListener(this));

		listView = (PullToRefreshListView)findViewById(R.id.list_view);
        adapter = new RechargeAdapter(this, this);
		listView.setAdapter(adapter);
        // Labels are set for both ends, but only the pull-from-top mode is enabled.
        listView.setMode(Mode.PULL_FROM_START);
        listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");
        listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
        listView.setOnRefreshListener(refreshListener);
		// Starting the refresh in code calls refreshListener, which loads the first page without
		// any user gesture.
		listView.setRefreshing();
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Both views are null-checked, so a layout without them is tolerated.
		TextView tvCount = (TextView)findViewById(R.id.current_acc_tv);
		if(tvCount != null)
		{
			tvCount.setText(FormatUtils.formatMoney(MyApplication.config.getBalance(), true));
		}

		tvCount = (TextView)findViewById(R.id.ll2_tv);
		if(tvCount != null)
		{
			tvCount.setText(MyApplication.config.coins + "个");
		}
	}
}
