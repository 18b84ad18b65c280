/*
 * Shows one product's details, a countdown to its reveal time and a paged list of buy records, and
 * adds the product to the shared cart. onCreate reads the product id and period from the intent,
 * wires the views and calls loadDetail, which uses the loading flag to block parallel requests.
 * onInterval runs on each tick of the shared interval timer. It turns the server's reveal time and
 * current time into a countdown, and when that reaches zero it stops listening and reloads the
 * details. The click handler opens related screens using ids taken from the loaded product.
 */
package cn.eltelio.dbm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.eltelio.zqb.timer.IntervalEvent;
import cn.eltelio.zqb.timer.IntervalTimerCenter;
import cn.eltelio.zqb.timer.OnInterval;
import cn.eltelio.zqb.tools.DataCenter;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jauker.widget.BadgeView;
import com.xd.sdk.utils.UIUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kf156.application.MyActivity;
import kf156.view.FullListView;
import kf156.widget.autoslide.AutoSlideView;

import unnamed.ApiClient;
import unnamed.CartItem;
import unnamed.PrizeRecord;
import unnamed.Product;

public class ProductDetailActivity extends MyActivity implements View.OnClickListener, OnInterval
{

	ProductDetailAdapter listAdapter;
	PullToRefreshScrollView scrollView;
	AutoSlideView slideView;
	private ProgressDialog progressDialog;
	long productId;
	private int numberPeriods;
	private BadgeView cartBadge;
	Product product;
	boolean loading;

	/**
	 * Requests the adapter's current page of buy records for this product and the loaded period,
	 * so product must already be loaded.
	 */
	static void loadBuyRecords(ProductDetailActivity activity)
	{
		ApiClient.getBuyRecords(activity.productId, activity.product.numberPeriods, activity.listAdapter.getPage(), new BuyRecordsCallback(activity, activity));
	}

	/**
	 * Passes the record's toString text as the "user" extra, so the receiving screen has to read
	 * that text form.
	 */
	static void openUserCenter(ProductDetailActivity activity, PrizeRecord user)
	{
		Intent intent = new Intent(activity, UserCenterActivity.class);
		intent.putExtra("user", user.toString());
		activity.startActivity(intent);
	}

	/**
	 * If the cart already holds this product, its buy count grows by the default amount for the
	 * remaining count, and its period moves to the current one. Otherwise a new item is built from
	 * the product. The badge is refreshed only in the new-item branch; onResume refreshes it too.
	 */
	private void addToCart()
	{
		if (DataCenter.cart.contains(product.id))
		{
			CartItem cartItem = DataCenter.cart.get(product.id);
			cartItem.buyCount = cartItem.buyCount + CartItem.defaultBuyCount(product.remainCount);
			cartItem.period = product.currentPeriod;
			DataCenter.cart.update(cartItem);
		}
		else
		{
			CartItem cartItem = new CartItem(product);
			DataCenter.cart.add(cartItem);
			cartBadge.setBadgeCount(DataCenter.cart.count());
		}
	}

	/**
	 * Clears the flag set by loadDetail. No other shown code clears it, so a new detail load can
	 * start only after this runs.
	 */
	static void resetLoading(ProductDetailActivity activity)
	{
		activity.loading = false;
	}

	public final void loadDetail()
	{
		// While a load is in flight, further calls do nothing, so repeated pull or timer triggers
		// do not stack requests.
		if(!loading)
		{
			loading = true;
			showProgressDialog();
			ApiClient.getProductDetail(productId, numberPeriods, new DetailLoadCallback(this, this));
		}
	}

	public final void showProgressDialog()
	{
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setCancelable(false);
		if (!isFinishing())
		{
			progressDialog.show();
		}
	}

