/*
 * Shows another user's profile, parsed from the JSON "user" extra, with three tabs for their buy
 * records, their win records and their share posts. Each tab has its own pull-to-refresh list
 * built by createListView. Its adapter is created the first time switchTab opens the tab, which
 * then starts that tab's first load; loads use state 1 on pull-down and 0 on pull-up or the last
 * row. Rows open product details, share details or another user center. While resumed, the
 * activity is registered with IntervalTimerCenter, so onInterval keeps the first tab's countdowns
 * current.
 */
package cn.eltelio.dbm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.xd.sdk.images.ImageManager;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import java.util.ArrayList;
import java.util.Date;

import kf156.application.MyActivity;

import unnamed.ApiClient;
import unnamed.BuyRecord;
import unnamed.JsonParser;
import unnamed.PrizeRecord;
import unnamed.ShowItem;

public class UserCenterActivity extends MyActivity implements View.OnClickListener,
		OnInterval {
	/**
	 * Parsed in onCreate and read by every load; its id decides whose records the three lists
	 * show.
	 */
	PrizeRecord user;
	BadgeView badge;
	TextView tabPending, tabWon, tabShared;
	private View pageOne;
	private View pageTwo;
	private View pageThree;

	PullToRefreshListView listViewOne;
	OrderListAdapter adapterOne;
	/**
	 * Inner ListView of the first tab, used by onInterval to map records to visible rows.
	 */
	private ListView listOne;
	PullToRefreshListView listViewTwo;
	WinnerListAdapter adapterTwo;
	PullToRefreshListView listViewThree;
	ShareListAdapter adapterThree;

	private ProgressDialog progressDialog;

	final void loadOrders(int state) {
		// Same buy-record call as in UserBuyListActivity, but for the viewed user's id instead of
		// the signed-in user's.
		ApiClient.getBuyRecords(user.id, state, new UserOrdersResponseHandler(this, this));
	}

	private void openProductDetail(long productId, int numberPeriods) {
		Intent intent = new Intent(this, ProductDetailActivity.class);
		intent.putExtra("id", productId);
		intent.putExtra("numberPeriods", numberPeriods);
		startActivity(intent);
	}

	private void openUserCenter(PrizeRecord other) {
		Intent intent = new Intent(this, UserCenterActivity.class);
		intent.putExtra("user", other.toString());
		startActivity(intent);
		// finish replaces this screen instead of stacking user centers, so back from the new one
		// returns to whatever opened this one.
		finish();
	}

	private void loadWinRecords(int state) {
		ApiClient.getWinRecords(user.id, state, new UserWinsResponseHandler(this, this));
	}

	private void loadShows(int state) {
		ApiClient.getShows(user.id, 0L, state, new UserShowsResponseHandler(this, this));
	}

	private void switchTab(int tabId) {
		switch (tabId) {
		case R.id.tabPending:
			// Adapters are created on the first visit only, and setRefreshing then reports a
			// pull-down to the list's listener, so each tab loads its first page once, when first
			// opened; later visits keep their data.
			if (adapterOne == null) {
				adapterOne = new OrderListAdapter(this,
						String.valueOf(user.id), winnerClickListener);
				listViewOne.setAdapter(adapterOne);
				listViewOne.setRefreshing();
			}
			// The selected tab label turns red and the others gray; its page is VISIBLE, the other
			// pages are INVISIBLE and their lists GONE.
			tabPending.setTextColor(Color.RED);
			tabWon.setTextColor(Color.GRAY);
			tabShared.setTextColor(Color.GRAY);
			pageOne.setVisibility(View.VISIBLE);
			pageTwo.setVisibility(View.INVISIBLE);
			pageThree.setVisibility(View.INVISIBLE);
			if (listViewOne != null)
				listViewOne.setVisibility(View.VISIBLE);
			if (listViewTwo != null)
				listViewTwo.setVisibility(View.GONE);
			if (listViewThree != null)
				listViewThree.setVisibility(View.GONE);
			break;
		case R.id.tabWon:
			if (adapterTwo == null) {
				adapterTwo = new WinnerListAdapter(this);
				listViewTwo.setAdapter(adapterTwo);
				listViewTwo.setRefreshing();
			}
			tabPending.setTextColor(Color.GRAY);
			tabWon.setTextColor(Color.RED);
			tabShared.setTextColor(Color.GRAY);
			pageOne.setVisibility(View.INVISIBLE);
			pageTwo.setVisibility(View.VISIBLE);
			pageThree.setVisibility(View.INVISIBLE);
			if (listViewOne != null)
				listViewOne.setVisibility(View.GONE);
			if (listViewTwo != null)
				listViewTwo.setVisibility(View.VISIBLE);
			if (listViewThree != null)
				listViewThree.setVisibility(View.GONE);
			break;
		case R.id.tabShared:
			if (adapterThree == null) {
				adapterThree = new ShareListAdapter(this);
				listViewThree.setAdapter(adapterThree);
				listViewThree.setRefreshing();
			}
			tabPending.setTextColor(Color.GRAY);
			tabWon.setTextColor(Color.GRAY);
			tabShared.setTextColor(Color.RED);
			pageOne.setVisibility(View.INVISIBLE);
			pageTwo.setVisibility(View.INVISIBLE);
			pageThree.setVisibility(View.VISIBLE);
			if (listViewOne != null)
				listViewOne.setVisibility(View.GONE);
			if (listViewTwo != null)
				listViewTwo.setVisibility(View.GONE);
			if (listViewThree != null)
				listViewThree.setVisibility(View.VISIBLE);
			break;
		}
	}

	private OnRefreshListener2<ListView> refreshListenerOne = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			loadOrders(1);
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			loadOrders(0);
		}
	};

	private AdapterView.OnItemClickListener itemClickOne = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int index, long id) {
			// A null item, as for a position with no record, is ignored.
			BuyRecord b = (BuyRecord) parent.getItemAtPosition(index);
			if (b == null)
				return;
			openProductDetail(b.prize.productId, b.prize.numberPeriods);
		}
	};

	private OnRefreshListener2<ListView> refreshListenerTwo = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			loadWinRecords(1);
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			loadWinRecords(0);
		}
	};

	private AdapterView.OnItemClickListener itemClickTwo = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int index, long id) {
			// Win records are read as BuyRecord too and open the same product detail as the first
			// tab.
			BuyRecord b = (BuyRecord) parent.getItemAtPosition(index);
			if (b == null)
				return;
			openProductDetail(b.prize.productId, b.prize.numberPeriods);
		}
	};

	private OnRefreshListener2<ListView> refreshListenerThree = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			loadShows(1);
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			loadShows(0);
		}
	};

	private AdapterView.OnItemClickListener itemClickThree = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int index, long id) {
			ShowItem item = (ShowItem) parent.getItemAtPosition(index);
			if (item == null)
				return;
			Intent showDetailIntent = new Intent(UserCenterActivity.this,
					ShowDetailActivity.class);
			// ShowItem goes in as a Serializable extra, which ShowDetailActivity reads back with
			// getSerializableExtra("show").
			showDetailIntent.putExtra("show", item);
			startActivity(showDetailIntent);
		}
	};

	public final void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		// Shown in onCreate around getUserInfo; the dialog is reused and not shown once finishing,
		// and hideProgress ignores any exception from dismiss.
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

	private View.OnClickListener winnerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if (tag instanceof PrizeRecord)
				openUserCenter((PrizeRecord) tag);
		}
	};

	/**
	 * Shared setup for the three lists: pull-from-start only, pull-up labels set, and refresh,
	 * last-item and item listeners attached before any adapter exists. The next page loads when
	 * the last row comes into view, through the refresh listener's pull-up.
	 */
	private PullToRefreshListView createListView(int listId,
			final OnRefreshListener2<ListView> listener, AdapterView.OnItemClickListener l) {
		final PullToRefreshListView list = (PullToRefreshListView) findViewById(listId);
		list.setOnRefreshListener(listener);
		list.setMode(Mode.PULL_FROM_START);
		list.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		list.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		list.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
		list.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Reaching the last row calls the same pull-up method a gesture would, so each
				// tab's next page uses its loader with state 0.
				listener.onPullUpToRefresh(list);
			}
		});
		list.setOnItemClickListener(l);
		return list;
	}

	@Override
	public void onClick(View view) {
		// Each tab label carries its own id, so it is passed straight to switchTab; other views
		// have no effect.
		switch (view.getId()) {
		case R.id.tabPending:
			switchTab(R.id.tabPending);
			break;
		case R.id.tabWon:
			switchTab(R.id.tabWon);
			break;
		case R.id.tabShared:
			switchTab(R.id.tabShared);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_user_center);
		// The senders produce this string with PrizeRecord.toString, and it is parsed back with
		// JsonParser; a missing or empty string closes the screen.
		String json = getIntent().getStringExtra("user");
		if (TextUtils.isEmpty(json)) {
			UIUtils.showToast("用户信息有误");
			finish();
			return;
		}
		user = new JsonParser().fromJson(json, PrizeRecord.class);
		((TextView) findViewById(R.id.back))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		ImageButton carButton = (ImageButton) findViewById(R.id.payment);
		carButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCenterActivity.this,
						ShoppingActivity.class);
				startActivity(intent);
			}
		});
		badge = CountdownUtils.createBadge(this, carButton);

		L.w("head=" + user.headUrl);
		ImageManager.getInstance().loadImage(
				user.headUrl,
				(ImageView) findViewById(R.id.userHead));
		((TextView) findViewById(R.id.nickname)).setText(user.getNickname());
		((TextView) findViewById(R.id.idText))
				.setText(String.valueOf(user.id));

		tabPending = (TextView) findViewById(R.id.tabPending);
		tabPending.setOnClickListener(this);
		tabWon = (TextView) findViewById(R.id.tabWon);
		tabWon.setOnClickListener(this);
		tabShared = (TextView) findViewById(R.id.tabShared);
		tabShared.setOnClickListener(this);
		pageOne = findViewById(R.id.firstPage);
		pageTwo = findViewById(R.id.secondPage);
		pageThree = findViewById(R.id.thirdPage);

		// All three lists must exist before switchTab below, which sets the first adapter on
		// listViewOne and starts its load.
		listViewOne = createListView(R.id.listView0, refreshListenerOne,
				itemClickOne);
		// Only the first tab's inner list is kept, since onInterval updates buy-record rows only.
		listOne = listViewOne.getRefreshableView();

		listViewTwo = createListView(R.id.listView1, refreshListenerTwo,
				itemClickTwo);

		listViewThree = createListView(R.id.listView2, refreshListenerThree,
				itemClickThree);

		// Selecting the first tab here also creates adapterOne, which onInterval reads without a
		// null check, so this must come before onResume registers the timer.
		switchTab(R.id.tabPending);

		// Profile details are requested separately from the lists, behind the progress dialog.
		showProgress();
		ApiClient.getUserInfo(user.id, new UserInfoResponseHandler(this, this));
	}

	// 刷新可见条目的倒计时，有倒计时结束时重新加载
	@Override
	public void onInterval(IntervalEvent event) {
		// The same countdown pass as in UserBuyListActivity, applied to the first tab's buy
		// records and its listOne rows.
		ArrayList<BuyRecord> records = adapterOne.getData();
		if (records == null || records.size() <= 0)
			return;
		boolean loadMoreDelay = false;
		for (int i = 0; i < records.size(); i++) {
			BuyRecord r = records.get(i);
			if (r.prize.winner != null || TextUtils.isEmpty(r.prize.openTime))
				continue;
			// endTime is set once from updateRemaining: with now 20000 and remaining 8000 it
			// becomes 28000, and a later tick at 25000 leaves remaining at 3000.
			if (r.prize.endTime == null) {
				r.prize.updateRemaining();
				r.prize.endTime = new Date(event.now.getTime()
						+ r.prize.remaining);
			}
			if (r.prize.remaining <= 0)
				continue;
			long delay = r.prize.endTime.getTime() - event.now.getTime();
			// A tick past endTime clamps remaining to 0 and requests one state 0 load after the
			// loop; after that, the check above skips the zeroed record.
			if (delay <= 0) {
				delay = 0;
				loadMoreDelay = true;
			}
			r.prize.remaining = delay;
			int headerCount = listOne.getHeaderViewsCount();
			// Rows outside the visible range keep their new remaining but get no text update: with
			// two headers, record 5 is position 7, drawn as child 7 - 6 = 1 when positions 6 to 9
			// are visible.
			if (i + headerCount < listOne.getFirstVisiblePosition()
					|| i + headerCount > listOne.getLastVisiblePosition())
				continue;
			View child = listOne.getChildAt(i + headerCount
					- listOne.getFirstVisiblePosition());
			TextView timeText = (TextView) child.findViewById(R.id.luckText);
			timeText.setText(CountdownUtils.formatCountdown(r.prize.remaining));
			timeText.postInvalidate();
		}

		if (loadMoreDelay) {
			loadOrders(0);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the ticks while the activity is not in front; onResume registers again and
		// refreshes the cart badge.
		IntervalTimerCenter.getInstance().unregisterListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		badge.setBadgeCount(ShoppingCart.instance.getCount());
		IntervalTimerCenter.getInstance().register(this);
	}
}
