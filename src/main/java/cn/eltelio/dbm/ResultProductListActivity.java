/*
 * Shows a grid of the latest revealed draws and keeps their countdowns running. onResume registers
 * with the shared interval timer and onPause unregisters, so onInterval ticks only while the
 * screen is visible. Each tick updates every item's remaining time under lock. When any countdown
 * reaches zero, it reloads the first page; otherwise it makes sure a delayed handler message is
 * queued for a later update.
 */
package cn.eltelio.dbm;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.eltelio.zqb.timer.IntervalEvent;
import cn.eltelio.zqb.timer.IntervalTimerCenter;
import cn.eltelio.zqb.timer.OnInterval;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.xd.sdk.utils.L;

import java.util.ArrayList;
import java.util.Date;

import kf156.application.MyActivity;

import unnamed.ApiClient;
import unnamed.LotteryItem;

public class ResultProductListActivity extends MyActivity implements OnInterval
{
	boolean refreshing;
	ResultGridAdapter adapter;
	PullToRefreshGridView gridView;
	/**
	 * Monitor held during the countdown pass in onInterval.
	 */
	Object lock = new Object();
	private Handler handler = new ResultUpdateHandler(this);
	boolean loading;
	private OnRefreshListener2<GridView> refreshListener = new ResultRefreshListener(this);

	final void loadPage(int page)
	{
		ApiClient.getLatestResults(page, new LatestResultsCallback(this, this));
	}

	/**
	 * Marks the next load as a refresh; onInterval sets it just before loadPage(0).
	 */
	static void setRefreshing(ResultProductListActivity activity)
	{
		activity.refreshing = true;
	}

	static void clearLoading(ResultProductListActivity activity)
	{
		activity.loading = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result_product_list);

		TextView tvBack = (TextView)findViewById(R.id.public_head_back_tv);
		tvBack.setOnClickListener(new ResultBackListener(this));

		TextView tvTitle = (TextView)findViewById(R.id.title);
		tvTitle.setText("最新揭晓");

		ImageView imageView = (ImageView)findViewById(R.id.public_top_cart_iv);
		imageView.setVisibility(View.GONE);

		gridView = (PullToRefreshGridView)findViewById(R.id.my_slide_gridview);
		adapter = new ResultGridAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setMode(Mode.PULL_FROM_START);
        gridView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        gridView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
        gridView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");
        gridView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        gridView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        gridView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
        gridView.setOnItemClickListener(new ResultGridListener(this));
        gridView.setOnRefreshListener(refreshListener);
        gridView.setRefreshing();
	}

	@Override
	public void onInterval(IntervalEvent event)
	{
		boolean refresh = false;
		synchronized (lock)
		{
			ArrayList<LotteryItem> lotteryList = adapter.getData();
			boolean dirty = false;
			if(lotteryList != null && lotteryList.size() > 0)
			{
				for(LotteryItem lotteryItem : lotteryList)
				{
					// An item's reveal time is fixed once, from its computed remaining time and
					// the tick's clock; for example, 45000 ms at tick T gives T+45000.
					if(lotteryItem.revealDate == null)
					{
						lotteryItem.computeRemaining();
						lotteryItem.revealDate = new Date(event.now.getTime() + lotteryItem.remainingMillis);
					}
					// Items with zero remaining time are skipped, so the grid is redrawn only
					// while some countdown is still running.
					if(lotteryItem.remainingMillis > 0)
					{
						long time = lotteryItem.revealDate.getTime() - event.now.getTime();
						if(time <= 0)
						{
							time = 0;
							refresh = true;
						}
						lotteryItem.remainingMillis = time;
						dirty = true;
					}
				}
			}
			if(dirty)
			{
				adapter.notifyDataSetChanged();
			}
			if(refresh)
			{
				// Any pending delayed update is dropped, since the reload takes its place.
				handler.removeMessages(0);
				setRefreshing(this);
				loadPage(0);
			}
		}
		// When no reload started and no update is pending, one is queued for 120000 ms later. The
		// hasMessages check keeps ticks from queueing duplicates.
		if(!refresh && !handler.hasMessages(0))
		{
			L.w("60秒后开始更新");
			handler.sendEmptyMessageDelayed(0, 120000);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		IntervalTimerCenter.getInstance().unregisterListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		IntervalTimerCenter.getInstance().register(this);
	}
}