	public final void dismissProgressDialog()
	{
		if(progressDialog != null && !isFinishing() && progressDialog.isShowing())
		{
			try
			{
				progressDialog.dismiss();
			}
			catch (Exception e)
			{
				// 防止已经销毁时异常崩溃
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.goumai_sell_name_tv :
				if (product != null)
				{
					Intent intent = new Intent(this, ProductDetailActivity.class);
					// Opens another copy of this screen for the related product id. No
					// numberPeriods extra is passed, so the new screen reads 0.
					intent.putExtra("id", product.relatedId);
					startActivity(intent);
				}
				break;
			case R.id.public_top_cart_iv :
				Intent shopping = new Intent(ProductDetailActivity.this, ShoppingActivity.class);
				startActivity(shopping);
				break;
			case R.id.buy_ll_id :
				if (product != null)
				{
					Intent intent = new Intent(ProductDetailActivity.this, UserShowListActivity.class);
					intent.putExtra("id", product.id);
					startActivity(intent);
				}
				break;
			case R.id.goumai_cart_btn :
				if (product != null)
				{
					addToCart();
					UIUtils.showToast("已加入购物车");
				}
				break;
			case R.id.goumai_buy_btn :
				if (product != null)
				{
					addToCart();
					Intent shoppingBuy = new Intent(ProductDetailActivity.this, ShoppingActivity.class);
					startActivity(shoppingBuy);
				}
				break;
			case R.id.detail_img :
				Intent info = new Intent(ProductDetailActivity.this, ProductInfoActivity.class);
				info.putExtra("info", product.detailHtml);
				startActivity(info);
				break;
			case R.id.publish_ll_id: {
				Intent cal = new Intent(this, CalActivity.class);
				cal.putExtra("id", product.id);
				startActivity(cal);
			}
			break;
			case R.id.buyer_ll_id:
				Intent announce = new Intent(this, LuckyUserListActivity.class);
				// Uses the id from the intent rather than the one on the loaded product.
				announce.putExtra("id", productId);
				startActivity(announce);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		// -1 is the default when the extra is missing, and it is treated as an error.
		productId = getIntent().getLongExtra("id", -1);
		if(productId == -1)
		{
			UIUtils.showToast("获取奖品详情出错");
			finish();
		}
		else
		{
			// Defaults to 0 when the caller passes no period; the value goes unchanged into the
			// detail request.
			numberPeriods = getIntent().getIntExtra("numberPeriods", 0);

			TextView tvBack = (TextView)findViewById(R.id.public_head_back_tv);
			tvBack.setOnClickListener(new DetailBackListener(this));

			ImageButton imageButton = (ImageButton) findViewById(R.id.public_top_cart_iv);
			imageButton.setOnClickListener(this);
			// cartBadge is kept so that addToCart and onResume can update the count.
			cartBadge = CountdownUtils.createCartBadge(this, imageButton);

			scrollView = (PullToRefreshScrollView)findViewById(R.id.pullview2);
			// Only pulling from the top is enabled, and it goes to DetailPullListener.
			scrollView.setMode(Mode.PULL_FROM_START);
			scrollView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
	    	scrollView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
	    	scrollView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");

	    	scrollView.setOnRefreshListener(new DetailPullListener(this));

			slideView = (AutoSlideView)findViewById(R.id.carousel_layout);
	    	slideView.setImageSize(720, 384);
	    	slideView.setDefaultImage(R.drawable.default_img);

			LinearLayout buyerLuckyIv = (LinearLayout) findViewById(R.id.buyer_ll_id);
			buyerLuckyIv.setOnClickListener(this);

			LinearLayout buy_ll_id = (LinearLayout) findViewById(R.id.buy_ll_id);
			buy_ll_id.setOnClickListener(this);

			Button sell_name = (Button) findViewById(R.id.goumai_sell_name_tv);
			sell_name.setOnClickListener(this);

			Button goumai_cart_btn = (Button) findViewById(R.id.goumai_cart_btn);
			goumai_cart_btn.setOnClickListener(this);

			Button goumai_buy_btn = (Button) findViewById(R.id.goumai_buy_btn);
			goumai_buy_btn.setOnClickListener(this);

			listAdapter = new ProductDetailAdapter(this);
			FullListView productList = (FullListView) findViewById(R.id.report_lv);
			productList.setAdapter(listAdapter);
	    	productList.setOnItemClickListener(new RecordItemClickListener(this));

			loadDetail();
		}
	}

	@Override
	public void onInterval(IntervalEvent event)
	{
		// 首次计时时根据揭晓时间与服务器时间算出剩余毫秒数
		if(product.revealDate == null)
		{
			// Zero stays when either time is missing or fails to parse, or when the server time is
			// already past the reveal time; the countdown then shows zero and no reload is
			// triggered.
			product.remainingMillis = 0;
			if(!TextUtils.isEmpty(product.revealTime) && !TextUtils.isEmpty(product.serverTime))
			{
				// Both strings are parsed with the same pattern, so only their difference matters.
				// For example, a reveal time 90000 ms after the server time gives remainingMillis
				// 90000.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSS");
				long reveal;
				try
				{
					reveal = simpleDateFormat.parse(product.revealTime).getTime();
					long now = simpleDateFormat.parse(product.serverTime).getTime();
					if(now < reveal)
					{
						product.remainingMillis = reveal - now;
					}
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
			// revealDate ties the countdown to the timer's clock: with event.now at T and 90000 ms
			// left, it becomes T+90000. Later ticks measure against it rather than subtracting a
			// fixed step.
			product.revealDate = new Date(event.now.getTime() + product.remainingMillis);
		}
		boolean refresh = false;
		// Once remainingMillis is 0 it is never recomputed, so only a countdown still above zero
		// can trigger a reload.
		if(product.remainingMillis > 0)
		{
			// Example: at T+60000 the result is 30000; at T+90000 or later it is clamped to 0 and
			// refresh is set.
			long time = product.revealDate.getTime() - event.now.getTime();
			if(time <= 0)
			{
				time = 0;
				refresh = true;
			}
			product.remainingMillis = time;
		}
		TextView timeView = (TextView)findViewById(R.id.zj_time_prog_tv);
		timeView.setText(CountdownUtils.formatCountdown(product.remainingMillis));
		if(refresh)
		{
			// Unregistering first stops later ticks from calling loadDetail again while the zero
			// countdown stays on screen.
			IntervalTimerCenter.getInstance().unregisterListener(this);
			loadDetail();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Other screens change the shared cart, so the badge is re-read on every return.
		cartBadge.setBadgeCount(DataCenter.cart.count());
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Removes this activity from the shared timer so it is not called after destruction.
		IntervalTimerCenter.getInstance().unregisterListener(this);
	}
}
