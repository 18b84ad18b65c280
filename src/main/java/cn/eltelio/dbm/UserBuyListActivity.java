/*
 * Lists the signed-in user's buy records in a pull-to-refresh list and keeps their countdowns
 * ticking. Loads go through loadBuyRecords with state 1 on pull-down and state 0 on pull-up or
 * when the last row shows, and BuyListResponseHandler gets the result. While resumed, the activity
 * is registered with IntervalTimerCenter. Its onInterval ticks rewrite the visible countdown texts
 * and request a state 0 load when a countdown reaches zero. The cart badge is refreshed from
 * ShoppingCart on each resume.
 */
package cn.eltelio.dbm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.eltelio.zqb.timer.IntervalEvent;
import cn.eltelio.zqb.timer.IntervalTimerCenter;
import cn.eltelio.zqb.timer.OnInterval;
import cn.eltelio.zqb.tools.ShoppingCart;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jauker.widget.BadgeView;

import java.util.ArrayList;
import java.util.Date;

import kf156.application.MyActivity;
import kf156.application.MyApplication;

import unnamed.ApiClient;
import unnamed.BuyRecord;
import unnamed.PrizeRecord;

public class UserBuyListActivity extends MyActivity implements OnInterval {
	PullToRefreshListView listView;
	ListDataAdapter<BuyRecord> adapter;

	final void loadBuyRecords(int state) {
		// userId is parsed from text here, so a non-numeric value throws NumberFormatException.
		ApiClient.getBuyRecords(Long.valueOf(MyApplication.currentUser.userId).longValue(),
				state, new BuyListResponseHandler(this, this));
	}

	private void openUserCenter(PrizeRecord user) {
		Intent intent = new Intent(this, UserCenterActivity.class);
		intent.putExtra("user", user.toString());
		startActivity(intent);
	}

	private View.OnClickListener winnerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only a PrizeRecord tag opens a user center; any other tag, or none, does nothing.
			Object tag = v.getTag();
			if (tag instanceof PrizeRecord)
				openUserCenter((PrizeRecord) tag);
		}
	};

	private ProgressDialog progressDialog;
	private OnRefreshListener2<ListView> refreshListener = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			loadBuyRecords(1);
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			loadBuyRecords(0);
		}
	};
	private ListView list;

	BadgeView badge;

	public final void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setCancelable(false);
		if (!isFinishing())
			progressDialog.show();
	}

	public final void hideProgress() {
		if (progressDialog != null && !isFinishing()
				&& progressDialog.isShowing())
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_user_center_buy_list);
		((TextView) findViewById(R.id.back))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.title)).setText("抢单记录");
		ImageButton carButton = (ImageButton) findViewById(R.id.payment);
		carButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserBuyListActivity.this,
						ShoppingActivity.class);
				startActivity(intent);
			}
		});
		badge = CountdownUtils.createBadge(this, carButton);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		list = listView.getRefreshableView();

		adapter = new OrderListAdapter(this, MyApplication.currentUser.userId, winnerClickListener);
		listView.setAdapter(adapter);
		// Only pull-down is enabled; further pages load through the last-item listener below.
		listView.setMode(Mode.PULL_FROM_START);
		listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
		listView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");
		listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");

		listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				loadBuyRecords(0);
			}
		});
		listView.setOnRefreshListener(refreshListener);
		// Starts the first load: with the mode set above, the refresh is reported as a pull-down,
		// which calls loadBuyRecords(1).
		listView.setRefreshing();
	}

	// 刷新可见条目的倒计时，有倒计时结束时重新加载
	@Override
	public void onInterval(IntervalEvent event) {
		ArrayList<BuyRecord> records = adapter.getData();
		if (records == null || records.size() <= 0)
			return;
		boolean loadMoreDelay = false;
		for (int i = 0; i < records.size(); i++) {
			BuyRecord r = records.get(i);
			// Only records with no winner and a non-empty openTime count down; the rest keep their
			// text.
			if (r.prize.winner != null || TextUtils.isEmpty(r.prize.openTime))
				continue;
			// endTime is fixed once from updateRemaining, and each tick then derives remaining
			// from it: with now 10000 and remaining 5000, endTime is 15000, and a tick at 12000
			// sets remaining to 3000.
			if (r.prize.endTime == null) {
				r.prize.updateRemaining();
				r.prize.endTime = new Date(event.now.getTime()
						+ r.prize.remaining);
			}
			// Records at or below zero are skipped; a crossed countdown is stored as 0, so its
			// reload below is requested only on the tick that crosses zero.
			if (r.prize.remaining <= 0)
				continue;
			long delay = r.prize.endTime.getTime() - event.now.getTime();
			// A tick at 16000 against an endTime of 15000 gives -1000, which is clamped to 0 and
			// marks a state 0 reload after the loop.
			if (delay <= 0) {
				delay = 0;
				loadMoreDelay = true;
			}
			r.prize.remaining = delay;
			int headerCount = list.getHeaderViewsCount();
			// Adapter index i sits at list position i plus the header count: with one header, i =
			// 3 is position 4, and if positions 2 to 6 are visible it is child 4 - 2 = 2.
			if (i + headerCount < list.getFirstVisiblePosition()
					|| i + headerCount > list.getLastVisiblePosition())
				continue;
			View child = list.getChildAt(i + headerCount
					- list.getFirstVisiblePosition());
			TextView timeText = (TextView) child.findViewById(R.id.luckText);
			timeText.setText(CountdownUtils.formatCountdown(r.prize.remaining));
			timeText.postInvalidate();
		}
		if (loadMoreDelay)
			loadBuyRecords(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ticks stop while paused and start again in onResume, which also re-reads the cart count.
		IntervalTimerCenter.getInstance().unregisterListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		badge.setBadgeCount(ShoppingCart.instance.getCount());
		IntervalTimerCenter.getInstance().register(this);
	}

}
