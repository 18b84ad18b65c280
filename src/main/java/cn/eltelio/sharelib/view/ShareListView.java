/*
 * A full-screen view listing share tasks in a pull-to-refresh list under a title bar, with a retry
 * button and a rules button. Construction inflates the layout and wires the views; updateTitleIcon
 * then puts the list into refreshing. RefreshListener, PageLoadCallback and ReloadCallback keep a
 * reference to this view and use its package-visible fields and methods. Item clicks go through
 * dispatchItem by item type. A Handler blocks clicks for one second after a share page opens. A
 * one-time guide overlay is appended as the last child and removed on any tap.
 */
package cn.eltelio.sharelib.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.eltelio.sharelib.ImageLoader;
import cn.eltelio.sharelib.ShareApi;
import cn.eltelio.sharelib.ShareItem;
import cn.eltelio.sharelib.ShareListLoader;
import cn.eltelio.sharelib.ShareSettings;
import cn.eltelio.sharelib.ListScrollListener;
import cn.eltelio.sharelib.ResourceUtils;
import cn.eltelio.sharelib.PackageUtils;
import cn.eltelio.sharelib.ToastUtils;
import cn.eltelio.sharelib.Logger;
import cn.eltelio.sharelib.DisplayUtils;
import cn.eltelio.sharelib.activity.ShareWebViewActivity;
import cn.eltelio.sharelib.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.eltelio.sharelib.handmark.pulltorefresh.library.PullToRefreshListView;
import cn.eltelio.sharelib.handmark.pulltorefresh.library.i;

import java.util.ArrayList;

public class ShareListView extends RelativeLayout implements AdapterView.OnItemClickListener {
	PullToRefreshListView listView;
	ShareListAdapter adapter;
	/**
	 * Read by RefreshListener to choose between fetchData and loadPage(0); never assigned in this
	 * class.
	 */
	boolean loaded;
	boolean pageLoaded;
	/**
	 * Flipped only by handler messages 0 and 1; onItemClick skips dispatch while it is true.
	 */
	boolean clickDisabled;
	/**
	 * True only while the overlay is the last child; removeGuide depends on this to remove the
	 * right view.
	 */
	private boolean guideShowing;
	private i<ListView> pullRefreshListener = new RefreshListener(this);
	Runnable shortUrlTask = new ShortUrlTask(this);
	ArrayList<ShareItem> shareItems = new ArrayList<ShareItem>();

	Activity activity;
	String title;
	
	public ShareListView(Activity context) {
		super(context);
		this.activity = context;
		// Passing this as root attaches the layout's children here, which initViews needs before
		// its findViewById calls.
		LayoutInflater.from(context).inflate(
				ResourceUtils.getLayoutId(context, "bj_sharelistview"), this);
		initViews();
		// The constructor starts no request itself; the refresh state set at the end of
		// updateTitleIcon is what begins loading.
		updateTitleIcon();
	}
	/**
	 * The page and refresh flag are passed to both the request and PageLoadCallback, so the
	 * callback knows which page answered and whether it was a reload.
	 */
	void loadPage(int page, boolean refresh) {
		ShareApi.getShareList(page, new PageLoadCallback(this,getContext(), refresh, page));
	}
	final void dispatchItem(ShareItem item) {
		Logger.debug("type="+item.type);
		// Types 0 and 3 open the share web view and type 1 a plain page. Type 2 hands the URL to a
		// VIEW intent with the APK MIME type. Other types do nothing.
		switch (item.type) {
		case 0:
			openShareWebView(item);
			break;
		case 1:
			openWebPage(item.title, item.getUrl());
			break;
		case 2:
			ToastUtils.show("开始下载");
			Uri uri = Uri.parse(item.getUrl());
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			PackageUtils.startActivity(activity, intent);
			break;
		case 3:
			openShareWebView(item);
			break;
		default:
			break;
		}
	}
	private void openWebPage(String title, String url) {
		ToastUtils.show("页面加载中，请稍候...");
		Intent intent = new Intent(activity,
				ShareWebViewActivity.class);
		// Type 1 here versus type 0 in openShareWebView tells ShareWebViewActivity which mode it
		// was opened in.
		intent.putExtra("type",
				1);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		activity.startActivity(intent);
	}

