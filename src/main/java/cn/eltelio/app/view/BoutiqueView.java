/*
 * A RelativeLayout page that shows a paged list of app task items below three header views (banner
 * gallery, install header, tabs), filled page by page through ApiClient.requestPage. requestPage
 * is the single loader, and its callback does most of the work: on page 1 it builds the banner
 * gallery, a new TaskListAdapter and the "load more" footer, and on later pages it appends items.
 * The loading and loaded flags keep requests from overlapping. autoScrollHandler carries both
 * banner rotation (message 0, every 4000 ms) and next-page loads (message 1, sent by
 * scrollListener at the end of the list). After page 1 it may offer a batch install, open a
 * new-user task or start a first task, then animate the balance. The lookup methods read the
 * adapter, which exists only after the first page arrives.
 */
package cn.eltelio.app.view;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.eltelio.sharelib.R;
import cn.eltelio.zqb.BannerGalleryAdapter;
import cn.eltelio.zqb.CircularProgressBar;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.zqb.PanelStateListener;
import cn.eltelio.zqb.TaskListAdapter;
import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.network.ObjectCallback;
import cn.eltelio.zqb.tools.AccountUtils;
import cn.eltelio.zqb.tools.AppCache;
import cn.eltelio.zqb.tools.FormatUtils;

import com.xd.sdk.download.AppDownloadManager;
import com.xd.sdk.download.AppDownloadTaskInfo;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.DeviceUtils;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.ScreenScal;
import com.xd.sdk.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import kf156.application.MyApplication;
import kf156.view.DialogHelper;

import unnamed.AppInfo;
import unnamed.AppItem2;
import unnamed.ApkInstaller;
import unnamed.HomeData;
import unnamed.ServerMessage;

public final class BoutiqueView extends RelativeLayout implements AdapterView.OnItemClickListener, PanelStateListener {
	MainActivity activity;
	private boolean enabled;
	private String channel;
	private RelativeLayout rootLayout;
	ListView listView;
	private TaskListAdapter adapter;
	BannerGalleryAdapter galleryAdapter;
	private MyGallery gallery;
	LinearLayout dotsContainer;
	View slider;
	/**
	 * Index of the selected banner in 0..count-1, kept so the slider animation can start from
	 * where it last stopped.
	 */
	int lastGalleryPosition;
	private RelativeLayout galleryContainer;
	View footerView;
	/**
	 * True from the start of requestPage until its callback finishes or fails; scrollListener and
	 * message 1 check it so only one page request runs at a time.
	 */
	private boolean loading = false;
	/**
	 * Set on the first non-null response; after that loadCurrentPage does nothing.
	 */
	private boolean loaded = false;
	/**
	 * Both paging values are replaced from each response, not counted up locally.
	 */
	int currentPage = 1;
	int totalPages = 1;
	/**
	 * Moved between topContainer and bottomContainer by scrollListener.onScroll, depending on
	 * whether the list is scrolled past its first row.
	 */
	LinearLayout floatingView;
	LinearLayout topContainer;
	LinearLayout bottomContainer;
	/**
	 * Assigned only in the constructor and passed to each TaskListAdapter built for page 1.
	 */
	private boolean firstLoad;
	/**
	 * Set by confirmBatchInstall and by the posted runnable after page 1, so the balance animation
	 * after the first page plays only once.
	 */
	boolean dialogShown;
	/**
	 * Starts at construction time, so the first checkUpdateStates call waits a full refresh
	 * interval.
	 */
	private long lastRefreshTime;
	private LinearLayout tabDownload;
	private LinearLayout tabHot;
	private LinearLayout tabNew;
	private LinearLayout tabUpdate;

	/**
	 * The view must be built on the thread that owns the activity's UI, because the Handler field
	 * binds to that thread's looper. Field initializers such as tabClickListener have already run
	 * when this body starts, so the listeners it installs are non-null.
	 */
	public BoutiqueView(MainActivity activity, boolean enabled, String channel) {
		super(activity);

		this.activity = activity;
		this.enabled = enabled;

		this.channel = channel;
		this.firstLoad = true;

		// inflate
		this.rootLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.view_task_list, this);

		// init widget references
		listView = (ListView) rootLayout.findViewWithTag("listView");

