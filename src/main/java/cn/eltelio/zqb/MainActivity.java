/*
 * Hosts the app's main screen. It has a five-page ViewPager with a bottom tab bar, and a
 * FrameLayout stack of overlay panels (task details, web pages, login, rewards) that addPage
 * pushes and the back key or removePage pops. It also runs the reward flow. Tasks from intents,
 * activity results and tabs go through handleTaskItem. launchApp opens an installed app, stores an
 * experience record and starts ProcessService, and onResume polls that record to report success or
 * offer a retry. Download events arrive through downloadHandler. Rewarded downloads queue in
 * pendingTasks, which showNextDownloadDialog works through one at a time. Much of the state is
 * shared statically through AccountUtils, MyApplication.config and the static instance field.
 */
package cn.eltelio.zqb;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.eltelio.app.view.AccountBalanceView;
import cn.eltelio.app.view.ActiveWebView;
import cn.eltelio.app.view.AppDetailView;
import cn.eltelio.app.view.AppDetailView2;
import cn.eltelio.app.view.BoutiqueView;
import cn.eltelio.app.view.CoinFlipView;
import cn.eltelio.app.view.CommunityView;
import cn.eltelio.app.view.ExchangeView;
import cn.eltelio.app.view.GameOrderView;
import cn.eltelio.app.view.InviteRewardView;
import cn.eltelio.app.view.InviteView;
import cn.eltelio.app.view.LoginView;
import cn.eltelio.app.view.ManagerView;
import cn.eltelio.app.view.SearchView;
import cn.eltelio.app.view.SignInView;
import cn.eltelio.app.view.SuperRewardView;
import cn.eltelio.app.view.TaskRewardView;
import cn.eltelio.app.view.ZQBWebView;
import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.network.ResultCallback;
import cn.eltelio.zqb.tools.AccountUtils;
import cn.eltelio.zqb.tools.AppCache;
import cn.eltelio.zqb.tools.AppInfoStore;
import cn.eltelio.zqb.tools.ExperienceTracker;
import cn.eltelio.zqb.tools.FormatUtils;
import cn.eltelio.zqb.tools.LocalConfig;
import cn.eltelio.zqb.tools.MarketUtils;
import cn.eltelio.zqb.tools.OfferWalls;
import cn.eltelio.zqb.tools.TaskHelper;

import com.fingermobi.vj.listener.IVJAPI;
import com.fingermobi.vj.listener.IVJAppidStatus;
import com.xd.sdk.download.AppDownloadHandler;
import com.xd.sdk.download.AppDownloadManager;
import com.xd.sdk.download.AppDownloadTaskInfo;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.DeviceUtils;
import com.xd.sdk.utils.FileUtils;
import com.xd.sdk.utils.JsonUtils;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import kf156.application.MyActivity;
import kf156.application.MyApplication;
import kf156.view.DialogHelper;
import kf156.view.TabBtn;

import unnamed.AppInfo;
import unnamed.AppInfo2;
import unnamed.ApiResponse;
import unnamed.ApkDownloader;
import unnamed.AppItem;
import unnamed.AppItem2;
import unnamed.InstalledApp;
import unnamed.LockTaskItem;
import unnamed.ServerMessage;
import unnamed.ShareUtils;
import unnamed.StatsReporter;
import unnamed.UpdateInfo;

/**
 * Many methods treat the last child of contentContainer as the page the user currently sees, and
 * cast it to a specific panel type to forward events to it.
 */
public class MainActivity extends MyActivity {

	/**
	 * Root of the inflated layout; the guide overlay is added here rather than to
	 * contentContainer, so it covers the tab bar too and is not touched by the overlay-stack
	 * methods.
	 */
	private RelativeLayout rootLayout;
	/**
	 * Panel stack: removeAllOverlays never removes child 0, and every PanelStateListener child
	 * added by addPage counts as an overlay above the tab pages.
	 */
	FrameLayout contentContainer;

	private ViewPager viewPager;
	private LinearLayout tabBar;

	/**
	 * While guideActive is true, onKeyDown sends every key to closeGuide instead of normal
	 * handling.
	 */
	private TaskPanelView guideView;
	private boolean guideActive;

	/**
	 * True from onCreate's receiver registration until onDestroy.
	 */
	public static boolean isRunning;
	/**
	 * Set in onStop and cleared in onResume; showNextDownloadDialog does nothing while it is true,
	 * so no queue dialog opens over a hidden activity.
	 */
	private boolean stopped;
	private CommunityView communityView;
	private ZQBWebView webView;
	private ExchangeView exchangeView;
	public ManagerView managerView;
	private TaskRewardView accountView;
	private SuperRewardView superRewardView;
	SignInView taskCenterView;
	BoutiqueView homeView;
	/**
	 * Stays -1 until loadTab first runs; removePage and the back-key path index tabViews with it,
	 * so they rely on loadTab having run.
	 */
	private int currentTab = -1;
	/**
	 * Both arrays are indexed by tab position 0 to 4, and getCount returns tabButtons.length, so
	 * pager pages and buttons match one to one.
	 */
	private TabBtn tabButtons[] = new TabBtn[5];
	/**
	 * Filled lazily by initTab; an entry stays null until its page is first instantiated.
	 */
	private View tabViews[] = new View[5];
	/**
	 * Set in onCreate and used by panels and callbacks to reach this activity without holding a
	 * reference.
	 */
	public static MainActivity instance;
	public static boolean isRestored = false;
	private TabClickListener tabClickListener = new TabClickListener();
	public TaskHelper taskHelper;
	/**
	 * Queue of finished rewarded downloads waiting to be installed or launched. The head is index
	 * 0 and is what showNextDownloadDialog offers or acts on. It is saved and restored as JSON
	 * strings across instance-state changes.
	 */
	ArrayList<AppDownloadTaskInfo> pendingTasks = new ArrayList<AppDownloadTaskInfo>();
	/**
	 * Loaded once in onCreate and scanned linearly by isTaskFinished.
	 */
	public ArrayList<Long> finishedTaskIds = new ArrayList<Long>();
	boolean loadingTasks = false;
	/**
	 * Set by checkDownloadTasks when a matching download still has status 1; at most one such
	 * download opens a detail view per scan.
	 */
	boolean hasPendingDownload = false;
	/**
	 * Switches showNextDownloadDialog between asking (true, one dialog per queued task) and acting
	 * on the queue head at once (false). It becomes false when the queue runs empty or when
	 * downloadHandler queues a new finished download.
	 */
	private boolean showDownloadDialogs = true;
	/**
	 * throttleCount is set by setThrottle and decremented on every showNextDownloadDialog call.
	 * Once throttled has been set by a first call, the calls that still find a positive count
	 * return early.
	 */
	private int throttleCount = 0;
	private boolean throttled = false;

	/**
	 * Computed once in onCreate; when true, the deferred startup runnable shows the update dialog.
	 */
	public boolean needUpdate;

	/**
	 * onPageSelected is not fired for the page shown at start, so the first instantiated page is
	 * loaded here once instead.
	 */
	private boolean firstPageLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Statistics are started before super.onCreate so that base-class startup is already
		// covered by them.
		if (AccountUtils.isStatsEnabled()) {
			StatsReporter.init();
			StatsReporter.flush();
		}

		super.onCreate(savedInstanceState);

		AccountUtils.fromTask = false;

		instance = this;

		if (AccountUtils.isStatsEnabled()) {
			StatsReporter.report(MainActivity.this, "p_main");
		}

		// The same reset runs in onDestroy, so each activity instance starts from cleared account
		// state.
		AccountUtils.reset();

		// On recreation, the two configuration objects are parsed back from the JSON strings
		// written in onSaveInstanceState. localConfig is only replaced if it is missing, and
		// config only if its saved string is non-empty.
		if (savedInstanceState != null) {
			isRestored = true;
			if (AccountUtils.localConfig == null)
				AccountUtils.localConfig = JsonUtils.getJson(
						savedInstanceState.getString("LocalConfig"),
						LocalConfig.class);
			String configStr = savedInstanceState.getString("config");
			if (!TextUtils.isEmpty(configStr))
				MyApplication.config = JsonUtils.getJson(configStr,
						FormatUtils.class);
			AccountUtils.restoreCache();
		} else {
			// A fresh start discards any experience record, so onResume cannot report an
			// experience begun by an earlier activity.
			isRestored = false;
			AccountUtils.clearExperience();
		}

		finishedTaskIds = AccountUtils.loadFinishedTaskIds();

		rootLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.drawer_content, null);
		setContentView(rootLayout);

		// Registers downloadHandler for download-manager events; onDestroy unbinds it.
		AppDownloadManager.bindHandler(downloadHandler);
		contentContainer = (FrameLayout) findViewById(R.id.page_container);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new TabPagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// Fires for swipes and for setCurrentItem, so every tab change goes through loadTab.
			@Override
			public void onPageSelected(int position) {
				loadTab(position);
			}
		});
		tabBar = (LinearLayout) findViewById(R.id.bottom_bar);

		// The three arrays are read in parallel by tab index and must each have five entries to
		// match tabButtons.
		int nameIds[] = new int[] { 2131296338, 2131296341, 2131296342,
				2131296343, 2131296345 };

		int icons[] = new int[] { R.drawable.tab_home_n, R.drawable.tab_community_n,
				R.drawable.tab_subject_n, R.drawable.tab_exchange_n, R.drawable.tab_manager_n };

		int icons_c[] = new int[] { R.drawable.tab_home_s, R.drawable.tab_community_s,
				R.drawable.tab_subject_s, R.drawable.tab_exchange_s, R.drawable.tab_manager_s };

		// Each button gets equal weight, so the five share the bar width, and all use the same
		// click listener, which reads the button's index.
		for (int i = 0; i < tabButtons.length; i++) {

			tabButtons[i] = new TabBtn(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 1;
			tabButtons[i].init(i, nameIds[i], icons[i], icons_c[i],
					tabClickListener);
			tabButtons[i].refresh();
			tabBar.addView(tabButtons[i], layoutParams);
		}

		// Only the button highlight is set here; the first page's content is loaded by
		// instantiateItem through firstPageLoad.
		tabButtons[0].select();

		// Package add, remove and replace broadcasts carry a package URI, so the filter needs the
		// "package" data scheme to receive them. Both receivers are unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		filter.addDataScheme("package");
		registerReceiver(packageReceiver, filter);
		registerReceiver(actionReceiver, new IntentFilter(""));
		isRunning = true;

		// A LockTaskItem extra or a "from" value of 2 marks this start as coming from a task,
		// which sets AccountUtils.fromTask.
		final LockTaskItem taskItem = (LockTaskItem) getIntent()
				.getSerializableExtra(LockTaskItem.EXTRA);
		if (taskItem != null)
			AccountUtils.fromTask = true;

		final int from = getIntent().getIntExtra("from", -1);
		final long taskId = getIntent().getLongExtra("", 0);

		if (from == 2) {
			AccountUtils.fromTask = true;
		}

		if (MyApplication.config == null)
			MyApplication.config = AccountUtils.loadConfig();

		// All conditions must hold: configuration and update info are present, the server version
		// code is higher than the installed one, the URL is non-empty and the account is not
		// restricted. For example, installed 30 against server 31 with a URL gives true.
		needUpdate = MyApplication.config != null
				&& MyApplication.config.updateInfo != null
				&& MyApplication.config.updateInfo.versionCode > DeviceUtils
						.getAppVersionCode()
				&& !TextUtils.isEmpty(MyApplication.config.updateInfo.url)
				&& !AccountUtils.isRestricted();

		// Deferred to the UI queue so it runs after onCreate returns. Only one of the three starts
		// is taken, in the order lock-screen task item, then plain task id, then guide. The update
		// dialog is independent of them.
		viewPager.post(new Runnable() {

			@Override
			public void run() {

				if (taskItem != null) {
					handleTaskItem(buildTaskItem(taskItem));
				} else if (taskId != 0) {

					// A bare id with type 0 falls through handleTaskItem's default branch and
					// opens the task detail view, which loads the rest by id.
					AppItem2 taskItem = new AppItem2();
					taskItem.type = 0;
					taskItem.id = taskId;
					taskItem.appId = taskId;
					handleTaskItem(taskItem);

				} else if (AccountUtils.shouldAutoStart()) {

					// 新手引导
					showGuide();
				}

				if (needUpdate) {
					showUpdateDialog(MyApplication.config.updateInfo);
				}

			}
		});

		startService(new Intent(this, NotificationService.class));

		startService(new Intent(this, AppService.class));

		// Startup work runs on its own thread so onCreate is not blocked.
		new StartupThread(this).start();

	}

	/**
	 * If tab is already current, onPageSelected does not fire and the page is not reloaded;
	 * TabClickListener handles that case itself.
	 */
	public void switchTab(int tab) {
		viewPager.setCurrentItem(tab);
	}

	/**
	 * Pages are the views in tabViews, created on first demand by initTab and kept after being
	 * removed, so a page keeps its state when the pager recreates it.
	 */
	final class TabPagerAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return tabButtons.length;
		}

		/**
		 * Only detaches the view; the tabViews entry is kept for reuse by instantiateItem.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(tabViews[position]);
		}

		/**
		 * initTab runs every time the pager instantiates a page, not only the first time, so its
		 * per-tab refresh and statistics repeat whenever a page comes back into range.
		 */
		@Override
		public Object instantiateItem(View container, int position) {

			initTab(position);

			if (firstPageLoad) {
				firstPageLoad = false;
				loadTab(position);
			}

			((ViewPager) container).addView(tabViews[position]);
			return tabViews[position];
		}

	}

	/**
	 * Tapping the tab already shown calls loadTab directly, because setCurrentItem to the same
	 * index would not trigger onPageSelected. The manager tab is told about every tap on it before
	 * the switch.
	 */
	private final class TabClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			TabBtn btn = (TabBtn) view;
			if (btn.getIndex() == 4) {
				if (managerView != null) {
					managerView.onTabClick();
				}
			}
			if (viewPager.getCurrentItem() != btn.getIndex()) {
				viewPager.setCurrentItem(btn.getIndex());
			} else {
				loadTab(btn.getIndex());
			}
		}
	}

	/**
	 * Handles a new task while the activity is already running. For a LockTaskItem, overlays are
	 * cleared first so the task panel is not buried. Unlike onCreate, the task-id extra is only
	 * read when "from" is 2.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		L.w("onNewIntent");
		LockTaskItem taskItem = (LockTaskItem) intent
				.getSerializableExtra(LockTaskItem.EXTRA);

		if (taskItem != null) {
			AccountUtils.fromTask = true;
			removeAllOverlays();
			AppItem2 targetItem = buildTaskItem(taskItem);
			handleTaskItem(targetItem);
		}
		final int from = intent.getIntExtra("from", -1);

		if (from == 2) {
			final long taskId = intent.getLongExtra("", 0);
			AccountUtils.fromTask = true;
			if (taskId != 0) {
				AppItem2 item = new AppItem2();
				item.type = 0;
				item.id = taskId;
				item.appId = taskId;
				handleTaskItem(item);

			}
		}

	}

	/**
	 * Converts a lock-screen task into the AppItem2 that handleTaskItem expects, using the task id
	 * as both id and appId. An empty package name leaves packageNames null, which makes
	 * finishExperience return without doing anything for this item.
	 */
	private static AppItem2 buildTaskItem(LockTaskItem taskItem) {
		AppItem2 targetItem = new AppItem2();
		targetItem.id = taskItem.taskId;
		targetItem.appId = taskItem.taskId;
		if (TextUtils.isEmpty(taskItem.packageName))
			targetItem.packageNames = null;
		else
			targetItem.packageNames = new String[] { taskItem.packageName };
		targetItem.title = taskItem.title;
		targetItem.money = taskItem.limitMoney;
		targetItem.type = taskItem.appType;
		targetItem.url = taskItem.appPath;
		targetItem.flag = 1;
		return targetItem;
	}

	public void animateBalance(float oldValue, float newValue) {

		if (homeView != null) {
			homeView.animateBalance(oldValue, newValue);
		}

	}

	/**
	 * Scans non-wifi download tasks against taskList, matching only type-0 items with the same id
	 * and a positive currentMoney. Tasks whose app state is 3 are queued in pendingTasks.
	 * Otherwise the first matching task with status 1 opens its detail view and stops further
	 * status matching. Returns true if such a waiting download was found, or if the queue is
	 * non-empty after trying to show the next dialog. A null task array returns false.
	 */
	public boolean checkDownloadTasks(List<AppItem2> taskList) {
		AppItem2 arr[] = taskList.toArray(new AppItem2[] {});
		AppDownloadTaskInfo tasks[] = AppDownloadManager.getTasks();
		if (tasks != null) {
			loadingTasks = false;
			hasPendingDownload = false;
			for (AppDownloadTaskInfo task : tasks) {
				if (task.wifiTask)
					continue;
				for (AppItem2 item : arr) {
					// The app state is checked per list item, so for a state-3 task the first
					// matching item queues it and the inner loop stops.
					if (AppDownloadManager.getAppState(task.id) == 3) {
						if (item.type == 0 && item.id == task.id
								&& item.currentMoney > 0) {
							pendingTasks.add(task);
							break;
						}
					} else if (!hasPendingDownload && task.status == 1) {
						if (item.type == 0 && item.id == task.id
								&& item.currentMoney > 0) {
							hasPendingDownload = true;
							showTaskInfoView(item);
							break;
						}
					}
				}
			}
			// loadingTasks ends true on both branches, whether or not the download manager
			// returned any tasks.
			loadingTasks = true;
			if (hasPendingDownload) {
				// 有等待中的下载
				return true;
			} else {
				showNextDownloadDialog();
				if (pendingTasks.size() > 0) {
					// 有下载完毕的任务
					return true;
				}
			}
		} else {
			loadingTasks = true;
		}
		return false;
	}

	/**
	 * Reacts only to the "type" extra: 3 opens the home item at index 3 and 5 opens the notice for
	 * the home item at index 5. Any other value, including a missing one (-1), is ignored.
	 */
	BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			final int type = intent.getIntExtra("type", -1);
			switch (type) {

			case 3:
				showPendingTask();
				break;

			case 5:
				showRecommendNotice();
				break;
			}

		}
	};

	/**
	 * Request codes come from this activity's own starts: 21 from pickImage, 2 from
	 * openSearchActivity, and the rest from panels. Most cases forward the result to the top panel
	 * if it has the expected type. Case 4 acts whatever the resultCode.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		case 21:
			if (resultCode == RESULT_OK && data != null) {
				Uri imageUri = data.getData();
				L.i("" + imageUri);
				if (imageUri != null) {
					View currentView = contentContainer
							.getChildAt(contentContainer.getChildCount() - 1);
					L.i("view=" + currentView);
					// Logs every stacked child, bottom to top, when an image comes back.
					for (int i = 0; i < contentContainer.getChildCount(); i++) {
						L.i(i + "" + contentContainer.getChildAt(i));
					}
					if (currentView instanceof AppDetailView) {
						((AppDetailView) currentView).setScreenshot(imageUri);
					}
				}
			}
			break;

		case 0:
		case 14:
		case 15:
			if (resultCode == RESULT_OK) {
				View currentView = contentContainer.getChildAt(contentContainer
						.getChildCount() - 1);
				if (currentView instanceof AppDetailView2) {
					((AppDetailView2) currentView).refresh();
				}
			}
			break;

		case 22:
			if (resultCode == RESULT_OK) {
				showSearchView();
			}
			break;

		case 1:
			if (resultCode == RESULT_OK) {
				View currentView = contentContainer.getChildAt(contentContainer
						.getChildCount() - 1);
				if (currentView instanceof AppDetailView2) {
					((AppDetailView2) currentView).showShareDialog(true);
				}
			}
			break;

		case 4:
			View currentView = contentContainer.getChildAt(contentContainer
					.getChildCount() - 1);
			if (currentView instanceof AppDetailView2) {
				AppDetailView2.empty();
			}
			break;

		case 23: // a coin-shop product's page, opened from the exchange tab
			if (resultCode == RESULT_OK && exchangeView != null)
				exchangeView.onExchanged();
			break;

		// The search activity returns the chosen task, which is then dispatched exactly like a
		// task from an intent.
		case 2:
			if (resultCode == RESULT_OK && data != null) {
				AppItem2 targetItem = (AppItem2) data
						.getSerializableExtra("TaskItem");
				if (targetItem != null)
					handleTaskItem(targetItem);
			}

			break;
		}
	}

	/**
	 * Prefers the home list's item, which carries the full task data. If the home page is missing
	 * or does not list the id, it builds a minimal type-0 item from the download record, with the
	 * reward, experience time and package.
	 */
	public void startDownloadedTask(AppDownloadTaskInfo task) {

		AppItem2 targetItem = null;
		if (homeView != null)
			targetItem = homeView.findAppById(task.id);
		if (targetItem == null) {
			targetItem = new AppItem2();
			targetItem.id = task.id;
			targetItem.money = task.money;
			targetItem.currentMoney = task.currentMoney;
			targetItem.experienceTime = task.experienceTime;
			targetItem.packageNames = new String[] { task.packageName };
			targetItem.type = 0;
		}
		launchApp(targetItem);
	}

	/**
	 * Builds only id, package and type, so the item has no reward and launchApp will not start
	 * experience tracking for it.
	 */
	public void startPackageTask(AppInfo2 info) {
		AppItem2 targetItem = new AppItem2();
		targetItem.id = info.gameId;
		targetItem.packageNames = new String[] { info.packageName };
		targetItem.type = 0;
		launchApp(targetItem);
	}

	public void startConfirmTask(AppItem info) {
		AppItem2 targetItem = new AppItem2();
		targetItem.id = info.itemId;
		targetItem.packageNames = new String[] { info.packageName };
		targetItem.type = 0;
		launchApp(targetItem);
	}

	/**
	 * Copies reward, experience time, extra data and flag, so launchApp can track a new-user task
	 * like a regular one.
	 */
	public void startNewUserTask(AppInfo newUserTaskInfo) {
		L.i(newUserTaskInfo + "");
		AppItem2 appItem = new AppItem2();
		appItem.title = newUserTaskInfo.title;
		appItem.id = newUserTaskInfo.appId;
		appItem.money = newUserTaskInfo.money;
		appItem.currentMoney = newUserTaskInfo.currentMoney;
		appItem.packageNames = new String[] { newUserTaskInfo.packageName };
		appItem.type = 0;
		appItem.experienceTime = newUserTaskInfo.experienceTime;
		appItem.extra = newUserTaskInfo.extra;
		appItem.flag = newUserTaskInfo.flag;
		launchApp(appItem);
	}

	/**
	 * Looks up the local install record by the first package name. With no record, the package is
	 * uninstalled and the user is told to reinstall. Otherwise the app is launched and the record
	 * marked launched once. For non-type-14 tasks that still pay and were not completed in this
	 * session, an experience record is stored and ProcessService is started; onResume stops the
	 * service and reads the record back.
	 */
	public void launchApp(AppItem2 task) {

		L.w("startApp " + task);
		try {

			InstalledApp app = AppInfoStore.getInstance().findByPackage(
					task.packageNames[0]);
			if (app == null) {
				AppDownloadManager.unInstall(task.packageNames[0]);
				Toast.makeText(this, "程序出错，请卸载后重新安装体验", Toast.LENGTH_LONG)
						.show();
			} else {
				String packageName = task.packageNames[0];
				startActivity(getPackageManager()
						.getLaunchIntentForPackage(packageName));
				// The record is written back only the first time the app is launched.
				if (!app.launched) {
					app.launched = true;
					app.dirty = false;
					AppInfoStore.getInstance().update(app);
				}
				if (task.type != 14) {
					if (task.currentMoney > 0
							&& !AccountUtils.completedTaskIds.contains(task.id)) {
						ApiResponse response = new ApiResponse();
						response.info = task;
						if (AccountUtils.isStatsEnabled())
							StatsReporter.report(this, "e_experienceStart");

						AccountUtils.addExperienceRecord(response);
						Intent intent = new Intent(this, ProcessService.class);
						intent.putExtra("TaskItem", task);
						startService(intent);
					}
				}
			}

		} catch (Exception e) {
			AccountUtils.clearExperience();
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		L.w("onDestroy");
		AccountUtils.reset();
		AppDownloadManager.unBindHandler(downloadHandler);
		unregisterReceiver(packageReceiver);
		unregisterReceiver(actionReceiver);
		isRunning = false;
		// Broadcasts after clearing isRunning, before the base class tears down.
		sendBroadcast(new Intent(""));
		super.onDestroy();
	}

	/**
	 * The top panel is told it is hidden before the base pause. Registered dialogs are dismissed
	 * but kept in the dialogs vector, so onResume shows them again.
	 */
	@Override
	protected void onPause() {
		try {
			View current = contentContainer.getChildAt(contentContainer
					.getChildCount() - 1);
			if (current instanceof PanelStateListener) {
				((PanelStateListener) current).onHide();
			}
		} catch (Exception e) {
		}
		super.onPause();

		for (Dialog dialog : dialogs)
			dialog.dismiss();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		L.w("onRestart");
	}

	@Override
	protected void onStart() {
		super.onStart();
		L.w("onStart");
	}

	@Override
	protected void onStop() {
		stopped = true;
		super.onStop();
	}

	@Override
	protected void onResume() {
		stopped = false;
		super.onResume();
		L.w("onResume");
		// Returning to this activity ends tracking by ProcessService before its result is read
		// below.
		stopService(new Intent(this, ProcessService.class));
		try {
			View current = contentContainer.getChildAt(contentContainer
					.getChildCount() - 1);
			if (current instanceof PanelStateListener) {
				L.w("GroupChildView=" + current);
				((PanelStateListener) current).onShow();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The record written by launchApp tells the outcome. For a task already completed this
		// session, the record is dropped and the download queue resumes. On success a loading
		// dialog opens and the experience is reported. On failure a toast and a dialog tell how
		// many more minutes are needed and offer a retry. The record is cleared in both cases, so
		// it is handled only once.
		ApiResponse response = AccountUtils.pollExperience();

		if (response != null) {

			if (response != null) {

				final AppItem2 targetItem = response.info;
				if (AccountUtils.completedTaskIds.contains(targetItem.id)) {
					AccountUtils.clearExperience();
					showNextDownloadDialog();
				} else {

					if (response.success) {
						if (AccountUtils.isStatsEnabled())
							StatsReporter.report(this, "e_experienceSuccess");
						showLoadingDialog();
						ApiClient.reportExperience(targetItem,
								new ExperienceRewardCallback(this, this, targetItem));
					} else {
						StatsReporter.report(this, "e_experienceFail");
						UIUtils.showToast("体验时间不够，请重新体验");

						String dialogMsg = "　　您还没有完成产品的<font color='red'>注册</font>任务，"
								+ "请您先根据任务提示完成<font color='red'>注册</font>并继续"
								+ "体验"
								+ targetItem.getExperienceMinutes()
								+ "分钟，以便得到本次任务奖励。";

						DialogInterface.OnClickListener callback = new ExperienceRetryListener(this, targetItem);
						DialogHelper.showDialog(MainActivity.this,
								Html.fromHtml(dialogMsg), "", "", callback);

					}
					AccountUtils.clearExperience();
				}
			}
		} else if (!showDownloadDialogs) {
			showNextDownloadDialog();
		}

		for (Dialog dialog : dialogs)
			dialog.show();
	}

	/**
	 * synchronized because it is reached from the download handler and from dialog callbacks as
	 * well as lifecycle methods. Returns at once while the activity is stopped.
	 */
	synchronized void showNextDownloadDialog() {
		if (stopped)
			return;
		// Example: after setThrottle(2), if throttled is already set, the next call finds 2 (now
		// 1) and returns, the following finds 1 (now 0) and returns, and the one after that finds
		// 0 and proceeds. Before the first run, throttled is false, so the call proceeds while
		// still decrementing.
		if (throttleCount-- > 0 && throttled) {
			L.i("return" + throttleCount);
			return;
		}

		throttled = true;
		L.i("downloadTaskInfo.size() =" + pendingTasks.size());

		// Ask mode: dialogShowing keeps a second dialog from stacking. The head stays queued until
		// a button removes it.
		if (showDownloadDialogs && !dialogShowing) {
			if (pendingTasks.size() > 0) {
				dialogShowing = true;
				final AppDownloadTaskInfo task = pendingTasks.get(0);
				DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both buttons remove the head. The positive button skips it and moves to
						// the next task. The negative button acts on it, launching the app if it
						// is installed or installing the downloaded package if not.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							if (pendingTasks.size() > 0)
								pendingTasks.remove(0);
							dialogShowing = false;
							showNextDownloadDialog();
						} else if (which == DialogInterface.BUTTON_NEGATIVE) {
							if (pendingTasks.size() > 0)
								pendingTasks.remove(0);
							dialogShowing = false;
							if (AppDownloadManager
									.isPackageNameInstalled(task.packageName)) {
								startDownloadedTask(task);
							} else {
								if (AccountUtils.isStatsEnabled())
									StatsReporter.report(MainActivity.this,
											"e_setupStart");
								AppDownloadManager.install(task.id);
							}
						}

					}

				};
				// The message differs only in whether the app is already installed or just
				// downloaded.
				if (AppDownloadManager.isPackageNameInstalled(task.packageName)) {
					String dialogMsg = 
							"" + DialogHelper.formatText(task.appName) + "”"
							+ "已经安装完成，请立即体验拿金币吧！";
					DialogHelper.showDialog(MainActivity.this,
							TextUtils.isEmpty(dialogMsg) ? ""
									: Html.fromHtml(dialogMsg), "", "", callback);
				} else {
					String dialogMsg = ""
							+ DialogHelper.formatText(task.appName) + "”"
							+ "已经下载完成，请立即安装体验拿金币吧！";
					DialogHelper.showDialog(MainActivity.this,
							TextUtils.isEmpty(dialogMsg) ? ""
									: Html.fromHtml(dialogMsg), "", "", callback);
				}
			} else if (pendingTasks.size() == 0) {
				showDownloadDialogs = false;
			}
		} else {
			L.w("downloadTaskInfo.size() > 0 " + (pendingTasks.size() > 0));
			if (pendingTasks.size() > 0) {
				AppDownloadTaskInfo task = pendingTasks.get(0);
				pendingTasks.remove(0);
				if (AppDownloadManager.isPackageNameInstalled(task.packageName)) {
					startDownloadedTask(task);
				} else {
					L.w("");
					StatsReporter.report(MainActivity.this, "e_setupStart");
					AppDownloadManager.install(task.id);
				}
			}
		}
	}

	/**
	 * Ends a tracked experience the user completed. It stops tracking, takes and clears the
	 * record, and marks the id completed for this session. It then refreshes the visible detail
	 * view or drops the cached task, marks the install record and experience history finished,
	 * moves the app to the end of installedApps unpinned, reloads rewards and removes the task
	 * from the home list.
	 */
	public void finishExperience() {
		stopService(new Intent(this, ProcessService.class));
		ApiResponse response = AccountUtils.pollExperience();

		if (response != null) {
			AccountUtils.clearExperience();
			final AppItem2 item = response.info;
			// A record without an item or without package names is discarded with no other effect.
			if (item == null)
				return;
			if (item.packageNames == null)
				return;

			AccountUtils.completedTaskIds.add(item.id);

			View current = contentContainer.getChildAt(contentContainer
					.getChildCount() - 1);
			// Only the detail view for this same task is reloaded; otherwise the cached copy is
			// dropped so it is fetched fresh next time.
			if (current instanceof AppDetailView2
					&& ((AppDetailView2) current).isCurrent(item.id)) {
				((AppDetailView2) current).loadAppById(item.id);
			} else {
				AppCache.removeTask(item.id);
			}

			// 更新数据库
			InstalledApp app = AppInfoStore.getInstance().findByPackage(
					item.packageNames[0]);
			if (app != null && !app.finished) {
				app.finished = true;
				app.dirty = false;
				AppInfoStore.getInstance().update(app);
			}

			// 更新体验历史
			ExperienceTracker.getInstance().markFinished(item.id);

			if (AccountUtils.installedApps != null) {
				synchronized (AccountUtils.installedApps) {
					// The match is moved to the end of the list while iterating, which is only
					// possible because the loop breaks right after the change; continuing would
					// iterate a modified list.
					for (InstalledApp installedApp : AccountUtils.installedApps) {
						if (installedApp.packageName
								.equals(item.packageNames[0])) {
							installedApp.pinned = false;
							AccountUtils.installedApps.remove(installedApp);
							AccountUtils.installedApps.add(installedApp);
							break;
						}
					}
				}
			}

			if (taskCenterView != null) {
				taskCenterView.loadRewards();
			}

			// 从首页移除已完成的任务
			if (homeView != null) {
				homeView.removeAppById(item.id);
			}
		}
	}

	/**
	 * The negative button picks the first type-0 home app that still pays, or else the first
	 * type-1 app. It shows that app in the current detail view, or opens a new one, and returns
	 * without resuming the download queue. The positive button, or no suitable app, resumes the
	 * queue. Any other button does nothing.
	 */
	public void showTaskDialog(final String dialogMsg) {
		DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					List<AppItem2> apps = homeView.getAppList();
					if (apps != null) {
						View current = contentContainer
								.getChildAt(contentContainer.getChildCount() - 1);
						for (AppItem2 app : apps) {
							if (app.type == 0 && app.currentMoney > 0) {
								if (current instanceof AppDetailView2) {
									((AppDetailView2) current).bindItem(app);
								} else {
									showTaskInfoView(app);
								}
								return;
							}
						}
						for (AppItem2 app : apps) {
							if (app.type == 1) {
								if (current instanceof AppDetailView2) {
									((AppDetailView2) current).bindItem(app);
								} else {
									showTaskInfoView(app);
								}
								return;
							}
						}
					}
					break;
				default:
					return;
				}

				showNextDownloadDialog();
			}

		};
		DialogHelper.showDialog(MainActivity.this,
				TextUtils.isEmpty(dialogMsg) ? "" : Html.fromHtml(dialogMsg),
				"", "", callback);
	}

	/**
	 * A successful task fetch empties the cached installed-app list, under the list's own lock, so
	 * it is rebuilt later.
	 */
	void loadTaskSettings() {

		ApiClient.fetchTasks(new ResultCallback(MainActivity.this) {
			@Override
			public void onSuccess(ServerMessage serverMessage) {
				super.onSuccess(serverMessage);

				if (AccountUtils.installedApps != null) {
					synchronized (AccountUtils.installedApps) {
						AccountUtils.installedApps.clear();
					}
				}

			}
		});
	}

	/**
	 * Skipped while the activity is finishing, so no dialog is attached to a window that is going
	 * away.
	 */
	void showTipDialog() {
		DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		if (!isFinishing()) {
			DialogHelper.showDialog(this, "", "", "", callback);
		}
	}

	/**
	 * Called when the download handler reports action 8; it refreshes configuration and shows
	 * whatever message the server returns.
	 */
	private void reportInstallFinished() {
		ApiClient.fetchConfig(new ResultCallback(MainActivity.this) {
			@Override
			public void onSuccess(ServerMessage serverMessage) {
				super.onSuccess(serverMessage);
				serverMessage.showMessage(MainActivity.this);
			}
		});
	}

	/**
	 * Uses the default ResultCallback behaviour only.
	 */
	void refreshConfig() {
		ApiClient.fetchConfig(new ResultCallback(MainActivity.this) {
		});
	}

	/**
	 * The list's lock is held only while the request is started; whether the request keeps using
	 * the list afterwards depends on ApiClient.
	 */
	void reportInstalledApps() {
		if (AccountUtils.installedApps != null)
			synchronized (AccountUtils.installedApps) {
				ApiClient.reportInstalledApps(AccountUtils.installedApps, new InstalledAppsReportCallback(this, this));
			}
	}

	/**
	 * Ties push messages to the signed-in user id, then fetches share text whether or not the user
	 * is logged in.
	 */
	private void onLoginSuccess() {
		if (AccountUtils.isLoggedIn()) {
			com.xiaomi.mipush.sdk.MiPushClient.setAlias(this, MyApplication.config.userId, null);
		}
		ShareUtils.fetchShareText();
	}

	/**
	 * The guide takes any key first. For back, a web panel on top first goes back in its own
	 * history. Otherwise the top overlay is popped and the next layer is revealed. With no
	 * overlay, each tab has its own behaviour, and anything unhandled clears the overlays and
	 * returns to tab 0. The back key is always consumed; other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (guideActive) {
			closeGuide(false);
		} else {

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				View childView = contentContainer.getChildCount() > 0 ? contentContainer
						.getChildAt(contentContainer.getChildCount() - 1)
						: null;
				// Only stacked panels count as the current page here; the ViewPager and other
				// plain children are ignored.
				if (!(childView instanceof PanelStateListener)) {
					childView = null;
				}
				L.w("childView=" + childView);
				if (!(childView instanceof ZQBWebView)
						|| !((ZQBWebView) childView).goBack()) {

					if (removeTopOverlay()) {
						L.w("removeLastGroupChildView");

						// After a pop, either the tab page and tab bar come back, or the new top
						// overlay is made visible in case it was hidden when covered.
						if (!hasOverlayView()) {
							tabViews[currentTab].setVisibility(View.VISIBLE);
							setTabBarVisible(true);
						} else {
							contentContainer.getChildAt(
									contentContainer.getChildCount() - 1)
									.setVisibility(View.VISIBLE);
						}
						if (currentTab == 0)
							homeView.checkUpdateStates();
					} else {

						switch (currentTab) {

						case 0:
							// The share-and-exit dialog opens when configuration is present and
							// the user is logged in or has no positive balance. A guest with a
							// balance of 5 instead gets the register prompt, whose two buttons
							// exit or open login.
							if (MyApplication.config != null
									&& (AccountUtils.isLoggedIn() || !(MyApplication.config
											.getBalance() > 0))) {
								L.i("ActivityManager", "");
								showShareDialog();
								return true;
							}
							L.w("MyApplication.config == null "
									+ (MyApplication.config == null));
							L.w("!DataPool.hasLogin() "
									+ !AccountUtils.isLoggedIn());
							UIUtils.alert(
									MainActivity.this,
									"您当前尚为未注册，为了您的账户安全，建议您尽快注册。",
									"", "",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											exitApp();
										}
									},
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											showLoginDialog(false, null);
										}
									});
							return true;

						case 4:
							// The manager page may consume back for its own inner navigation;
							// otherwise control falls through to clearing overlays and switching
							// to tab 0.
							if (managerView.handleBack())
								return true;

							break;

						case 3:
							exchangeView.onReset();
							break;
						case 2:
							if (webView.goBack()) {
								return true;
							}
							break;
						default:
							break;
						}
						removeAllOverlays();
						switchTab(0);
					}
				}

			} else {
				result = super.onKeyDown(keyCode, event);
			}
		}
		return result;
	}

	/**
	 * Reports exit, then on a background thread deletes two databases and, on KitKat or later, a
	 * directory under the app's data folder, while finish() runs at once without waiting for that
	 * thread.
	 */
	public void exitApp() {

		if (AccountUtils.isStatsEnabled())
			StatsReporter.report(this, "o_exit");

		new Thread() {

			@Override
			public void run() {
				try {
					deleteDatabase("");
					deleteDatabase("");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					FileUtils.deleteDir("data/data/" + getPackageName()
							+ "", true);

			}

		}.start();
		finish();
	}

	/**
	 * True from showing a queue dialog until one of its buttons is pressed; only the queue
	 * dialog's callback clears it.
	 */
	private boolean dialogShowing;

	/**
	 * The positive button exits the app and the negative one switches to tab 1. The share text is
	 * added only when configuration holds a non-empty one. Reads MyApplication.config directly, so
	 * callers need it non-null, as onKeyDown checks.
	 */
	public void showShareDialog() {

		DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (which == DialogInterface.BUTTON_POSITIVE) {

					if (!isFinishing())
						dialog.dismiss();

					exitApp();

				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					switchTab(1);
				}
			}
		};

		String dialogMsg = "";

		if (!TextUtils.isEmpty(MyApplication.config.shareText)) {
			dialogMsg += "　　只需将文章分享到朋友圈或QQ空间，让好友用手机来浏览，就可轻松得收益。";
			dialogMsg += "" + DialogHelper.formatText(MyApplication.config.shareText);
		}

		DialogHelper.showTitledDialog(
				"",
				instance,
				TextUtils.isEmpty(dialogMsg) ? "" : Html.fromHtml(dialogMsg),
				"", "", callback, true);

	}

	/**
	 * True if any child that is not a tab page implements PanelStateListener; the tab pages are
	 * excluded by identity against tabViews.
	 */
	private boolean hasOverlayView() {
		boolean result = false;
		for (int i = 0; i < contentContainer.getChildCount(); i++) {
			View child = contentContainer.getChildAt(i);
			boolean browserItem = true;
			for (int j = 0; j < tabViews.length; j++)
				if (child == tabViews[j]) {
					browserItem = false;
					break;
				}
			if (browserItem && child instanceof PanelStateListener) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Scans from the top down and removes only the first panel found, resetting it after it leaves
	 * the container.
	 */
	private boolean removeTopOverlay() {
		boolean result = false;
		for (int i = contentContainer.getChildCount() - 1; i >= 0; i--) {
			View child = contentContainer.getChildAt(i);
			if (child instanceof PanelStateListener) {
				contentContainer.removeView(child);
				((PanelStateListener) child).onReset();
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Starts at index 1, so child 0 stays. The index is not advanced after a removal because later
	 * children shift down. For example, [pager, A, B] removes A at index 1, then B, which has
	 * moved to index 1. The tab bar is always shown again.
	 */
	private boolean removeAllOverlays() {
		boolean result = false;
		for (int i = 1; i < contentContainer.getChildCount();) {
			View child = contentContainer.getChildAt(i);
			if (child instanceof PanelStateListener) {
				contentContainer.removeView(child);
				((PanelStateListener) child).onReset();
				result = true;
			} else
				i++;
		}
		setTabBarVisible(true);
		return result;
	}

	/**
	 * Creates each tab page once. Tab 0 refreshes its update states every time, and tabs 3 and 4
	 * report statistics every time a page is instantiated. If the tab-2 web page fails to build,
	 * it is left null and the user is sent to tab 0 with the error text.
	 */
	public void initTab(int tab) {
		L.w("initTab = " + tab);
		switch (tab) {
		case 0:
			if (homeView == null) {
				homeView = new BoutiqueView(MainActivity.this, true,
						"Home");
				tabViews[0] = homeView;
			}
			homeView.checkUpdateStates();
			break;

		case 3:
			if (exchangeView == null) {
				exchangeView = new ExchangeView(this);
				tabViews[3] = exchangeView;
			}

			if (AccountUtils.isStatsEnabled()) {
				StatsReporter.report(this, "exchange");
			}
			break;

		case 4:
			if (managerView == null) {
				managerView = new ManagerView(this);
				tabViews[4] = managerView;
			}
			if (AccountUtils.isStatsEnabled())
				StatsReporter.report(this, "manager");
			break;

		case 1:

			if (communityView == null) {
				communityView = new CommunityView(this);
				tabViews[1] = communityView;
			}
			break;

		case 2:
			if (webView == null)
				try {
					webView = new ActiveWebView(this,
							"",
							"http://api.example",
							false);
					webView.initView();
					tabViews[2] = webView;
				} catch (Exception e) {
					
					setTabBarVisible(true);
					webView = null;
					switchTab(0);
					UIUtils.showToast("" + e.getMessage());
				}
			break;
		}
	}

	/**
	 * Sets currentTab, moves the highlight and clears every overlay before refreshing the chosen
	 * page. Tabs 1 and 2 get no refresh here. The exchange page is hidden and shown again to force
	 * a reload.
	 */
	public void loadTab(final int tab) {
		L.w("loadTab = " + tab);
		currentTab = tab;
		for (int i = 0; i < tabButtons.length; i++) {
			tabButtons[i].unselect();
		}
		tabButtons[currentTab].select();

		removeAllOverlays();

		switch (tab) {
		case 0:
			if (homeView != null)
				homeView.loadCurrentPage();
			break;

		case 3:
			if (exchangeView != null) {
				exchangeView.onHide();
				exchangeView.onShow();
			}
			break;

		case 4:
			if (managerView != null) {
				managerView.onShow();
			}
			break;
		}
	}

	/**
	 * May be called off the UI thread, so the view work is posted. A finished package event goes
	 * to the detail view on top, and an app whose state is 0 is dropped from the home list by
	 * package name.
	 */
	public void refreshAppItem(final InstalledApp app, final boolean finished) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (finished) {
					View current = contentContainer
							.getChildAt(contentContainer.getChildCount() - 1);
					if (current instanceof AppDetailView2) {
						((AppDetailView2) current).onPackageChanged(app);
					}
				}
				if (app.state == 0) {
					if (homeView != null) {
						homeView.removeApp(app.packageName);
					}
				}

			}
		});

	}

	/**
	 * Maps server tab names to pager positions; the two recommend names, "information" and any
	 * unknown name leave the tab unchanged. Callers must pass a non-null name.
	 */
	public void switchTabByName(String tab) {
		if (tab.equals("todayRecommend")) {
			switchTab(0);
		} else if (tab.equals("hotRecommend") || tab.equals("adRecommend")) {
		} else if (tab.equals("subject")) {
			switchTab(2);
		} else if (tab.equals("information")) {

		} else if (tab.equals("exchange")) {
			switchTab(3);
		} else if (tab.equals("manager")) {
			switchTab(4);
		}

	}

	/**
	 * Shown at most once per activity, because guideView is never set back to null.
	 */
	private void showGuide() {
		if (guideView == null) {
			guideActive = true;
			guideView = new TaskPanelView(MainActivity.this, homeView);
			rootLayout.addView(guideView);
			guideView.registerLayoutListener();
		}
	}

	/**
	 * Removes the guide but keeps the guideView reference, so showGuide will not add it again;
	 * closeGuideNow passes true to open the reward view afterwards.
	 */
	private void closeGuide(boolean shouldShowAccount) {
		guideActive = false;
		if (guideView != null) {
			rootLayout.removeView(guideView);
		}
		AccountUtils.resetGuideState();
		if (shouldShowAccount) {
			showAccountView();
		}
	}

	/**
	 * Forwards layout onClick callbacks to the detail view on top; clicks with any other panel on
	 * top are dropped.
	 */
	public void myClick(View view) {
		View current = contentContainer.getChildAt(contentContainer
				.getChildCount() - 1);

		if (current instanceof AppDetailView2) {
			((AppDetailView2) current).myClick(view);
		}

	}

	/**
	 * The configuration objects and queued downloads are stored through toString and read back by
	 * JsonUtils.getJson, so their toString must produce JSON that parses back into the same class.
	 * The top detail view also saves its own state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (AccountUtils.localConfig != null)
			outState.putString("LocalConfig",
					AccountUtils.localConfig.toString());
		if (MyApplication.config != null)
			outState.putString("config", MyApplication.config.toString());
		if (pendingTasks.size() > 0) {
			final String downloadTaskInfoStr[] = new String[pendingTasks.size()];
			for (int i = 0; i < downloadTaskInfoStr.length; i++) {
				downloadTaskInfoStr[i] = pendingTasks.get(i).toString();
			}
			outState.putStringArray("downloadTaskInfo", downloadTaskInfoStr);
		}
		View current = contentContainer.getChildAt(contentContainer
				.getChildCount() - 1);
		if (current instanceof AppDetailView2) {
			((AppDetailView2) current).saveState(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (AccountUtils.localConfig == null)
			AccountUtils.localConfig = JsonUtils.getJson(
					savedInstanceState.getString("LocalConfig"),
					LocalConfig.class);
		if (MyApplication.config == null)
			MyApplication.config = JsonUtils.getJson(
					savedInstanceState.getString("config"), FormatUtils.class);
		// The queue is only refilled when empty, so a queue already rebuilt during startup is not
		// doubled.
		if (pendingTasks.size() <= 0
				&& savedInstanceState.containsKey("downloadTaskInfo")) {
			String downloadTaskInfoStr[] = savedInstanceState
					.getStringArray("downloadTaskInfo");
			L.w("加载downloadTaskInfo " + downloadTaskInfoStr.length);
			for (int i = 0; i < downloadTaskInfoStr.length; i++)
				pendingTasks.add(JsonUtils.getJson(downloadTaskInfoStr[i],
						AppDownloadTaskInfo.class));
		}
		// A missing installed-app cache means static state was lost, so it is reloaded and tied to
		// this activity.
		if (AccountUtils.installedApps == null) {
			AccountUtils.restoreCache();
			AccountUtils.bindActivity(MainActivity.this);
		}
	}

	/**
	 * Registered for package add, remove and replace in onCreate and unregistered in onDestroy.
	 */
	PackageReceiver packageReceiver = new PackageReceiver(true);

	/**
	 * The left button goes back in the page's history and closes the panel only when there is
	 * none. If initView fails, the view is reset, a toast is shown and no page is added.
	 */
	public final void openWebPage(String title,String url,boolean b) {
		final ZQBWebView webView = new ZQBWebView(this, title, url, b);
		
		webView.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!webView.goBack()) {
					removePage(webView);
				}
			}
		});
		try {
			webView.initView();
			addPage(webView);
		} catch (Exception e) {
			e.printStackTrace();
			webView.onReset();
			UIUtils.showToast("");
		}
	}

	/**
	 * Detaches the panel from any parent first, so a reused panel such as the reward view or task
	 * center can be pushed again; ViewGroup.addView rejects a child that already has a parent.
	 */
	public final void addPage(PanelStateListener panelView) {
		final ViewParent parent = ((View) panelView).getParent();
		if (parent != null) {
			((ViewGroup) parent).removeView((View) panelView);
		}
		contentContainer.addView((View) panelView);
	}

	/**
	 * Posted to the UI thread so panels may close themselves from callbacks on other threads.
	 * After removal, either the tab page and bar return or the new top overlay is made visible;
	 * exceptions are only logged.
	 */
	public final void removePage(final PanelStateListener panelView) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					contentContainer.removeView((View) panelView);
					panelView.onReset();

					if (!hasOverlayView()) {
						tabViews[currentTab].setVisibility(View.VISIBLE);
						setTabBarVisible(true);
					} else {
						contentContainer.getChildAt(
								contentContainer.getChildCount() - 1)
								.setVisibility(View.VISIBLE);
					}
					if (currentTab == 0)
						homeView.checkUpdateStates();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Built and loaded once, then reloaded on later calls, and pushed again on top of the stack.
	 */
	public final void showAccountView() {

		if (accountView == null) {
			accountView = new TaskRewardView(this);
			accountView.load();
		} else {

			accountView.reload();
		}
		if (accountView.getParent() != null) {
			((ViewGroup) accountView.getParent()).removeView(accountView);
		}
		addPage(accountView);
	}

	public void showLogin(boolean cancelable) {
		showLoginDialog(cancelable, null);
	}

	public void requireLogin() {
		showLoginDialog(false, null);
	}

	public void showLoginIfNeeded() {
		if (!AccountUtils.isLoggedIn())
			requireLogin();
	}

	/** LoginView signed the user in: the key is kept so that the next start is signed in too. */
	public void onUserLogin(String userId, String userKey) {
		if (AccountUtils.localConfig != null) {
			AccountUtils.localConfig.userId = userId;
			AccountUtils.localConfig.userKey = userKey;
			LocalConfig.save(this, AccountUtils.localConfig);
		}
	}

	/** A third-party sign-in told the user's name and picture. */
	public void updateUserInfo(String nickname, String avatarUrl) {
		if (MyApplication.config != null) {
			MyApplication.config.nickname = nickname;
			MyApplication.config.avatarUrl = avatarUrl;
		}
	}

	public void showLoginWithCallback(boolean cancelable, final View.OnClickListener onOk) {
		showLoginDialog(cancelable, onOk);
	}

	/**
	 * On a result with a non-empty user id, the id is stored, the server configuration replaces
	 * MyApplication.config, the local configuration is saved and login follow-up runs. Whatever
	 * the outcome, the optional callback runs and the login panel closes. The home list then drops
	 * entry 4067 and gets a bind-phone tip if no phone is bound.
	 */
	private void showLoginDialog(boolean cancelable, final View.OnClickListener onOk) {
		final boolean tempAgreed = AccountUtils.agreed;
		final LoginView loginView = new LoginView(this);
		loginView.showPasswordPanel(new LoginView.LoginResultListener() {

			@Override
			public void onResult(int errorCode, FormatUtils config) {
				if (AccountUtils.localConfig != null && config != null
						&& !TextUtils.isEmpty(config.userId)) {
					AccountUtils.localConfig.userId = config.userId;
					MyApplication.config = config;
					LocalConfig.save(MainActivity.this,
							AccountUtils.localConfig);

					onLoginSuccess();
				}

				if (onOk != null) {
					// onOk is always called with a null view, so listeners must not use their
					// argument.
					onOk.onClick(null);
				}

				removePage(loginView);
				if (homeView != null) {
					homeView.removeAppById(4067L);
					if (!AccountUtils.isPhoneBound())
						homeView.addBindPhoneTip();
				}
				View tabView = contentContainer.getChildAt(contentContainer
						.getChildCount() - 1);
				if (tabView instanceof TaskRewardView) {
					((TaskRewardView) tabView).removeRegisterTask();
				}
			}

			// The failure variant only shows the message; the login panel stays open for another
			// try.
			@Override
			public void onResult(int responseCode, String message) {
				L.w("onFail : " + message);
				UIUtils.showToast(message);
			}

		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removePage(loginView);
			}
		}, cancelable);
		addPage(loginView);
	}

	public final void showInviteView() {
		addPage(new InviteView(this));
	}

	private void showNoticeView(AppItem2 appItem) {
		addPage(new InviteRewardView(this, appItem));
	}

	/**
	 * Opens the detail view for a bare type-0 id; the view fills in the rest.
	 */
	public void startTaskById(long taskId) {
		AppItem2 appItem = new AppItem2();
		appItem.type = 0;
		appItem.id = taskId;
		appItem.appId = taskId;
		showTaskInfoView(appItem);
	}

	/**
	 * Every call builds a new detail view and pushes it on top, so repeated calls stack several.
	 */
	public void showTaskInfoView(AppItem2 appItem) {
		L.w("showTaskInfoView");
		if (AccountUtils.isStatsEnabled())
			StatsReporter.report(instance, "p_taskInfoView");
		AppDetailView2 view = new AppDetailView2(instance);
		view.bindItem(appItem);
		addPage(view);
	}

	public void showNewUserTaskView(AppInfo newUserTaskInfo) {
		if (AccountUtils.isStatsEnabled())
			StatsReporter.report(instance, "p_newUserTaskInfo");

		AppDetailView2 view = new AppDetailView2(instance);
		view.showAppInfo(newUserTaskInfo);
		addPage(view);
	}

	public void showConfirmView(AppItem info) {
		addPage(new AppDetailView(this, info));
	}

	public final void showAdView() {
		addPage(new AccountBalanceView(this));
	}

	public final void showSearchView() {
		addPage(new SearchView(this));
	}

	/**
	 * Reached from actionReceiver type 5; does nothing unless the home page exists and has an item
	 * at index 5.
	 */
	public void showRecommendNotice() {
		if (homeView != null) {
			AppItem2 appItem = homeView.getAppAt(5);
			if (appItem != null)
				showNoticeView(appItem);
		}
	}

	/**
	 * The view is reused, the tab bar is hidden and the data is reloaded every time it is pushed.
	 */
	public void showTaskCenter() {
		if (taskCenterView == null) {
			taskCenterView = new SignInView(this);
		}
		instance.setTabBarVisible(false);
		taskCenterView.load();
		addPage(taskCenterView);
	}

	/**
	 * Asks the home page for its first type-0 item, filtered with true, and starts the install
	 * confirmation for it.
	 */
	public void startFirstTask() {
		if (homeView != null) {
			AppItem2 appItem = homeView.findAppByTypeFiltered(0, true);
			if (appItem != null)
				homeView.confirmInstall(appItem);
		}
	}

	/**
	 * Reached from actionReceiver type 3; needs an item at home index 3.
	 */
	public void showPendingTask() {
		if (homeView != null) {
			AppItem2 appItem = homeView.getAppAt(3);
			if (appItem != null)
				showTaskInfoView(appItem);
		}
	}

	/**
	 * Linear scan; id == taskId unboxes each Long, so the ids compare by value.
	 */
	public boolean isTaskFinished(long id) {
		boolean result = false;
		for (Long taskId : finishedTaskIds) {
			if (id == taskId) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Dispatches a task by its type. Known types open a panel, a web page, a login, a tab or an
	 * offer wall. Types 27 and 29 are ignored, and every other type, including 0, opens the task
	 * detail view.
	 */
	public void handleTaskItem(final AppItem2 targetItem) {

		switch (targetItem.type) {

		case 1:
			MarketUtils.openDetail((int) targetItem.id, this);
			break;

		case 2:
			showTaskCenter();
			break;

		case 5:
			showNoticeView(targetItem);
			break;

		case 6:
			showTaskCenter();
			break;

		case 7:
		case 8:

			if (targetItem.url == null) {
				UIUtils.showToast("任务地址出错，无法打开");
			} else {
				final String url = targetItem.url;
				openWebPage(targetItem.title, url, false);

				// For types 7 and 8 a paying task is reported as experienced as soon as the page
				// is opened; on success the server message is shown and the task counts as
				// complete.
				if (targetItem.currentMoney > 0) {
					ApiClient.reportExperience(targetItem, new ResultCallback(
							instance) {
						@Override
						public void onSuccess(ServerMessage serverMessage) {
							super.onSuccess(serverMessage);
							serverMessage.showMessage(instance);
							AccountUtils.onTaskComplete();
						}

						@Override
						public void onFailure(HttpFailureException exception) {
							UIUtils.showToast("");
						}
					});
				}
			}
			break;

		case 9:
			if (!TextUtils.isEmpty(targetItem.url))
				switchTabByName(targetItem.url);
			break;

		case 12:
			openWebPage(targetItem.title, targetItem.url, true);
			break;

		case 16:
			addPage(new CoinFlipView(this));
			break;

		case 17:
			showInviteView();
			break;

		case 18:
			showLoginDialog(false, null);
			break;

		case 21:
			addPage(new GameOrderView(this));
			break;

		// The bundled page gets the user id and the URL-encoded nickname as query parameters; this
		// branch needs MyApplication.config to be non-null.
		case 22:
			openWebPage("",
					"file:///android_asset/www/index.html?userId="
							+ MyApplication.config.userId + "&nickname="
							+ Uri.encode(MyApplication.config.nickname) + "", false);
			break;

		case 27:
		case 29:
			break;

		// A guest is sent to login first; a logged-in user without a bound phone gets the binding
		// dialog, and a bound user gets nothing.
		case 31:
			if (!AccountUtils.isLoggedIn()) {
				showLoginDialog(false, null);
			} else {
				if (!AccountUtils.isPhoneBound()) {
					showCoinDialog();
				}
			}
			break;

		// For type 32 the task id selects which offer wall to open. Ids not handled here and not
		// known to OfferWalls get a toast asking for a newer version.
		case 32:

			switch ((int) targetItem.id) {

			case 4176:
				String userId = MyApplication.config.userId;
				IVJAPI ivjapi = new IVJAPI();
				ivjapi.setAppid("");
				ivjapi.setGameid(userId);
				ivjapi.init(instance, new IVJAppidStatus() {
					@Override
					public void appidStatus(int status) {
					}
				});
				break;

			case 4189:
				String domain = "http://app.offer-wow.com";
				String path = "/hkappapi/api/newMobileList.do";
				String appName = "api";
				int language = 1;
				int color = 1;
				String website_id = "YOUR_WEBSITE_ID";
				String member_id = MyApplication.config.userId;
				int os_type = 2;

				// The stored device key is preferred; the IMEI is used only when no non-empty key
				// is stored.
				String device_key;
				if (AccountUtils.localConfig != null
						&& !TextUtils.isEmpty(AccountUtils.localConfig.deviceKey))
					device_key = AccountUtils.localConfig.deviceKey;
				else
					device_key = DeviceUtils.getIMEI();

				final String link = domain + path + "?website_id=" + website_id
						+ "&member_id=" + member_id + "&device_key="
						+ device_key + "&os_type=" + os_type
						+ "&language_id=" + language + "&channle_name="+appName+"&color=" + color;

				instance.openWebPage("", link, false);

				break;

			default:
				if (OfferWalls.isWallChannel((int) targetItem.id)) {
					OfferWalls.openWall((int) targetItem.id, this);
					break;
				}
				UIUtils.showToast("当前版本不支持此任务，请升级到最新版本后再试");
				break;

			}

			break;

		// The view is created once and reloaded each time it is pushed.
		case 33:
			if (superRewardView == null)
				superRewardView = new SuperRewardView(this, "SuperReward");
			superRewardView.load();
			addPage(superRewardView);
			break;
		// Each of the two ids builds a web panel that reports the experience once the page has
		// loaded and hands page-finished events to its own read listener. Any other id does
		// nothing.
		case 34:
			if (targetItem.id == 4332L) {
				final ZQBWebView view = new ZQBWebView(this, "",
						"http://toutiao.eastday.com/?qid=YOUR_QID",
						false);
				view.setLeftClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!view.goBack()) {
							removePage(view);
						}
					}
				});
				view.setStateListener(new ZQBWebView.StateListener() {
					@Override
					public void onLoaded() {
						ApiClient.reportExperience(targetItem,
								new ResultCallback(instance) {
								});
					}
				});
				view.setPageFinishedListener(new ToutiaoReadListener(this, targetItem));

				try {
					view.initView();
					// before 4.2 a page could call every public method of the activity, not only @JavascriptInterface ones (it has none)
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
						view.addJsInterface(MainActivity.this, "");
					addPage(view);
				} catch (Exception e) {
					e.printStackTrace();
					view.onReset();
					UIUtils.showToast("");
				}
			} else if (targetItem.id == 4333L) {
				final ZQBWebView view = new ZQBWebView(this, "",
						"", false);
				view.setLeftClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!view.goBack()) {
							removePage(view);
						}
					}
				});
				view.setStateListener(new ZQBWebView.StateListener() {
					@Override
					public void onLoaded() {
						ApiClient.reportExperience(targetItem,
								new ResultCallback(instance) {
								});
					}
				});
				view.setPageFinishedListener(new MeituReadListener(this, targetItem));

				try {
					view.initView();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
						view.addJsInterface(MainActivity.this, "");
					addPage(view);
				} catch (Exception e) {
					e.printStackTrace();
					view.onReset();
					UIUtils.showToast("");
				}
			}
			break;
		default:
			showTaskInfoView(targetItem);
		}
	}

	/**
	 * After a successful phone binding, a non-empty avatar URL replaces the stored one, home entry
	 * 4067 is removed and a reward view on top drops its register task.
	 */
	public void showCoinDialog() {
		ManagerView.show(this, "", 7, 8,
				new OnBindSuccessListener() {
					@Override
					public void onPhoneBinded(String headUrl) {
						if (!TextUtils.isEmpty(headUrl)) {
							MyApplication.config.avatarUrl = headUrl;
						}
						if (homeView != null)
							homeView.removeAppById(4067L);

						View tabView = contentContainer
								.getChildAt(contentContainer.getChildCount() - 1);
						if (tabView instanceof TaskRewardView) {
							((TaskRewardView) tabView).removeRegisterTask();
						}
					}
				});
	}

	public void refreshHomeList() {
		BoutiqueView.doNothing();
	}

	/**
	 * The chosen image comes back through onActivityResult as request 21 and goes to the
	 * AppDetailView on top; with no gallery app the user is alerted.
	 */
	public void pickImage() {
		try {
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.setType("image/*");
			startActivityForResult(i, 21);
		} catch (ActivityNotFoundException e) {
			UIUtils.alert(instance, "未发现图库软件");
		}

	}

	public ArrayList<AppItem2> getHomeApps() {
		ArrayList<AppItem2> result = null;
		if (homeView != null)
			result = homeView.getRecommendApps();
		return result;
	}

	/**
	 * Dialogs registered through addDialog are dismissed in onPause and shown again in onResume
	 * until removeDialog drops them. It is a Vector, so these calls are synchronized.
	 */
	private Vector<Dialog> dialogs = new Vector<Dialog>();

	public void addDialog(Dialog dialog) {
		if (!dialogs.contains(dialog)) {
			dialogs.add(dialog);
		}
	}

	public void removeDialog(Dialog dialog) {
		if (dialogs.contains(dialog)) {
			dialogs.remove(dialog);
		}
	}

	/**
	 * The result returns as request 2, whose chosen task is passed to handleTaskItem.
	 */
	public void openSearchActivity() {
		Intent intent = new Intent(instance, SearchActivity.class);
		startActivityForResult(intent, 2);
	}

	/**
	 * Hides the whole tab container with GONE, so the content can use its space.
	 */
	public void setTabBarVisible(boolean visible) {
		L.i("visiable=" + visible);
		findViewById(R.id.tab_group_container).setVisibility(
				visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Sets how many later showNextDownloadDialog calls may be skipped.
	 */
	public void setThrottle(int throttle) {
		throttleCount = throttle;
	}

	public final void closeGuideNow() {
		closeGuide(true);
	}

	/**
	 * Posted to the UI thread; only the negative button starts the download, and any other button
	 * just closes the dialog.
	 */
	private void showUpdateDialog(final UpdateInfo updateInfo) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogHelper.showDialog(MainActivity.this, "", "", "",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_NEGATIVE) {
									downloadUpdate(updateInfo.url, "");
								}
							}
						});
			}
		});
	}

	/**
	 * The listener gets the downloader itself, so it can act on that download when it reports
	 * progress or completion.
	 */
	void downloadUpdate(String url, String name) {
		final ApkDownloader downloader = new ApkDownloader(this, "", url, name, true);
		downloader.setListener(new UpdateDownloadListener(this, downloader));
		downloader.start();
	}

	/**
	 * Receives every download-manager event. Actions 2, 4 and 8 are reported to statistics, action
	 * 7 shows a toast and drops the task, and action 8 also refreshes configuration. The home list
	 * then updates its progress, and the detail view on top gets the next chance to consume the
	 * event.
	 */
	private AppDownloadHandler downloadHandler = new AppDownloadHandler() {

		@Override
		public void handlerTask(int action,
				final AppDownloadTaskInfo downloadTaskInfo) {

			switch (action) {

			case 2:
				if (AccountUtils.isStatsEnabled()) {
					StatsReporter.report(MainActivity.this, "e_downloadFinish");
				}
				L.w("");
				break;

			case 4:
				if (AccountUtils.isStatsEnabled()) {
					StatsReporter.report(MainActivity.this, "e_downloadStart");
				}
				break;

			case 7:
				UIUtils.showToast(""
						+ downloadTaskInfo.appName + "");
				AppDownloadManager.removeTask(downloadTaskInfo.id);
				break;

			case 8:

				if (AccountUtils.isStatsEnabled())
					StatsReporter.report(MainActivity.this, "e_setupFinish");

				reportInstallFinished();

				break;
			}

			if (homeView != null)
				homeView.updateProgress(action, downloadTaskInfo);

			View current = contentContainer
					.getChildAt(contentContainer.getChildCount() - 1);

			// Only when neither kind of detail view on top consumes the event does the activity
			// act on it itself.
			if (!(current instanceof AppDetailView2 && ((AppDetailView2) current)
					.onDownloadStateChanged(action, downloadTaskInfo))
					&& !(current instanceof AppDetailView && ((AppDetailView) current)
							.onDownloadStateChanged(action, downloadTaskInfo))) {

				L.w("action = " + action + " money=" + downloadTaskInfo.currentMoney);
				// A paying, non-wifi action 2 is queued and the queue switched to direct mode, so
				// it is installed or launched at once without a dialog.
				if (action == 2
						&& !downloadTaskInfo.wifiTask) {
					if (downloadTaskInfo.currentMoney > 0) {
						L.i("downloadTaskInfo " + downloadTaskInfo.appName);
						pendingTasks.add(downloadTaskInfo);
						showDownloadDialogs = false;
						showNextDownloadDialog();
					}
				} else if (action == 8) {
					AccountUtils.clearDownloadState();
					startDownloadedTask(downloadTaskInfo);
				}
			}
		}

		
	};
}