	final void fetchData() {
		ShareListLoader.load(activity, new ReloadCallback(this));
	}
	private void openShareWebView(ShareItem item) {
		ToastUtils.show("页面加载中，请稍候...");
		// Message 0 blocks clicks at once and message 1 unblocks them after 1000 ms, so taps
		// within that second do not open the page again.
		handler.sendEmptyMessage(0);
		handler.sendEmptyMessageDelayed(1, 1000);
			Intent intent = new Intent(activity,
					ShareWebViewActivity.class);
			intent.putExtra("type",
					0);
			intent.putExtra("ShareItem", item);
			intent.putExtra("BrowserAlertData", ShareSettings
					.getConfig().browserAlertData);
			activity.startActivity(intent);
	}

	/**
	 * Hidden at start; RefreshListener hides it again when a pull begins.
	 */
	Button refreshButton;
	private void initViews(){
		((TextView) findViewById(ResourceUtils.getViewId(activity, "titleBar_text")))
		.setText("分享赚钱");
		findViewById(ResourceUtils.getViewId(activity, "titleBar_leftBtn")).setVisibility(
				View.INVISIBLE);
		
		final ImageButton rightBtn = (ImageButton) findViewById(ResourceUtils.getViewId(activity, "titleBar_rightBtn"));
		rightBtn.setVisibility(View.INVISIBLE);
		
		
		//刷新按钮
		refreshButton = (Button) findViewById(ResourceUtils.getViewId(activity, "reflush"));
		refreshButton.setVisibility(View.INVISIBLE);
		refreshButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Retry hides itself, shows the list again and repeats the full first fetch rather
				// than a page reload.
				refreshButton.setVisibility(View.INVISIBLE);
				listView.setVisibility(View.VISIBLE);
				fetchData();
				
				
			}
			
		});
		
		// With 5 dp padding and FIT_CENTER, an icon of any size loaded from the configured URL
		// fits the button.
		int padding = DisplayUtils.dip2px(activity, 5);
		rightBtn.setPadding(padding, padding, padding, padding);
		rightBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
		rightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					String ruleTitle = getRuleTitle();
					String ruleUrl = getRuleUrl();
					openWebPage(ruleTitle, ruleUrl);
				
			}
		});
		// The adapter must exist before setupPullToRefresh and showGuide, which draws its row 0.
		adapter = new ShareListAdapter(this);
		listView = (PullToRefreshListView) findViewById(ResourceUtils.getViewId(activity, "listView"));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		setupPullToRefresh();
	}
	final void removeGuide() {
		if (guideShowing) {
			guideShowing = false;
			// addView appends, so the overlay is the last child as long as nothing else was added
			// after it.
			removeViewAt(getChildCount() - 1);
		}
	}
	final void showGuide() {
		// The flag is stored before the overlay is built, so the guide shows once while the stored
		// value persists.
		if(!ShareSettings.preferences.getBoolean("guide1", false)){//没点击过直接显示
			guideShowing = true;
			ShareSettings.preferences.putBoolean("guide1", true);

			RelativeLayout layout = new RelativeLayout(activity);
			layout.setBackgroundColor(Color.parseColor("#bb000000"));
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeGuide();
				}
			});

			// A standalone copy of row 0 is measured with 0,0 (UNSPECIFIED) for its natural
			// height, so the adapter must already hold a row.
			View itemView = adapter.getView(0, null, listView);
			itemView.measure(0, 0);
			int height = itemView.getMeasuredHeight();

			// A click listener makes the copy consume its own taps, so tapping it does not dismiss
			// the overlay.
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			// The id lets the guide image be positioned BELOW the copied row.
			itemView.setId(1);
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, height);
			layoutParams.topMargin = DisplayUtils.dip2px(activity, 40);
			layout.addView(itemView, layoutParams);

			ImageView guide = new ImageView(activity);
			guide.setImageResource(ResourceUtils.getDrawableId(activity, "bj_guide_1"));
			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, itemView.getId());
			layout.addView(guide, params);


			addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}

	
	/**
	 * 初始化下拉刷新
	 */
	private void setupPullToRefresh() {
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
		listView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");
		listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");

		listView.setOnRefreshListener(pullRefreshListener);

		listView.setOnScrollListener(new ListScrollListener(listView));
	}

	private String getIconUrl() {
		return ShareSettings.getConfig() != null ? ShareSettings.getConfig().iconUrl
				: null;
	}

	/**
	 * Falls back to "分享规则" when there is no config or its title is empty.
	 */
	final String getRuleTitle() {
		return ShareSettings.getConfig() == null || TextUtils.isEmpty(ShareSettings.getConfig().ruleTitle) ? "分享规则"
				: ShareSettings.getConfig().ruleTitle;
	}

	/**
	 * Falls back to ShareApi's default URL when there is no config or its URL is empty.
	 */
	final String getRuleUrl() {
		return ShareSettings.getConfig() != null && !TextUtils.isEmpty(ShareSettings.getConfig().ruleUrl) ? ShareSettings
				.getConfig().ruleUrl : ShareApi.getDefaultRuleUrl();
	}
	
	public void updateTitleIcon() {
		final ImageButton rightBtn = (ImageButton) findViewById(ResourceUtils.getViewId(activity, "titleBar_rightBtn"));
		rightBtn.setVisibility(View.VISIBLE);
		Logger.debug("getIconUrl()="+getIconUrl());
		// Each getIconUrl call reads the config again; an empty or null URL keeps the bundled
		// icon.
		if (TextUtils.isEmpty(getIconUrl())) {
			rightBtn.setImageResource(ResourceUtils.getDrawableId(activity, "bj_more_icon_qa"));
		} else {
			ImageLoader.getInstance().displayImage(getIconUrl(), rightBtn);

		}
		listView.setRefreshing();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any tap dismisses the guide first, even while clicks are blocked.
		removeGuide();
		if (!clickDisabled) {
			// Asking the parent rather than the adapter makes the position account for the header
			// views the list adds.
			ShareItem item = (ShareItem) parent.getItemAtPosition(position);
			dispatchItem(item);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Sizes come from screen width, not w. Example: 1080 px at density 3 gives (1080 - 135) /
		// 3 = 315 px wide, 315 * 3 / 4 = 236 px high, and a 30 px gap.
		int gapColumn = DisplayUtils.dip2px(activity, 10);
		int width = (DisplayUtils.getScreenWidth(activity) - DisplayUtils
				.dip2px(activity, 45)) / 3;
		int height = width * 3 / 4;

		// Both params objects are created once and then mutated in place, so anyone holding them
		// sees the new size. lastItemParams gets no right margin.
		if (itemParams == null) {
			itemParams = new LinearLayout.LayoutParams(width, height);
		}
		itemParams.rightMargin = gapColumn;
		itemParams.width = width;
		itemParams.height = height;

		if (lastItemParams == null) {
			lastItemParams = new LinearLayout.LayoutParams(width, height);
		}
		lastItemParams.width = width;
		lastItemParams.height = height;
	}

	/**
	 * A no-argument Handler binds to the constructing thread's Looper, so clickDisabled changes
	 * happen on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				clickDisabled = true;
				break;
			case 1:
				clickDisabled = false;
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Both stay null until the first onSizeChanged.
	 */
	LinearLayout.LayoutParams itemParams;
	LinearLayout.LayoutParams lastItemParams;
}