		// The headers are inflated without a parent and added before any adapter is set. Older
		// ListView versions require headers to be added before setAdapter. The three headers fix
		// the offset that onItemClick and getChildViewAt subtract or add.
		LinearLayout galeryView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.header_gallery, null);
		
		LinearLayout install = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.header_install, null);

		LinearLayout tabsView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.header_tabs, null);

		listView.addHeaderView(galeryView);
		listView.addHeaderView(install);
		listView.addHeaderView(tabsView);

		this.lastRefreshTime = System.currentTimeMillis();

		// 标题栏
		TextView titleView = (TextView) rootLayout.findViewById(R.id.titleBar_text);

		if (TextUtils.isEmpty(null)) {
			titleView.setText("");
			rootLayout.findViewById(R.id.titleBar_leftBtn).setVisibility(View.INVISIBLE);
		} else {
			titleView.setText(null);
			rootLayout.findViewById(R.id.titleBar_leftBtn).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					activity.removePage(BoutiqueView.this);
				}
			});
		}

		// The right title-bar button opens the search screen through the activity.
		ImageButton rightBtn = (ImageButton) rootLayout.findViewById(R.id.titleBar_rightBtn);
		rightBtn.setImageResource(R.drawable.titlebar_call);
		rightBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				activity.openSearchActivity();
			}
		});

		rootLayout.findViewById(R.id.floatingView).setVisibility(View.VISIBLE);
		
		// Each of the four tabs shares one listener, which tells them apart by view id.
		this.tabDownload = (LinearLayout) rootLayout.findViewById(R.id.tab_item_download);
		this.tabHot = (LinearLayout) rootLayout.findViewById(R.id.tab_item_hot);
		this.tabNew = (LinearLayout) rootLayout.findViewById(R.id.tab_item_new);
		this.tabUpdate = (LinearLayout) rootLayout.findViewById(R.id.tab_item_update);
		this.tabDownload.setOnClickListener(tabClickListener);
		this.tabHot.setOnClickListener(tabClickListener);
		this.tabNew.setOnClickListener(tabClickListener);
		this.tabUpdate.setOnClickListener(tabClickListener);

		// Cached for scrollListener, which reparents floatingView between the two containers.
		floatingView = (LinearLayout) findViewById(R.id.floatingView);
		topContainer = (LinearLayout) findViewById(R.id.topContainer);
		bottomContainer = (LinearLayout) findViewById(R.id.bottomContainer);

		// Tapping the reward area asks the activity to show its ad view.
		findViewById(R.id.akrewardLayout).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.akrewardLayout)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				activity.showAdView();
			}

		});
		// Shows the stored balance and coins at once; animateBalance may later replace the balance
		// text with an animated change.
		refreshBalance();

	}
	
	/**
	 * Maps each tab id to one activity action; any other id is ignored.
	 */
	private OnClickListener tabClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tab_item_download:
				activity.openWebPage("", "", false);
				break;
			case R.id.tab_item_hot:
				activity.showAccountView();
				break;
			case R.id.tab_item_new:
				activity.showRecommendNotice();
				break;
			case R.id.tab_item_update:
				activity.showTaskCenter();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Writes the balance and coin counts from MyApplication.config; when config is null it does
	 * nothing and the old text stays.
	 */
	private void refreshBalance() {
		if (MyApplication.config != null) {
			L.i("" + MyApplication.config.getBalance());
			((TextView) this.findViewById(R.id.akrewardText)).setText(""
					+ FormatUtils.format(MyApplication.config.getBalance(), true));
			((TextView) this.findViewById(R.id.coinReward)).setText(""
					+ FormatUtils.format(MyApplication.config.getCoins(), true));
		}
	}

	/**
	 * Adds one dot per banner, with the first marked selected, and sizes the slider to an equal
	 * share of the screen, e.g. 720 px with 4 banners gives 180 px. With one banner or none,
	 * nothing is drawn. dotsContainer and slider must already be set; requestPage sets them just
	 * before calling this.
	 */
	private void createIndicators(int count) {
		if (count > 1) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenScal.dip2px(10),
					LayoutParams.WRAP_CONTENT);
			params.leftMargin = 5;
			params.rightMargin = 5;

			for (int i = 0; i < count; i++) {
				ImageView image = new ImageView(activity);
				image.setImageResource(i == 0 ? R.drawable.indicator_selected : R.drawable.indicator);
				image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				dotsContainer.addView(image, params);
			}

			slider.setLayoutParams(new LinearLayout.LayoutParams(ScreenScal.getScreenWidth() / count,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}

	}

	/**
	 * Runs only before the first successful load and while no request is in flight. The login
	 * prompt is shown when needed, but the request is still sent either way.
	 */
	public void loadCurrentPage() {
		if (!loaded && !loading) {
			if (!enabled || !AccountUtils.loggedIn) {
				activity.showLoginIfNeeded();
			}
			requestPage(currentPage);

		}
	}

	/**
	 * Keeps the dots and the slider in step with the gallery. Gallery positions run far past the
	 * banner count (selection starts at 300), so position % count gives the banner index, e.g.
	 * count 4 and position 302 give banner 2. The slider then slides from lastGalleryPosition's
	 * share of the width to the new one; with 720 px and count 4 that is from 0 to 360 px for
	 * banners 0 to 2. fillAfter keeps it at the end point.
	 */
	class GallerySelectListener implements AdapterView.OnItemSelectedListener {

		private final int count;

		public GallerySelectListener(int count) {
			this.count = count;
		}

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
			if (count > 1) {
				int realPosition = position % count;

				int childCount = dotsContainer.getChildCount();
				for (int i = 0; i < childCount; i++) {
					((ImageView) dotsContainer.getChildAt(i))
							.setImageResource(i == realPosition ? R.drawable.indicator_selected : R.drawable.indicator);
				}
				TranslateAnimation animation = new TranslateAnimation(lastGalleryPosition * ScreenScal.getScreenWidth()
						/ count, realPosition * ScreenScal.getScreenWidth() / count, 0f, 0f);
				animation.setFillAfter(true);
				animation.setDuration(800);
				slider.startAnimation(animation);

				lastGalleryPosition = realPosition;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}

	private void requestPage(int page) {
		// Set before the callback is built and sent, so a scroll or a handler message arriving
		// meanwhile will not start a second request.
		loading = true;
		ObjectCallback<HomeData> call = new ObjectCallback<HomeData>(activity) {

			@Override
			public void onSuccess(HomeData retVo) {
				// A null result only clears loading; loaded stays false, so loadCurrentPage can
				// try again.
				if (retVo == null) {
					loading = false;
				} else {
					loaded = true;
					// 加载分页数据头
					L.i("加载成功页面=" + retVo.currentPage + "" + retVo.totalPages);
					currentPage = retVo.currentPage;
					totalPages = retVo.totalPages;
					// The server may list app ids whose cached data must be dropped from AppCache.
					if (retVo.removedCacheIds != null) {
						for (long id : retVo.removedCacheIds) {
							L.i("要删除的应用缓存ID:" + id);
							AppCache.removeCache(id);
						}
					}

					// Page 1 (or a page number reported as below 1) rebuilds the whole list:
					// gallery, a fresh adapter that replaces any earlier one, and the footer.
					if (currentPage <= 1) {
						LayoutInflater inflater = LayoutInflater.from(activity);

						// 头部海报数据
						if (retVo.items != null && retVo.items.length > 0) {
							L.i("adItems.length=" + retVo.items.length);
							galleryContainer = (RelativeLayout) rootLayout.findViewById(R.id.galleryContainer);
							galleryContainer.setVisibility(View.VISIBLE);

							gallery = (MyGallery) galleryContainer.findViewById(com.fingermobi.vj.R.id.gallery);

							final int count = retVo.items.length;
							// The listener gets the real banner count, which it needs for the
							// modulo mapping.
							gallery.setOnItemSelectedListener(new GallerySelectListener(count));

							dotsContainer = (LinearLayout) galleryContainer.findViewById(R.id.index_dots);
							slider = galleryContainer.findViewById(R.id.slider);

							createIndicators(count);

							galleryAdapter = new BannerGalleryAdapter(activity, retVo.items);
							gallery.setAdapter(galleryAdapter);
							gallery.setAnimationDuration(1500);
							gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
									openAppPage((AppItem2) galleryAdapter.getItem(arg2));
								}
							});
							// Starts deep in the position range so the user can also swipe
							// backwards; GallerySelectListener maps the position back with
							// position % count.
							gallery.setSelection(300);
							gallery.setLongClickable(false);
							// Touch pauses rotation. ACTION_DOWN drops the pending message 0, and
							// UP or CANCEL queues a new one 4000 ms later. Returning false lets
							// the gallery still handle the touch.
							gallery.setOnTouchListener(new OnTouchListener() {

								@Override
								public boolean onTouch(View v, MotionEvent event) {
									if (event.getAction() == MotionEvent.ACTION_DOWN) {
										autoScrollHandler.removeMessages(0);
									} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
										autoScrollHandler.sendEmptyMessageDelayed(0, 4000);
									}
									return false;
								}
							});

							// 自动轮换图片
							autoScrollHandler.sendEmptyMessageDelayed(0, 4000);
						}

						adapter = new TaskListAdapter(activity, firstLoad);
						adapter.setClickListener(appItemListener);

						ArrayList<AppItem2> appItems = AccountUtils.parseItems(retVo.rawItems);

						adapter.addItems(appItems);

						// The footer is added only when more pages remain and none is present yet.
						// It is added as not selectable, so item clicks do not fire on it.
						if (currentPage < totalPages && listView.getFooterViewsCount() == 0) {
							footerView = inflater.inflate(R.layout.load_more, null);
							footerView.setBackgroundResource(R.drawable.selector_more);
							((ImageView) footerView.findViewWithTag("updataimage"))
									.setImageResource(R.drawable.load_more_text);
							((ProgressBar) footerView.findViewWithTag("loadprogress"))
									.setIndeterminateDrawable(getResources().getDrawable(R.drawable.circle_load_more));
							listView.addFooterView(footerView, null, false);
						}

						// The adapter is set after the headers and footer are in place, then the
						// scroll and item listeners are attached.
						listView.setAdapter(adapter);
						listView.setOnScrollListener(scrollListener);
						listView.setOnItemClickListener(BoutiqueView.this);

						activity.hideLoading();

					} else {
						// Later pages append to the adapter built for page 1. The footer spinner
						// stops, and on the last page the footer is removed.
						setFooterLoading(false);
						ArrayList<AppItem2> appItems = AccountUtils.parseItems(retVo.rawItems);

						adapter.addItems(appItems);

						if (currentPage >= totalPages) {
							// 最后一页
							listView.removeFooterView(footerView);
						}
					}
					loading = false;

					// The first-page actions run only when the activity was not restored, the user
					// is not logged in, the page is enabled, no binding is needed and no update is
					// pending. At most one of the three branches below runs, in this order.
					if (currentPage == 1) {
						if (!MainActivity.isRestored && !AccountUtils.loggedIn && enabled
								&& !AccountUtils.needsBinding() && !activity.needUpdate) {
							// Auto-install needs a positive limit, the user setting on and a WIFI
							// connection. It scans the list in order and collects up to
							// autoInstallLimit task items (type 0, taskId above 0, not done).
							if (MyApplication.config.autoInstallLimit > 0 && AccountUtils.isAutoInstallOn()
									&& "WIFI".equals(DeviceUtils.getDeviceInfo().networkType)) {
								// 自动安装
								ArrayList<AppItem2> items = new ArrayList<AppItem2>();
								int count = 0;
								for (AppItem2 appItem : adapter.getItems()) {
									if (appItem.type == 0 && appItem.taskId > 0 && !appItem.done) {
										// Each candidate is compared only with the current head.
										// If the head is pinned and the candidate is not, the
										// candidate goes last. Otherwise a pinned candidate over
										// an unpinned head, or any lower sortOrder, goes first,
										// because && binds tighter than ||. E.g. with a head of
										// sortOrder 5 and a candidate of 3, both unpinned, the
										// candidate becomes the new head.
										if (items.size() > 0) {
											AppItem2 first = items.get(0);
											if (first.pinned && !appItem.pinned) {
												items.add(appItem);
											} else if (appItem.pinned && !first.pinned
													|| appItem.sortOrder < first.sortOrder) {
												items.add(0, appItem);
											} else {
												items.add(appItem);
											}
										} else {
											items.add(appItem);
										}

										count++;
										if (count >= MyApplication.config.autoInstallLimit) {
											break;
										}
									}
								}
								confirmBatchInstall(items);
							} else if (AccountUtils.isFirstLaunchAfterUpdate()) {
								L.i("版本更新后首次启动");
								for (AppItem2 appItem : adapter.getItems()) {
									if (appItem.type == 0 && appItem.reward > 0 && !appItem.done
											&& !activity.isTaskFinished(appItem.appId)) {
										// 打开新手任务页面
										openItemDetail(appItem.appId);
										break;
									}
								}
							} else if (!activity.checkDownloadTasks(adapter.getItems()) && AccountUtils.isPopupDue()) {
								AccountUtils.markPopupShown();
								activity.startFirstTask();
							}

							L.i("loadTodayBoutiqueData over");
							// Posted so it runs after the list has taken the new adapter. When
							// bannerHtml is set, a dialog shows it and the balance animates when a
							// button is clicked. Otherwise the balance animates only if no dialog
							// was shown earlier. Either way dialogShown becomes true.
							listView.post(new Runnable() {
								@Override
								public void run() {
									L.i(" listView.post");
									if (!TextUtils.isEmpty(MyApplication.config.bannerHtml)) {
										DialogHelper.showDialog("", activity,
												Html.fromHtml(MyApplication.config.bannerHtml), "",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dialog, int which) {
														L.w("which=" + which);
														animateBalance(MyApplication.config.getLastBalance(),
																MyApplication.config.getBalance());
													}
												});
									} else if (!dialogShown) {
										animateBalance(MyApplication.config.getLastBalance(),
												MyApplication.config.getBalance());
									}
									dialogShown = true;
								}
							});
						}
					}
				}
			}

			@Override
			public void onServerError(ServerMessage serverMessage) {
				UIUtils.showToast(serverMessage.message);
				activity.hideLoading();
				loading = false;
				setFooterLoading(false);

				super.onServerError(serverMessage);
			}

			@Override
			public void onFailure(HttpFailureException exception) {
				UIUtils.showToast(exception.getMessage());
				activity.hideLoading();
				loading = false;
				setFooterLoading(false);
			}
		};
		// Before page 1 the footer is still null, so this call has effect only for later pages of
		// a logged-in user.
		if (AccountUtils.loggedIn) {
			setFooterLoading(true);
		}
		ApiClient.requestPage(channel, page, call);
	}

	// 0: 海报自动轮换；1: 加载下一页
	Handler autoScrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (galleryAdapter.getCount() > 1 && gallery != null && gallery.isShown()) {
					gallery.setSelection(gallery.getSelectedItemPosition() + 1);
				}
				if (getWindowToken() != null) {
					autoScrollHandler.sendEmptyMessageDelayed(0, 4000);
				}
				break;
			case 1:
				if (!loading) {
					requestPage(currentPage + 1);
				}
			}
		}
	};

	// The banners turn only while the view is on a window; put back on one, they turn again.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// hasMessages keeps re-attachment from starting a second chain of message 0, which would
		// double the rotation speed.
		if (gallery != null && !autoScrollHandler.hasMessages(0)) {
			autoScrollHandler.sendEmptyMessageDelayed(0, 4000);
		}
	}

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		// One past the last visible position, updated by onScroll.
		private int lastItem = 0;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			L.w("lastItem=" + lastItem + " listView.size=" + listView.getAdapter().getCount());
			// getAdapter returns the adapter that wraps the headers and footer, so the count
			// includes them. lastItem equals it only when the last row, footer included, is
			// visible. On the last page the footer is removed; otherwise message 1 asks for the
			// next page.
			if (lastItem == listView.getAdapter().getCount() && scrollState == SCROLL_STATE_IDLE) {
				if (currentPage >= totalPages) {
					// 最后一页
					if (listView.getFooterViewsCount() > 0) {
						listView.removeFooterView(footerView);
					}
				} else {
					autoScrollHandler.sendEmptyMessage(1);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Past the first row (the banner header), floatingView moves to bottomContainer, and
			// back at the top it returns to topContainer. The child-count checks make each move
			// happen once per switch, not on every scroll event.
			lastItem = firstVisibleItem + visibleItemCount;
			if (firstVisibleItem > 0) {
				if (bottomContainer.getChildCount() == 0) {
					topContainer.removeView(floatingView);
					bottomContainer.addView(floatingView);
				}
			} else {
				if (bottomContainer.getChildCount() > 0) {
					bottomContainer.removeView(floatingView);
					topContainer.addView(floatingView);
				}
			}
		}
	};

	/**
	 * With no increase it just rewrites both counts. Otherwise the new balance zooms in while the
	 * old one zooms out. Both animations share one listener, which tells them apart by identity:
	 * the new view is shown when its animation starts, and the old view is hidden when its
	 * animation ends. The coin count is not rewritten in this branch.
	 */
	public void animateBalance(float oldValue, float newValue) {
		if (oldValue >= newValue) {
			refreshBalance();
		} else {
			final TextView newView = (TextView) findViewById(R.id.akrewardText);
			final TextView oldView = (TextView) findViewById(R.id.akrewardTextOld);
			newView.setText("" + FormatUtils.format(newValue, true));
			oldView.setText("" + FormatUtils.format(oldValue, true));
			final Animation animIn = AnimationUtils.loadAnimation(activity, R.anim.zoom_enter);
			final Animation animOut = AnimationUtils.loadAnimation(activity, R.anim.zoom_exit);

			Animation.AnimationListener animationListener = new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					L.w("onAnimationStart : " + animIn + " ," + animation);
					if (animIn == animation) {
						newView.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (animOut == animation) {
						oldView.setVisibility(View.GONE);
					}
				}
			};
			animIn.setAnimationListener(animationListener);
			animOut.setAnimationListener(animationListener);

			newView.startAnimation(animIn);
			oldView.startAnimation(animOut);
			L.w("startAnimation");
		}

	}

	/**
	 * Fetches the app's details and opens the new-user task view. A null result, a failure or a
	 * server error all leave the screen unchanged.
	 */
	public void openItemDetail(final long appId) {
		ApiClient.requestAppInfo(appId, new ObjectCallback<AppInfo>(activity) {

			@Override
			public void onSuccess(AppInfo value) {
				if (value != null) {
					activity.showNewUserTaskView(value);
				}
			}

			@Override
			public void onFailure(HttpFailureException exception) {
			}

			@Override
			public void onServerError(ServerMessage serverMessage) {
			}
		});
	}

	/**
	 * A null or empty list does nothing and leaves dialogShown as it was. Otherwise dialogShown is
	 * set first, so the posted page-1 runnable will not animate the balance a second time.
	 */
	private void confirmBatchInstall(final ArrayList<AppItem2> items) {
		if (items != null && items.size() > 0) {
			dialogShown = true;
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int button) {
					// Only BUTTON_NEGATIVE queues every item, throttles the activity by the item
					// count, opens the first item's detail and marks the batch install done. Every
					// button, this one included, then animates the balance.
					switch (button) {
					case DialogInterface.BUTTON_NEGATIVE:
						for (int i = 0; i < items.size(); i++) {
							AppDownloadManager.addTask(items.get(i));
						}
						activity.setThrottle(items.size());
						openItemDetail(items.get(0).appId);
						AccountUtils.markBatchInstallDone();
						break;
					}

					animateBalance(MyApplication.config.getLastBalance(), MyApplication.config.getBalance());
				}
			};

			String name = "";
			int hongbao = 0;
			// Joins the titles and adds up the rewards, e.g. rewards of 100 and 50 give 150, which
			// is formatted into the dialog text.
			for (int i = 0; i < items.size(); i++) {
				AppItem2 appItem = items.get(i);
				name = name + (i == 0 ? appItem.title : "" + appItem.title);
				hongbao += appItem.reward;
			}

			String text = "" + name + "”体验完成后即可轻松得到"
					+ DialogHelper.highlight("" + FormatUtils.format(hongbao) + "") + "";
			if (!TextUtils.isEmpty(MyApplication.config.extraText)) {
				text += "" + DialogHelper.highlight("" + MyApplication.config.extraText);
			}

			DialogHelper.showDialog("", activity, TextUtils.isEmpty(text) ? "" : Html.fromHtml(text), "", "", listener);
		}
	}

	public void confirmInstall(final AppItem2 item) {
		// BUTTON_NEGATIVE queues the download. Any other button records the app id as finished.
		// The contains check keeps the id from being added or saved twice.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int button) {
				switch (button) {
				case DialogInterface.BUTTON_NEGATIVE:
					AppDownloadManager.addTask(item);
					break;

				default:
					long appId = item.appId;
					if (!activity.finishedTaskIds.contains(appId)) {
						activity.finishedTaskIds.add(appId);
						AccountUtils.saveFinishedIds(activity.finishedTaskIds);
					}
					break;
				}
			}
		};

		String text = "" + DialogHelper.highlight(item.title)
				+ "”，只要体验60秒即可轻松得到"
				+ DialogHelper.highlight("" + FormatUtils.format(item.reward) + "") + "";
		if (!TextUtils.isEmpty(MyApplication.config.extraText)) {
			text += "" + DialogHelper.highlight("" + MyApplication.config.extraText);
		}

		DialogHelper.showDialog("", activity, TextUtils.isEmpty(text) ? "" : Html.fromHtml(text), "", "",
				listener);
	}

	/**
	 * Does nothing until page 1 has created the footer. When loading, it shows the spinner in
	 * place of the image; otherwise it does the reverse.
	 */
	private void setFooterLoading(boolean isLoading) {
		if (footerView != null) {
			if (isLoading) {
				footerView.findViewWithTag("loadprogress").setVisibility(View.VISIBLE);
				footerView.findViewWithTag("updataimage").setVisibility(View.GONE);
				((TextView) footerView.findViewWithTag("moretext")).setText("");
			} else {
				footerView.findViewWithTag("loadprogress").setVisibility(View.GONE);
				footerView.findViewWithTag("updataimage").setVisibility(View.VISIBLE);
				((TextView) footerView.findViewWithTag("moretext")).setText("");
			}
		}

	}

	public void updateProgress(int position, AppDownloadTaskInfo appDownloadTaskInfo) {
		if (listView != null && adapter != null) {
			// Progress bars are tagged with the task id. findViewWithTag returns null when that
			// row is not on screen, and the null is passed to the adapter as is.
			CircularProgressBar progressBar = (CircularProgressBar) listView
					.findViewWithTag(appDownloadTaskInfo.id);
			adapter.updateProgress(position, appDownloadTaskInfo, progressBar);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions include the three headers, so position 3 is item 0. A header tap gives a
		// negative value and is clamped to 0, and anything past the end is clamped to the last
		// item.
		position = position - ((ListView) parent).getHeaderViewsCount();
		if (position < 0) {
			position = 0;
		} else if (position >= adapter.getCount()) {
			position = adapter.getCount() - 1;
		}
		AppItem2 item = (AppItem2) adapter.getItem(position);
		openAppPage(item);

	}

	private void openAppPage(AppItem2 item) {
		activity.handleTaskItem(item);

	}

	private TaskListAdapter.OnItemClickListener appItemListener = new TaskListAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(AppItem2 item) {
			// Nothing happens when packageNames is null. If any listed package is installed, the
			// app is launched. Otherwise the download state picks the action: 0 does nothing, 1
			// removes the task, 2 and 4 start it, 3 installs, 5 launches, and any other value adds
			// a new task.
			if (item != null && activity != null && item.packageNames != null) {
				// Check if already installed.
				boolean installed = false;
				for (String pkg : item.packageNames) {
					if (ApkInstaller.isInstalled(activity, pkg)) {
						installed = true;
						break;
					}
				}
				if (installed) {
					activity.launchApp(item);
				} else {
					switch (AppDownloadManager.getAppState(item.appId)) {
					case 0:
						return;
					case 1:
						AppDownloadManager.removeTask(item.appId);
						return;
					case 2:
						AppDownloadManager.startTask(item.appId);
						return;
					case 3:
						AppDownloadManager.install(item.appId);
						return;
					case 4:
						AppDownloadManager.startTask(item.appId);
						return;
					case 5:
						activity.launchApp(item);
						return;
					default:
						AppDownloadManager.addTask(item);
						return;
					}
				}
			}
		}
	};

	public void removeAppById(long appId) {
		if (adapter != null) {
			adapter.removeItemById(appId);
		}
	}

	public void removeApp(String pkgName) {
		if (adapter != null) {
			adapter.removeItemByPackage(pkgName);
		}
	}

	public List<AppItem2> getAppList() {
		// Null until the first page has built the adapter.
		return adapter != null ? adapter.getItems() : null;
	}

	public void checkUpdateStates() {
		// Creates a default config when none exists, so the interval below can be read.
		if (MyApplication.config == null) {
			MyApplication.config = new FormatUtils();
		}
		long time = System.currentTimeMillis();
		// The interval is refreshMinutes in milliseconds, e.g. 10 minutes gives 600000 ms. The
		// timestamp moves before the request, so a failed request also waits a full interval.
		if (time - lastRefreshTime >= MyApplication.config.refreshMinutes * 60 * 1000) {
			lastRefreshTime = time;

			ApiClient.requestDownloadIds(new ObjectCallback<long[]>(activity) {

				@Override
				public void onSuccess(long[] ids) {
					// Of the returned ids, only those whose download state is -1 are removed from
					// the list; an empty or null result changes nothing.
					if (ids == null || ids.length == 0) {
						return;
					}

					ArrayList<Long> removeIds = new ArrayList<Long>();
					for (long id : ids) {
						if (AppDownloadManager.getAppState(id) == -1) {
							removeIds.add(id);
						}
					}
					if (adapter != null) {
						adapter.removeItemsByIds(removeIds);
					}
				}

				@Override
				public void onFailure(HttpFailureException exception) {
				}
			});
		}
	}

	public AppItem2 findAppByType(int type) {
		return findAppByTypeFiltered(type, false);
	}

	/**
	 * Matches type 0 items only, in list order; null when there is no adapter or no match.
	 */
	public AppItem2 findAppById(long appId) {
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				AppItem2 item = (AppItem2) adapter.getItem(i);
				if (item.type == 0 && item.appId == appId) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * With ignoreDone false, any item of the type matches. With it true, the item must also have a
	 * taskId above 0 and not be done. For type 0, items the activity reports as finished are
	 * always skipped. Returns the first match or null.
	 */
	public AppItem2 findAppByTypeFiltered(int type, boolean ignoreDone) {
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				AppItem2 item = (AppItem2) adapter.getItem(i);
				if (item.type == type && (!ignoreDone || item.taskId > 0 && !item.done)) {
					if (type != 0 || !activity.isTaskFinished(item.appId)) {
						return item;
					}
				}
			}
		}
		return null;
	}

	public static void doNothing() {

	}

	@Override
	public void onShow() {
		refreshBalance();
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onReset() {
	}
	
	/**
	 * Returns the index of the first type 5 item, or -1 if there is none. The adapter must exist,
	 * so call it only after the first page has loaded.
	 */
	public int findBannerIndex() {
		for (int i = 0; i < adapter.getCount(); i++) {
			AppItem2 item = (AppItem2) adapter.getItem(i);
			if (item.type != 5) {
				continue;
			} else {
				return i;
			}
		}
		return -1;
	}

	public AppItem2 getAppAt(int index) {
		// Needs the adapter to exist; an index at or past the item count gives null.
		return index < adapter.getCount() ? (AppItem2) adapter.getItem(index) : null;
	}

	/**
	 * ListView children are only the rows now on screen, so the index counts from the first
	 * visible child. It is shifted by the header count and gives null beyond the last visible row.
	 */
	public View getChildViewAt(int index) {
		index += listView.getHeaderViewsCount();
		return index < listView.getChildCount() ? listView.getChildAt(index) : null;
	}

	/**
	 * Puts a tip item of type 31 at the top of the list. It does nothing before the first page has
	 * built the adapter.
	 */
	public void addBindPhoneTip() {
		if (adapter != null) {
			AppItem2 item = new AppItem2();
			item.type = 31;
			item.appId = 4067L;
			item.title = "";

			item.tip = "为了您帐号的金币安全，请绑定您的手机号码，绑定完成后还可得到2元奖励。";
			item.showTip = true;
			adapter.addItemFirst(item);
		}
	}

	/**
	 * Collects up to 5 task items (type 0, not done, taskId above 0) in list order. Gives an empty
	 * list, not null, when there is no adapter.
	 */
	public ArrayList<AppItem2> getRecommendApps() {
		ArrayList<AppItem2> items = new ArrayList<AppItem2>();
		if (adapter != null) {
			int count = 0;
			for (AppItem2 item : adapter.getItems()) {
				if (item.type == 0 && !item.done && item.taskId > 0) {
					items.add(item);
				} else {
					continue;
				}
				count++;
				if (count >= 5) {
					break;
				}
			}
		}
		return items;
	}
	


}
