/*
 * Shows one task entry from MainActivity as a full page, with a layout chosen by the item's type:
 * an app-detail page with download and install buttons, a task list, or an HTML help page with a
 * submit button. bindItem picks the layout. For app pages, initApp gets an AppInfo from AppCache
 * or ApiClient and passes it to renderAppInfo, which inflates app_info and wires the buttons.
 * onShow, onDownloadStateChanged and onPackageChanged later update those buttons or close the
 * page. The fields detailItem, appInfo and fromHistory decide which controls appear, and bindItem
 * has to run before the other methods because most of them read detailItem.
 */
package cn.eltelio.app.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.eltelio.sharelib.R;
import cn.eltelio.zqb.CircularProgressBar;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.zqb.MutiUploadActivity;
import cn.eltelio.zqb.PanelStateListener;
import cn.eltelio.zqb.TaskListAdapter;
import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.network.ObjectCallback;
import cn.eltelio.zqb.network.ResultCallback;
import cn.eltelio.zqb.tools.AccountUtils;
import cn.eltelio.zqb.tools.AppCache;
import cn.eltelio.zqb.tools.AppInfoStore;
import cn.eltelio.zqb.tools.FormatUtils;

import com.xd.sdk.download.AppDownloadManager;
import com.xd.sdk.download.AppDownloadTaskInfo;
import com.xd.sdk.images.ImageManager;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.DeviceUtils;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import java.text.DecimalFormat;

import kf156.application.MyApplication;
import kf156.view.DialogHelper;
import kf156.view.MyProgress;

import unnamed.ApkInstaller;
import unnamed.AppInfo;
import unnamed.AppItem2;
import unnamed.ImageLoader;
import unnamed.InstalledApp;
import unnamed.ServerMessage;
import unnamed.ShareUtils;
import unnamed.StatsReporter;
import unnamed.UnreadStats;

/**
 * The PanelStateListener callbacks are onShow, onHide and onReset: onShow re-labels the install
 * buttons for type 0 items, onHide does nothing, and onReset shows the tab bar again after the
 * constructor hid it.
 */
public final class AppDetailView2 extends LinearLayout implements PanelStateListener {
    /**
     * Package-private so that the helper listeners and callbacks in this package (HtmlImageGetter,
     * ItemListCallback, OpenUrlClickListener and the others) can reach the hosting activity
     * through this view.
     */
    MainActivity activity;
    /**
     * Set only by renderAppInfo; it stays null until a detail has rendered, and it is read by the
     * download-event handler, the share dialog, isInstalled and getTaskId.
     */
    private AppInfo appInfo;
    private TextView descText;
    /**
     * Set by bindItem before any dispatch; a null item makes bindItem remove the page instead of
     * building one.
     */
    private AppItem2 detailItem;
    /**
     * Set for item types 15 and 30. When true, responses are not cached, the cache is never read,
     * the pending share dialog is skipped, and the reward and install layouts are hidden.
     */
    private boolean fromHistory;
    private LayoutInflater inflater;
    private ImageButton leftButton;
    /**
     * When true at the end of a server load in initApp, it is cleared and the share dialog is
     * shown once, with pendingDialogShare passed as its isShare flag.
     */
    private boolean pendingDialog;
    private boolean pendingDialogShare;
    /**
     * Written out by saveState for type 1 items; while true, onShow skips its button refresh for a
     * type 1 item.
     */
    private boolean isGoAppWall = false;
    /**
     * Click handler for the screenshot upload buttons. Outside history mode it refuses while the
     * app requires its first task and appInfo.stepIndex is above 0. Otherwise it opens
     * MutiUploadActivity with the AppInfo as the "appInfoItem" extra.
     */
    private View.OnClickListener uploadClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // In history mode this check is skipped entirely, so an upload is always allowed
            // there.
            if (!AppDetailView2.this.fromHistory && AppDetailView2.this.appInfo.requireFirstTask && AppDetailView2.this.appInfo.stepIndex > 0) {
                L.w("请先完成首个任务再参与截图任务");
                UIUtils.showToast("请先完成首个任务再参与截图任务");
                return;
            }
            Intent intent = new Intent(AppDetailView2.this.activity, MutiUploadActivity.class);
            intent.putExtra("appInfoItem", AppDetailView2.this.appInfo);
            // The request code is the item's type, so the activity's result handling receives the
            // type of the item the upload came from.
            AppDetailView2.this.activity.startActivityForResult(intent, AppDetailView2.this.detailItem.type);
        }
    };
    /**
     * Shared by the title bar buttons, so every such click ends up in myClick, which dispatches on
     * the view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            AppDetailView2.this.myClick(view);
        }
    };

    /**
     * Only captures the activity and an inflater and hides the tab bar; the view stays empty until
     * bindItem or one of the load methods inflates a layout.
     */
    public AppDetailView2(MainActivity activity) {
        super(activity);
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        activity.setTabBarVisible(false);
    }

    /**
     * Builds the page for the item. Types 0 and 14 load an app detail, 15 and 30 load the same in
     * history mode, 6 shows a task list, and every other type shows the help page. When the
     * activity is null, the item is only stored.
     */
    public final void bindItem(AppItem2 item) {
        this.detailItem = item;
        if (this.activity != null) {
            if (item == null) {
                this.activity.removePage(this);
            } else {
                switch (item.type) {
                    case 0:
                    case 14:
                        initApp();
                        break;
                    case 6:
                        // An empty extra loads the plain item list; otherwise extra is passed as
                        // the page identifier to loadPageList. The two callbacks differ only in
                        // the result type they parse.
                        boolean isEmptyExtra = TextUtils.isEmpty(item.extra);
                        inflateLayout(R.layout.task_list);
                        ((TextView) findViewById(R.id.titleBar_text)).setText(item.title);
                        refreshPoints();
                        this.leftButton = (ImageButton) findViewById(R.id.titleBar_leftBtn);
                        this.leftButton.setOnClickListener(this.clickListener);
                        ListView listView = (ListView) findViewById(R.id.itemList);
                        TextView emptyView = (TextView) findViewById(R.id.empty);
                        // Until a callback fills the adapter, the list shows the empty view; the
                        // callbacks set its "no data" text when the result is empty.
                        listView.setEmptyView(emptyView);
                        listView.setOnItemClickListener(new ItemClickListener(this, listView));
                        // Each outcome of ItemListCallback and PageListCallback dismisses this
                        // dialog; on error or failure they also remove the page.
                        this.activity.showProgressDialog();
                        if (isEmptyExtra) {
                            ApiClient.loadItemList(new ItemListCallback(this, this.activity, listView, emptyView));
                            break;
                        } else {
                            PageListCallback pageCallback = new PageListCallback(this, this.activity, listView, emptyView);
                            ApiClient.loadPageList(item.extra, pageCallback);
                            break;
                        }
                    case 15:
                    case 30:
                        // This must be set before initApp, which reads it to bypass the cache and
                        // to decide whether to cache the response.
                        this.fromHistory = true;
                        initApp();
                        break;
                    default:
                        // Help page: a title, an optional reward, the item's extra rendered as
                        // HTML, and a submit button whose label, enabled state and default icon
                        // depend on the type.
                        if (this.detailItem != null) {
                            inflateLayout(R.layout.web_info);
                            ((TextView) findViewById(R.id.titleBar_text)).setText(R.string.title_apphelp);
                            TextView title = (TextView) findViewById(2131100248);
                            this.descText = (TextView) findViewById(R.id.text00);
                            TextView reward = (TextView) findViewById(R.id.reward);
                            Button btnSubmit = (Button) findViewById(R.id.submit);
                            ImageView icon = (ImageView) findViewById(R.id.appImg);
                            int defImage = R.drawable.icon_default;
                            refreshPoints();
                            this.leftButton = (ImageButton) findViewById(R.id.titleBar_leftBtn);
                            this.leftButton.setOnClickListener(this.clickListener);
                            title.setText(item.title);
                            // Type 1 clears the reward text. Other types show the reward layout
                            // only when count is above 0, so a count of 0 leaves that layout as
                            // the XML inflates it.
                            if (item.type == 1) {
                                reward.setText("");
                            } else if (item.count > 0) {
                                findViewById(R.id.reward_Layout).setVisibility(View.VISIBLE);
                                reward.setText("" + FormatUtils.formatAmount(item.count));
                            }
                            // Image tags in the HTML are resolved by HtmlImageGetter. A null extra
                            // leaves the description text as inflated.
                            if (item.extra != null) {
                                HtmlImageGetter imageGetter = new HtmlImageGetter(this);
                                this.descText.setText(Html.fromHtml(item.extra, imageGetter, null));
                            }
                            // Types 1, 7, 8 and 9 keep the button's XML label. Type 10 hides the
                            // button. Unlisted types get the generic submit label, and defImage
                            // changes only for types 2 to 5.
                            switch (item.type) {
                                case 1:
                                case 7:
                                case 8:
                                case 9:
                                    break;
                                case 2:
                                    if (AccountUtils.isLoggedIn()) {
                                        btnSubmit.setText("");
                                    } else {
                                        btnSubmit.setText(R.string.text_go_recharge);
                                    }
                                    defImage = R.drawable.android;
                                    break;
                                case 3:
                                    // Types 3, 4 and 11 disable the button once AccountUtils
                                    // reports the matching task as done; a disabled button no
                                    // longer reaches the submit branch of myClick.
                                    if (AccountUtils.isTask3Done()) {
                                        btnSubmit.setText(this.activity.getString(R.string.text_task_already_clicked));
                                        btnSubmit.setEnabled(false);
                                    } else {
                                        btnSubmit.setText(this.activity.getString(R.string.text_task_click_submit));
                                    }
                                    defImage = R.drawable.wifi;
                                    break;
                                case 4:
                                    if (AccountUtils.isTask4Done()) {
                                        btnSubmit.setText(this.activity.getString(R.string.text_task_already_clicked));
                                        btnSubmit.setEnabled(false);
                                    } else {
                                        btnSubmit.setText(this.activity.getString(R.string.text_task_click_submit));
                                    }
                                    defImage = R.drawable.reg;
                                    break;
                                case 5:
                                    findViewById(R.id.shareLayout).setVisibility(View.VISIBLE);
                                    btnSubmit.setText("");
                                    defImage = R.drawable.quan;
                                    break;
                                case 6:
                                    btnSubmit.setText(this.activity.getString(R.string.text_task_view_now));
                                    break;
                                case 10:
                                    btnSubmit.setVisibility(View.GONE);
                                    break;
                                case 11:
                                    if (AccountUtils.isTask11Done()) {
                                        btnSubmit.setText("");
                                        btnSubmit.setEnabled(false);
                                        break;
                                    } else {
                                        btnSubmit.setText("");
                                        break;
                                    }
                                case 17:
                                    btnSubmit.setText("");
                                    break;
                                case 19:
                                    btnSubmit.setText("");
                                    break;
                                default:
                                    btnSubmit.setText(this.activity.getString(R.string.text_task_go_submit));
                                    break;
                            }
                            // The icon is chosen in this order: imageUrl, then fallbackImageUrl,
                            // then the per-type defImage from the switch above, which is
                            // icon_default when the type set nothing else.
                            if (!TextUtils.isEmpty(this.detailItem.imageUrl)) {
                                ImageManager.getInstance().loadImage(this.detailItem.imageUrl, icon);
                                break;
                            } else if (!TextUtils.isEmpty(this.detailItem.fallbackImageUrl)) {
                                ImageManager.getInstance().loadImage(this.detailItem.fallbackImageUrl, icon);
                                break;
                            } else {
                                icon.setImageResource(defImage);
                                break;
                            }
                        }
                        break;
                }
                L.w("init");
            }
        }
    }

    /**
     * A null info is ignored here, whereas renderAppInfo itself would show a toast and remove the
     * page.
     */
    public final void showAppInfo(AppInfo info) {
        if (info != null) {
            renderAppInfo(info);
        }
    }

    /**
     * Marks the item viewed in AppCache unless in history mode, then reloads. The reload can be
     * served from the cache without a request when initApp's cache conditions hold.
     */
    public final void refresh() {
        if (!this.fromHistory) {
            AppCache.markViewed(getTaskId());
        }
        initApp();
    }

    /**
     * Each page build goes through here, so the previous layout and the listeners bound to it are
     * dropped first. With a null inflater, nothing changes.
     */
    private void inflateLayout(int layout) {
        if (this.inflater != null) {
            removeAllViews();
            this.inflater.inflate(layout, this, true);
        }
    }

    @Override
    public final void onReset() {
        L.w("onDestroy");
        this.activity.setTabBarVisible(true);
        // Asks the VM for garbage collection after the page is torn down; this is only a hint to
        // the runtime.
        System.gc();
    }

    /**
     * Requires detailItem to be set, since its extra is read at once. The extra is parsed as a
     * numeric id. For example, "123" leads to loadAppDetailWithExtra(appId, 123), while "abc"
     * throws, is caught, and falls back to 0 and a plain load.
     */
    private void initApp() {
        L.w("initApp");
        long extraId;
        if (!TextUtils.isEmpty(this.detailItem.extra)) {
            try {
                extraId = Long.valueOf(this.detailItem.extra);
            } catch (Exception e) {
                e.printStackTrace();
                extraId = 0L;
            }
        } else {
            extraId = 0L;
        }
        // The cache is used only outside history mode, with no extra id, and when AppCache has an
        // entry. That path skips limitScreenshots and never shows the pending share dialog.
        if (!this.fromHistory && extraId == 0L && this.detailItem != null && AppCache.hasCache(this.detailItem.appId)) {
            L.i("");
            AppInfo cached = AppCache.loadCached(this.detailItem.appId);
            if (cached != null) {
                // The cached entry carries no source of its own for this visit, so the current
                // item's source is copied onto it before rendering.
                cached.source = this.detailItem.source;
                renderAppInfo(cached);
                return;
            }
        }
        L.i("showProgressDialog");
        // Dismissed by each of the callback's three outcomes below.
        this.activity.showProgressDialog();
        ObjectCallback<AppInfo> callback = new ObjectCallback<AppInfo>(this.activity) {
            @Override
            public final void onSuccess(AppInfo appInfo) {
                AppDetailView2.this.activity.dismissProgressDialog();
                if (AppDetailView2.this.detailItem != null) {
                    appInfo.source = AppDetailView2.this.detailItem.source;
                }
                // limitScreenshots runs only on freshly loaded data, so on a non-wifi network
                // screenshots not yet loaded by ImageManager are dropped or cut to the first one.
                AppDetailView2.this.renderAppInfo(limitScreenshots(appInfo));
                // This comes after renderAppInfo because showShareDialog does nothing while
                // appInfo is still null.
                if (!AppDetailView2.this.fromHistory && AppDetailView2.this.pendingDialog) {
                    AppDetailView2.this.pendingDialog = false;
                    AppDetailView2.this.showShareDialog(AppDetailView2.this.pendingDialogShare);
                }
            }

            @Override
            protected final String onRawResponse(String rawData) {
                if (!AppDetailView2.this.fromHistory && rawData != null && AppDetailView2.this.detailItem != null) {
                    AppCache.cacheResponse(AppDetailView2.this.detailItem.appId, rawData);
                }
                return super.onRawResponse(rawData);
            }

            @Override
            public final void onError(ServerMessage message) {
                super.onError(message);
                AppDetailView2.this.activity.dismissProgressDialog();
                AppDetailView2.this.activity.removePage(AppDetailView2.this);
            }

            @Override
            public final void onFailure(HttpFailureException e) {
                AppDetailView2.this.activity.dismissProgressDialog();
                L.e(e);
                UIUtils.showToast("获取应用详情失败");
                AppDetailView2.this.activity.removePage(AppDetailView2.this);
            }
        };
        L.w("请求应用详情");
        // An extra id of 0, whether from an empty extra or a failed parse, selects the request
        // without the extra id.
        if (extraId == 0L) {
            ApiClient.loadAppDetail(this.detailItem.appId, callback);
        } else {
            ApiClient.loadAppDetailWithExtra(this.detailItem.appId, extraId, callback);
        }
    }

    /**
     * For type 0 items, re-labels both install buttons from the current install and download
     * state, for example after returning from the system installer.
     */
    @Override
    public final void onShow() {
        L.i("onResume " + this.detailItem);
        if (this.detailItem != null && (this.detailItem.type != 1 || !this.isGoAppWall)) {
            switch (this.detailItem.type) {
                case 0:
                    Button btnSetup = (Button) findViewById(R.id.state);
                    Button btn2 = (Button) findViewById(R.id.state2);
                    ((Button) findViewById(R.id.uploadButton2)).setVisibility(View.GONE);
                    if (btnSetup != null) {
                        // The label is chosen in this order: package installed (the item's first
                        // package name, so packageNames must be non-empty), then download state 3,
                        // then state 0, then isInstalled, then a default. This is the same order
                        // renderAppInfo uses.
                        if (ApkInstaller.isInstalled(this.activity, this.detailItem.packageNames[0])) {
                            btnSetup.setText(R.string.ins);
                            btn2.setText(R.string.ins);
                            showUploadIfNeeded();
                        } else if (AppDownloadManager.getAppState(this.detailItem.appId) == 3) {
                            if (isInstalled()) {
                                btnSetup.setText(2131296422);
                                btn2.setText(2131296422);
                            } else if (this.detailItem.count > 0) {
                                btnSetup.setText(2131296421);
                                btn2.setText(2131296421);
                            } else {
                                btnSetup.setText(2131296420);
                                btn2.setText(2131296420);
                            }
                        } else if (AppDownloadManager.getAppState(this.detailItem.appId) == 0) {
                            btnSetup.setText(2131296419);
                            btn2.setText(2131296419);
                        } else if (isInstalled()) {
                            btnSetup.setText(2131296422);
                            btn2.setText(2131296422);
                        } else {
                            btnSetup.setText(2131296418);
                            btn2.setText(2131296418);
                            break;
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public final void onHide() {
    }

    /**
     * Returns true only when the event concerns this page's app and the detail layout has been
     * inflated. On a type 6 list page, the event is passed to the list adapter and false is
     * returned.
     */
    public final boolean onDownloadStateChanged(int action, AppDownloadTaskInfo taskInfo) {
        if (this.detailItem != null && this.detailItem.type == 6) {
            ListView listView = (ListView) findViewById(R.id.itemList);
            if (listView != null) {
                // The row's progress bar is found by a tag equal to the task id. If no visible row
                // carries that tag, findViewWithTag returns null and null is what the adapter
                // receives.
                CircularProgressBar bar = (CircularProgressBar) listView.findViewWithTag(taskInfo.id);
                TaskListAdapter adapter = (TaskListAdapter) listView.getAdapter();
                adapter.updateProgress(action, taskInfo, bar);
            }
            return false;
        } else if ((this.appInfo != null && this.appInfo.appId == taskInfo.id) || (this.detailItem != null && this.detailItem.appId == taskInfo.id)) {
            // No children means renderAppInfo has not inflated app_info yet, so there are no
            // buttons or progress bar to update.
            if (getChildCount() == 0) {
                L.i("getChildCount=" + getChildCount());
                return false;
            }
            L.w("action=" + action);
            MyProgress progress = (MyProgress) findViewById(R.id.remove_progress);
            Button state = (Button) findViewById(R.id.state);
            Button stateTop = (Button) findViewById(R.id.state2);
            // Action 1 swaps the button for the progress bar and updates the bytes. Action 2
            // restores the button and starts the install. Actions 3 and 7 reset the labels, 4
            // shows the progress bar, 5 changes only the lower button, and 8 starts the follow-up
            // task. Any other action changes nothing but still returns true.
            switch (action) {
                case 1:
                    if (progress.getVisibility() == View.GONE) {
                        state.setVisibility(View.GONE);
                        progress.setVisibility(View.VISIBLE);
                    }
                    // The max is reset only when the total size differs, so repeated progress
                    // events with the same total only move the current position.
                    if (progress.getMax() != taskInfo.totalBytes) {
                        progress.setMax((int) taskInfo.totalBytes);
                    }
                    progress.setProgress((int) taskInfo.currentBytes);
                    break;
                case 2:
                    state.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                    if (isInstalled()) {
                        state.setText(2131296422);
                        stateTop.setText(2131296422);
                    } else if (this.appInfo != null && this.appInfo.rewardCoins > 0) {
                        state.setText(2131296421);
                        stateTop.setText(2131296421);
                    } else {
                        state.setText(2131296420);
                        stateTop.setText(2131296420);
                    }
                    if (AccountUtils.isStatsEnabled()) {
                        StatsReporter.reportEvent(this.activity, "e_setupStart");
                    }
                    // Install starts as soon as action 2 arrives, without waiting for a tap.
                    AppDownloadManager.install(taskInfo.id);
                    break;
                case 3:
                    if (isInstalled()) {
                        state.setText(2131296422);
                        stateTop.setText(2131296422);
                    } else {
                        state.setText(2131296418);
                        stateTop.setText(2131296418);
                    }
                    break;
                case 4:
                    state.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    state.setText(2131296419);
                    break;
                case 7:
                    if (isInstalled()) {
                        state.setText(2131296422);
                        stateTop.setText(2131296422);
                    } else {
                        state.setText(2131296418);
                        stateTop.setText(2131296418);
                    }
                    progress.setVisibility(View.GONE);
                    state.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    state.setText(R.string.ins);
                    stateTop.setText(R.string.ins);
                    // appInfo is preferred because startNewUserTask takes the full detail;
                    // launchApp with the list item is the fallback when no detail has rendered.
                    AccountUtils.clearPendingInstall();
                    if (this.appInfo != null) {
                        this.activity.startNewUserTask(this.appInfo);
                    } else if (this.detailItem != null) {
                        this.activity.launchApp(this.detailItem);
                    }
                    break;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * This consults AppInfoStore rather than ApkInstaller. It is true when the item's first
     * package or appInfo's package is known there, or when appInfo.bonusCoins is above 0, even if
     * neither package is found.
     */
    private boolean isInstalled() {
        return (this.detailItem != null && this.detailItem.packageNames != null && AppInfoStore.getInstance().hasPackage(this.detailItem.packageNames[0])) || (this.appInfo != null && (AppInfoStore.getInstance().hasPackage(this.appInfo.packageName) || this.appInfo.bonusCoins > 0));
    }

    /**
     * A null info shows a toast and removes the page. Otherwise appInfo is assigned before the
     * layout is built, because bindSubItems, isInstalled and the click listeners below read the
     * field.
     */
    private void renderAppInfo(AppInfo infoItem) {
        L.w("appInfoLoad");
        if (infoItem == null) {
            L.e("appInfoItem is null");
            UIUtils.showToast("");
            this.activity.removePage(this);
        } else {
            this.appInfo = infoItem;
            inflateLayout(R.layout.app_info);
            this.activity.taskHelper.setTitleBar((RelativeLayout) findViewById(R.id.titleLayout), "");
            this.leftButton = (ImageButton) findViewById(R.id.titleBar_leftBtn);
            this.leftButton.setOnClickListener(this.clickListener);
            ImageButton rightBtn = (ImageButton) findViewById(R.id.titleBar_rightBtn);
            rightBtn.setImageResource(R.drawable.icon_search_white);
            refreshPoints();
            rightBtn.setOnClickListener(this.clickListener);
            ((TextView) findViewById(R.id.titleBar_text)).setText(infoItem.title);
            ((TextView) findViewById(R.id.title)).setText(infoItem.title);
            ImageView iconView = (ImageView) findViewById(R.id.appImg);
            if (TextUtils.isEmpty(infoItem.iconUrl)) {
                iconView.setImageResource(R.drawable.icon_default);
            } else {
                // The icon is requested at AccountUtils.iconSize in both dimensions, with
                // icon_default shown until it loads.
                ImageLoader.with(this.activity).load(infoItem.iconUrl).placeholder(R.drawable.icon_default).size(AccountUtils.iconSize, AccountUtils.iconSize).into(iconView);
            }
            LinearLayout imageLayout = (LinearLayout) findViewById(R.id.linearlayout);
            int picW = AppInfoRow.getRowWidth();
            int picH = AppInfoRow.getRowHeight();
            // The screenshot strip is sized from AppInfoRow's row dimensions, so each added row
            // fits the strip's height.
            imageLayout.setLayoutParams(new FrameLayout.LayoutParams(picW, picH));
            Button btnFriend = (Button) findViewById(com.fingermobi.vj.R.id.friend);
            TextView linkReward = (TextView) findViewById(R.id.linkReward);
            btnFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ShareUtils.shareBySms(AppDetailView2.this.activity);
                }
            });
            // The invite reward block uses a fixed amount of 50 passed through formatAmount, and
            // the whole block is hidden when the config sets inviteHidden.
            if (!MyApplication.config.inviteHidden) {
                TextView friendNum = (TextView) findViewById(R.id.friendNumber);
                friendNum.setText(Html.fromHtml("<font color=\"Oranage\">奖励" + FormatUtils.formatAmount(50.0f) + "</font>"));
                linkReward.setText(Html.fromHtml("邀请好友安装你独有的安装包,每个受邀请用户<font color=\"Red\">完成首个挣钱任务后</font>,你就能挣得" + FormatUtils.formatAmount(50.0f) + ""));
            } else {
                findViewById(R.id.friendReward_layout).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(infoItem.descHtml)) {
                findViewById(R.id.descriptionLayout).setVisibility(View.VISIBLE);
                TextView tv_desc = (TextView) findViewById(R.id.description);
                tv_desc.setText(Html.fromHtml(infoItem.descHtml));
                // LinkMovementMethod makes links in the description HTML respond to taps.
                tv_desc.setMovementMethod(LinkMovementMethod.getInstance());
            }
            // There is one AppInfoRow per URL. A null array, possibly set by limitScreenshots,
            // leaves the strip empty.
            if (infoItem.screenshotUrls != null) {
                for (String url : infoItem.screenshotUrls) {
                    AppInfoRow row = new AppInfoRow(this.activity);
                    imageLayout.addView(row);
                    ImageManager.getInstance().loadImage(url, row);
                }
            }
            // The reward and bonus layouts are each shown only when their amount is above 0, and
            // hidden otherwise.
            if (infoItem.rewardCoins > 0) {
                findViewById(R.id.reward_layout).setVisibility(View.VISIBLE);
                ((TextView) findViewById(com.fingermobi.vj.R.id.reward)).setText("" + FormatUtils.formatAmount(infoItem.rewardCoins, true));
            } else {
                findViewById(R.id.reward_layout).setVisibility(View.GONE);
            }
            if (infoItem.bonusCoins > 0) {
                findViewById(R.id.bonus_layout).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.bonus)).setText("" + FormatUtils.formatAmount(infoItem.bonusCoins, true));
            } else {
                findViewById(R.id.bonus_layout).setVisibility(View.GONE);
            }
            // Sub items are built before the branches below, which then hide or relabel whole
            // layouts according to history mode and bonus coins.
            bindSubItems();
            // History mode hides the reward and both install bars. For type 15 with an openUrl, it
            // re-shows the bars with buttons that open that URL instead of downloading.
            if (this.fromHistory) {
                ((TextView) findViewById(R.id.line_reward_text)).setText("");
                findViewById(R.id.reward_coins_layout).setVisibility(View.GONE);
                findViewById(R.id.bottomLayout).setVisibility(View.GONE);
                findViewById(2131099733).setVisibility(View.GONE);
                findViewById(R.id.topLayout).setVisibility(View.GONE);
                findViewById(R.id.bottomLayout2).setVisibility(View.GONE);
                if (this.appInfo.bonusCoins > 0) {
                    findViewById(R.id.rewardLayout).setVisibility(View.GONE);
                }
                switch (this.detailItem.type) {
                    case 15:
                        if (!TextUtils.isEmpty(infoItem.openUrl)) {
                            findViewById(R.id.bottomLayout).setVisibility(View.VISIBLE);
                            Button btnSetup = (Button) findViewById(R.id.state);
                            btnSetup.setText("");
                            findViewById(R.id.bottomLayout2).setVisibility(View.VISIBLE);
                            Button btn2 = (Button) findViewById(R.id.state2);
                            btn2.setText("");
                            OpenUrlClickListener clickListener = new OpenUrlClickListener(this, infoItem);
                            btnSetup.setOnClickListener(clickListener);
                            btn2.setOnClickListener(clickListener);
                            break;
                        }
                        break;
                }
            } else {
                // In the live view, bonusCoins above 0 hides the friend, reward and description
                // layouts; otherwise the time texts and the label are filled in.
                if (this.appInfo.bonusCoins > 0) {
                    findViewById(R.id.friendReward_layout).setVisibility(View.GONE);
                    findViewById(R.id.rewardLayout).setVisibility(View.GONE);
                    findViewById(R.id.descriptionLayout).setVisibility(View.GONE);
                } else {
                    TextView timeText = (TextView) findViewById(com.fingermobi.vj.R.id.time);
                    timeText.setText("" + infoItem.minutesText);
                    TextView timeText2 = (TextView) findViewById(R.id.time2);
                    if (TextUtils.isEmpty(infoItem.durationText)) {
                        timeText2.setText("");
                    } else {
                        timeText2.setText("" + infoItem.durationText);
                    }
                    ((TextView) findViewById(2131099745)).setText(infoItem.label);
                }
                TextView sizeText = (TextView) findViewById(R.id.size);
                int kb = infoItem.sizeKb;
                // Sizes above 1024 are divided by 1024 and shown with at most one decimal, so 1536
                // gives "1.5" and 2048 gives "2". A size of 1024 or less is shown as the raw
                // number.
                if (kb > 1024) {
                    DecimalFormat numberFormat = new DecimalFormat("0.#");
                    sizeText.setText(numberFormat.format(kb / 1024.0f) + "");
                } else {
                    sizeText.setText(kb + "");
                }
                Button btnSetup = (Button) findViewById(R.id.state);
                Button btn2 = (Button) findViewById(R.id.state2);
                // The buttons are gray only when the app is installed and stepIndex is 0; a
                // pending step or a missing app gets the task colour.
                if (infoItem.stepIndex > 0 || !ApkInstaller.isInstalled(this.activity, infoItem.packageName)) {
                    btnSetup.setBackgroundColor(getResources().getColor(R.color.task_detail_btn_bg));
                    btn2.setBackgroundColor(getResources().getColor(R.color.task_detail_btn_bg));
                } else {
                    btnSetup.setBackgroundColor(getResources().getColor(R.color.gray));
                    btn2.setBackgroundColor(getResources().getColor(R.color.gray));
                }
                // This follows the same label order as onShow, but checks appInfo's package name
                // instead of the item's first package.
                if (ApkInstaller.isInstalled(this.activity, infoItem.packageName)) {
                    btnSetup.setText(R.string.ins);
                    btn2.setText(R.string.ins);
                } else if (AppDownloadManager.getAppState(infoItem.appId) == 3) {
                    if (isInstalled()) {
                        btnSetup.setText(2131296422);
                        btn2.setText(2131296422);
                    } else if (this.appInfo.rewardCoins > 0) {
                        btnSetup.setText(2131296421);
                        btn2.setText(2131296421);
                    } else {
                        btnSetup.setText(2131296420);
                        btn2.setText(2131296420);
                    }
                } else if (AppDownloadManager.getAppState(infoItem.appId) == 0) {
                    btnSetup.setText(2131296419);
                    btn2.setText(2131296419);
                } else {
                    if (isInstalled()) {
                        btnSetup.setText(2131296422);
                        btn2.setText(2131296422);
                    } else {
                        btnSetup.setText(2131296418);
                        btn2.setText(2131296418);
                    }
                    // In the fallback branch, a task with status 1 switches the button for the
                    // progress bar and restores its bytes, so re-rendering mid-download still
                    // shows progress.
                    AppDownloadTaskInfo download = AppDownloadManager.getTask(this.appInfo.appId);
                    if (download != null && download.status == 1) {
                        L.i(download.appName + " " + download.status);
                        MyProgress myProgressBar = (MyProgress) findViewById(R.id.remove_progress);
                        if (myProgressBar.getVisibility() == View.GONE) {
                            btnSetup.setVisibility(View.GONE);
                            myProgressBar.setVisibility(View.VISIBLE);
                        }
                        myProgressBar.setMax((int) download.totalBytes);
                        myProgressBar.setProgress((int) download.currentBytes);
                    }
                }
                // Installed: starts the task, carrying the item's extraReward when it is above 0.
                // State 3: installs. State 1: shows the download percentage. Otherwise it starts a
                // new download if the network is up.
                View.OnClickListener stateClickListener = new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (ApkInstaller.isInstalled(AppDetailView2.this.activity, infoItem.packageName)) {
                            if (AppDetailView2.this.detailItem != null && AppDetailView2.this.detailItem.extraReward > 0) {
                                infoItem.extraReward = AppDetailView2.this.detailItem.extraReward;
                            }
                            AppDetailView2.this.activity.startNewUserTask(infoItem);
                        } else if (AppDownloadManager.getAppState(infoItem.appId) == 3) {
                            AppDownloadManager.install(infoItem.appId);
                        } else if (AppDownloadManager.getAppState(infoItem.appId) == 1) {
                            AppDownloadTaskInfo task = AppDownloadManager.getTask(infoItem.appId);
                            if (task == null) {
                                UIUtils.showToast("");
                            } else {
                                UIUtils.showToast("" + task.getDownloadPercent() + "%");
                            }
                        } else {
                            Button state = (Button) AppDetailView2.this.findViewById(R.id.state);
                            Button state2 = (Button) AppDetailView2.this.findViewById(R.id.state2);
                            // The label still reads as installed while ApkInstaller no longer
                            // finds the package, so the user is told to download again and the
                            // label is reset.
                            if (state.getText().equals(AppDetailView2.this.getResources().getString(R.string.ins))) {
                                UIUtils.showToast("应用未安装,请重新下载");
                                if (AppDetailView2.this.isInstalled()) {
                                    state.setText(2131296422);
                                    state2.setText(2131296422);
                                } else {
                                    state.setText(2131296418);
                                    state2.setText(2131296418);
                                }
                            } else if (!DeviceUtils.isNetworkAvailable()) {
                                UIUtils.showToast("无网络连接，请检查网络后再试");
                            } else {
                                // The click is recorded before the task is queued, and the stats
                                // event is sent only when stats are enabled.
                                AccountUtils.recordDownloadClick();
                                if (AccountUtils.isStatsEnabled()) {
                                    StatsReporter.reportEvent(AppDetailView2.this.activity, "o_download");
                                }
                                AppDownloadManager.addTask(infoItem);
                            }
                        }
                    }
                };
                btnSetup.setOnClickListener(stateClickListener);
                btn2.setOnClickListener(stateClickListener);
                // Tapping the progress bar cancels the download: the button comes back, progress
                // returns to 0, and the task for getTaskId is removed.
                View.OnClickListener removeClickListener = new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        MyProgress myProgressBar = (MyProgress) AppDetailView2.this.findViewById(R.id.remove_progress);
                        ((Button) AppDetailView2.this.findViewById(R.id.state)).setVisibility(View.VISIBLE);
                        myProgressBar.setVisibility(View.GONE);
                        myProgressBar.setProgress(0);
                        AppDownloadManager.removeTask(AppDetailView2.this.getTaskId());
                    }
                };
                MyProgress myProgressBar = (MyProgress) findViewById(R.id.remove_progress);
                myProgressBar.setOnClickListener(removeClickListener);
                L.w("appInfoLoad finish");
            }
        }
    }

    /**
     * Builds one row per sub item of appInfo and hides the whole section when there are none. The
     * upload button appears when any required sub item exists and the view is in history mode or
     * the app is installed.
     */
    private void bindSubItems() {
        Button uploadButton2 = (Button) findViewById(R.id.uploadButton2);
        uploadButton2.setVisibility(View.GONE);
        AppInfo.SubItem[] subItems = this.appInfo.subItems;
        LinearLayout subItemsView = (LinearLayout) findViewById(R.id.subItemsView);
        if (subItems == null || subItems.length == 0) {
            subItemsView.setVisibility(View.GONE);
            L.w("infoItem.subItems == null");
            return;
        }
        LinearLayout itemsLayout = (LinearLayout) findViewById(R.id.items);
        itemsLayout.removeAllViews();
        if (!this.fromHistory) {
            findViewById(R.id.btnLayout).setVisibility(View.VISIBLE);
        }
        subItemsView.setVisibility(View.VISIBLE);
        int count = subItems.length;
        for (int i = 0; i < count; i++) {
            AppInfo.SubItem subItem = subItems[i];
            // Every required sub item re-applies the same visibility and listener, so whether
            // there is one such item or several, the result is the same.
            if (subItem.isRequired() && (this.fromHistory || ApkInstaller.isInstalled(MyApplication.getContext(), this.appInfo.packageName))) {
                uploadButton2.setVisibility(View.VISIBLE);
                uploadButton2.setOnClickListener(this.uploadClickListener);
            }
            // Outside history mode, a single sub item with state 0 or -1 hides the button layout
            // for the whole page.
            if (!this.fromHistory && (subItem.state == 0 || subItem.state == -1)) {
                findViewById(R.id.btnLayout).setVisibility(View.GONE);
            }
            // The last row hides its divider: with 3 items, rows 0 and 1 show it and row 2 does
            // not. INVISIBLE keeps the space the divider takes up.
            boolean needDivider = i != count - 1;
            LinearLayout layout = (LinearLayout) this.inflater.inflate(R.layout.sub_item, null);
            TextView title = (TextView) layout.findViewById(R.id.title);
            ImageView state = (ImageView) layout.findViewById(R.id.info_state);
            if (isRejected(subItem)) {
                title.setTextColor(Color.parseColor(""));
                title.setTextSize(13.0f);
                state.setImageResource(R.drawable.info_failed);
            } else {
                state.setImageResource(R.drawable.info_sucessd);
            }
            View divider = layout.findViewById(R.id.divider);
            if (!needDivider) {
                divider.setVisibility(View.INVISIBLE);
            }
            TextView info = (TextView) layout.findViewById(com.fingermobi.vj.R.id.info);
            String text = "";
            // With a label, the label is the title and the description HTML goes below it, or is
            // hidden. Without a label, the description moves into the title and the lower text is
            // hidden.
            if (!TextUtils.isEmpty(subItem.label)) {
                text = subItem.label;
                if (!TextUtils.isEmpty(subItem.description)) {
                    info.setText(Html.fromHtml(subItem.description));
                } else {
                    info.setVisibility(View.GONE);
                }
            } else {
                info.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(subItem.description)) {
                    text = subItem.description;
                }
            }
            // The reward suffix is appended as an HTML font tag, so the title is parsed with
            // Html.fromHtml below.
            if (subItem.rewardCoins > 0) {
                String color = isRejected(subItem) ? "" : "";
                text = text + " <font color='" + color + "'>" + "+" + FormatUtils.formatAmount(subItem.rewardCoins, true) + "</font>";
            }
            if (subItem.state == 2) {
                text = text + " <font color='" + "" + "";
            } else if (subItem.state == -1) {
                text = text + " <font color='" + "" + "'>审核不过，请重新提交</font>";
            }
            // The title row is hidden when the label, description and all suffixes together came
            // out empty.
            if (!TextUtils.isEmpty(text)) {
                title.setText(Html.fromHtml(text));
            } else {
                title.setVisibility(View.GONE);
            }
            itemsLayout.addView(layout);
        }
    }

    /**
     * States -2 and 2 get the failed icon and the smaller title; every other state gets the
     * success icon.
     */
    private static boolean isRejected(AppInfo.SubItem subItem) {
        return subItem.state == -2 || subItem.state == 2;
    }

    /**
     * Does nothing before appInfo is set. The negative button runs the same install-or-download
     * sequence as the page's state buttons. Any other button records the task id as finished.
     */
    public final void showShareDialog(boolean isShare) {
        if (this.appInfo != null) {
            DialogInterface.OnClickListener installClickListener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        if (ApkInstaller.isInstalled(AppDetailView2.this.activity, AppDetailView2.this.appInfo.packageName)) {
                            if (AppDetailView2.this.detailItem != null && AppDetailView2.this.detailItem.extraReward > 0) {
                                AppDetailView2.this.appInfo.extraReward = AppDetailView2.this.detailItem.extraReward;
                            }
                            AppDetailView2.this.activity.startNewUserTask(AppDetailView2.this.appInfo);
                        } else if (AppDownloadManager.getAppState(AppDetailView2.this.appInfo.appId) == 3) {
                            AppDownloadManager.install(AppDetailView2.this.appInfo.appId);
                        } else if (AppDownloadManager.getAppState(AppDetailView2.this.appInfo.appId) == 1) {
                            AppDownloadTaskInfo task = AppDownloadManager.getTask(AppDetailView2.this.appInfo.appId);
                            if (task == null) {
                                UIUtils.showToast("");
                            } else {
                                UIUtils.showToast("" + task.getDownloadPercent() + "%");
                            }
                        } else {
                            Button state = (Button) AppDetailView2.this.findViewById(R.id.state);
                            Button state2 = (Button) AppDetailView2.this.findViewById(R.id.state2);
                            if (state.getText().equals(AppDetailView2.this.getResources().getString(R.string.ins))) {
                                UIUtils.showToast("应用未安装,请重新下载");
                                if (AppDetailView2.this.isInstalled()) {
                                    state.setText(2131296422);
                                    state2.setText(2131296422);
                                } else {
                                    state.setText(2131296418);
                                    state2.setText(2131296418);
                                }
                            } else if (!DeviceUtils.isNetworkAvailable()) {
                                UIUtils.showToast("无网络连接，请检查网络后再试");
                            } else {
                                AccountUtils.recordDownloadClick();
                                if (AccountUtils.isStatsEnabled()) {
                                    StatsReporter.reportEvent(AppDetailView2.this.activity, "o_download");
                                }
                                AppDownloadManager.addTask(AppDetailView2.this.appInfo);
                            }
                        }
                    } else {
                        long taskId = AppDetailView2.this.getTaskId();
                        // The id is added and saved only when it is not already in the list, so
                        // the stored list has no duplicates and repeated taps do not rewrite
                        // storage.
                        if (!AppDetailView2.this.activity.finishedTaskIds.contains(taskId)) {
                            AppDetailView2.this.activity.finishedTaskIds.add(taskId);
                            AccountUtils.saveFinishedTaskIds(AppDetailView2.this.activity.finishedTaskIds);
                        }
                    }
                }
            };
            String message = "";
            if (isShare) {
                message = "" + DialogHelper.highlight(this.appInfo.title) + "”，只要体验60秒即可轻松得到" + DialogHelper.highlight(FormatUtils.formatAmount(this.appInfo.rewardCoins) + "") + "";
            } else {
                message = "" + DialogHelper.highlight(this.appInfo.title) + "”，只要体验60秒即可轻松得到" + DialogHelper.highlight(FormatUtils.formatAmount(this.appInfo.rewardCoins) + "") + "";
            }
            // The configured extra text, when present, is appended highlighted after the main
            // message.
            if (!TextUtils.isEmpty(MyApplication.config.extraText)) {
                message = message + "" + DialogHelper.highlight("" + MyApplication.config.extraText);
            }
            DialogHelper.showDialog("", this.activity, Html.fromHtml(message), "", "", installClickListener);
        }
    }

    // On a non-wifi network, screenshots that are not cached yet are dropped or reduced to the first one.
    private static AppInfo limitScreenshots(AppInfo info) {
        // Info that is null, or that has no screenshots, is returned untouched.
        if (info != null && info.screenshotUrls != null && info.screenshotUrls.length != 0) {
            String netName = DeviceUtils.getMobileNetworkInfo(MyApplication.getContext()).NetwrokType.toLowerCase();
            L.w("netName=" + netName);
            if (!"wifi".equals(netName) && !"".equals(netName)) {
                // A name of "mobile" makes this test false and reaches the loop that keeps only
                // the first screenshot. Every other non-wifi name reaches the loop that drops all
                // screenshots once one of them is not yet loaded.
                if (!"mobile".equals(netName) && !"".startsWith(netName)) {
                    for (String url : info.screenshotUrls) {
                        if (!ImageManager.getInstance().isLoaded(url)) {
                            info.screenshotUrls = null;
                            return info;
                        }
                    }
                    return info;
                }
                for (String url : info.screenshotUrls) {
                    if (!ImageManager.getInstance().isLoaded(url)) {
                        info.screenshotUrls = new String[]{info.screenshotUrls[0]};
                        return info;
                    }
                }
                return info;
            }
        }
        return info;
    }

    /**
     * Stops at the first required sub item and shows the upload button only when appInfo's package
     * is installed; it does nothing before a detail has rendered.
     */
    private void showUploadIfNeeded() {
        if (this.appInfo != null && this.appInfo.subItems != null) {
            for (int i = 0; i < this.appInfo.subItems.length; i++) {
                if (this.appInfo.subItems[i].isRequired() && ApkInstaller.isInstalled(MyApplication.getContext(), this.appInfo.packageName)) {
                    Button uploadButton2 = (Button) findViewById(R.id.uploadButton2);
                    uploadButton2.setVisibility(View.VISIBLE);
                    uploadButton2.setOnClickListener(this.uploadClickListener);
                    return;
                }
            }
        }
    }

    /**
     * Matches either the bound item's id or the rendered detail's id, so it also works on pages
     * opened by loadAppById before any item is bound.
     */
    public final boolean isCurrent(long appId) {
        return (this.detailItem != null && appId == this.detailItem.appId) || (this.appInfo != null && appId == this.appInfo.appId);
    }

    /**
     * Fetches and renders the detail, closes the loading dialog, then shows the task dialog titled
     * with the given title. On error or failure, successMessage is shown instead. The raw response
     * is cached under detailItem's appId, not under the appId argument, and not at all when
     * detailItem is null.
     */
    public final void loadAppAndDismiss(final AlertDialog loadingDialog, final ServerMessage successMessage, final long appId, final String title) {
        ApiClient.loadAppDetail(appId, new ObjectCallback<AppInfo>(this.activity) {
            @Override
            public final void onSuccess(AppInfo appInfo) {
                AppDetailView2.this.renderAppInfo(appInfo);
                // Dismissal is skipped once the activity is finishing, because the dialog's window
                // may already be gone.
                if (!AppDetailView2.this.activity.isFinishing()) {
                    loadingDialog.dismiss();
                }
                AppDetailView2.this.activity.showTaskDialog(title);
            }

            @Override
            protected final String onRawResponse(String rawData) {
                if (rawData != null && AppDetailView2.this.detailItem != null) {
                    AppCache.cacheResponse(AppDetailView2.this.detailItem.appId, rawData);
                }
                return super.onRawResponse(rawData);
            }

            @Override
            public final void onError(ServerMessage message) {
                super.onError(message);
                if (!AppDetailView2.this.activity.isFinishing()) {
                    loadingDialog.dismiss();
                }
                successMessage.showMessage(AppDetailView2.this.activity);
            }

            @Override
            public final void onFailure(HttpFailureException e) {
                L.e(e);
                if (!AppDetailView2.this.activity.isFinishing()) {
                    loadingDialog.dismiss();
                }
                successMessage.showMessage(AppDetailView2.this.activity);
            }
        });
    }

    /**
     * Unlike initApp, this shows no progress dialog, caches under the given appId and skips
     * limitScreenshots; a failed load removes the page.
     */
    public final void loadAppById(final long appId) {
        ApiClient.loadAppDetail(appId, new ObjectCallback<AppInfo>(this.activity) {
            @Override
            public final void onSuccess(AppInfo appInfo) {
                AppDetailView2.this.renderAppInfo(appInfo);
            }

            @Override
            protected final String onRawResponse(String rawData) {
                if (rawData != null) {
                    AppCache.cacheResponse(appId, rawData);
                }
                return super.onRawResponse(rawData);
            }

            @Override
            public final void onError(ServerMessage message) {
                super.onError(message);
                remove();
            }

            @Override
            public final void onFailure(HttpFailureException e) {
                L.e(e);
                remove();
            }

            private void remove() {
                AppDetailView2.this.activity.removePage(AppDetailView2.this);
            }
        });
    }

    public static void empty() {
    }

    /**
     * Title bar buttons close the page or open search. The submit button acts by item type: 2
     * orders or opens a web page, 5 shows share stats, 11 submits and syncs downloads, 17 opens
     * the invite view and 19 opens the app's web page. Other types do nothing.
     */
    public final void myClick(final View v) {
        if (this.activity != null) {
            switch (v.getId()) {
                case R.id.titleBar_leftBtn:
                    this.activity.removePage(this);
                    return;
                case R.id.titleBar_rightBtn:
                    this.activity.openSearchActivity();
                    return;
                case R.id.submit:
                    if (this.detailItem != null) {
                        switch (this.detailItem.type) {
                            case 2:
                                // A logged-in user gets the web page; anyone else triggers the
                                // order request, whose three outcomes each dismiss the progress
                                // dialog.
                                if (AccountUtils.isLoggedIn()) {
                                    this.activity.openWebPage("", ApiClient.getPageUrl(), true);
                                    return;
                                }
                                this.activity.showProgressDialog();
                                ResultCallback purchaseCallback = new ResultCallback(this.activity) {
                                    @Override
                                    public final void onSuccess(ServerMessage message) {
                                        super.onSuccess(message);
                                        AppDetailView2.this.activity.dismissProgressDialog();
                                        AccountUtils.markPurchased();
                                        ((Button) AppDetailView2.this.findViewById(R.id.submit)).setText("");
                                        message.showMessage(AppDetailView2.this.activity);
                                        AppDetailView2.this.refreshPoints();
                                    }

                                    @Override
                                    public final void onError(ServerMessage message) {
                                        super.onError(message);
                                        AppDetailView2.this.activity.dismissProgressDialog();
                                        // An error with code -2 still marks the purchase in
                                        // AccountUtils and relabels the button, the same as a
                                        // success does.
                                        if (message.code == -2) {
                                            AccountUtils.markPurchased();
                                            ((Button) AppDetailView2.this.findViewById(R.id.submit)).setText("");
                                        }
                                    }

                                    @Override
                                    public final void onFailure(HttpFailureException e) {
                                        AppDetailView2.this.activity.dismissProgressDialog();
                                        UIUtils.showToast("");
                                        L.e(e);
                                    }
                                };
                                ApiClient.submitOrder(this.detailItem, purchaseCallback);
                                return;
                            case 5:
                                this.activity.showProgressDialog();
                                ApiClient.loadUnreadStats(new ObjectCallback<UnreadStats>(this.activity) {
                                    @Override
                                    public final void onSuccess(UnreadStats stats) {
                                        AppDetailView2.this.activity.dismissProgressDialog();
                                        LinearLayout layout = (LinearLayout) LayoutInflater.from(AppDetailView2.this.activity).inflate(R.layout.user_weixin_stats, null);
                                        TextView recentCount = (TextView) layout.findViewById(R.id.weixin_pengyouquan);
                                        TextView totalCount = (TextView) layout.findViewById(R.id.weixin_pengyouquan_count);
                                        TextView totalPoints = (TextView) layout.findViewById(R.id.weixin_pengyouquan_points);
                                        recentCount.setText(String.valueOf(stats.unreadCount));
                                        totalCount.setText(String.valueOf(stats.allUnreadCount));
                                        totalPoints.setText(FormatUtils.formatAmount(stats.totalPoints, true));
                                        AlertDialog.Builder builder = new AlertDialog.Builder(AppDetailView2.this.activity);
                                        // The stats dialog is built in every case but shown only
                                        // while the activity is not finishing.
                                        if (!AppDetailView2.this.activity.isFinishing()) {
                                            builder.setTitle("").setView(layout).setNegativeButton("", null).show();
                                        }
                                    }

                                    @Override
                                    public final void onError(ServerMessage errorMessage) {
                                        super.onError(errorMessage);
                                        AppDetailView2.this.activity.dismissProgressDialog();
                                    }

                                    @Override
                                    public final void onFailure(HttpFailureException e) {
                                        AppDetailView2.this.activity.dismissProgressDialog();
                                        L.e(e);
                                        UIUtils.showToast("");
                                    }
                                });
                                return;
                            case 11:
                                // This path shows no progress dialog. On success it marks the
                                // upload done, syncs download tasks through TaskSyncCallback,
                                // disables the submit button and refreshes the points.
                                ResultCallback uploadCallback = new ResultCallback(this.activity) {
                                    @Override
                                    public final void onSuccess(ServerMessage message) {
                                        super.onSuccess(message);
                                        message.showMessage(AppDetailView2.this.activity);
                                        AccountUtils.markUploadDone();
                                        ApiClient.loadDownloadTasks(new TaskSyncCallback(AppDetailView2.this, AppDetailView2.this.activity));
                                        Button uploadButton = (Button) AppDetailView2.this.findViewById(R.id.submit);
                                        uploadButton.setText("");
                                        uploadButton.setEnabled(false);
                                        AppDetailView2.this.refreshPoints();
                                    }

                                    @Override
                                    public final void onFailure(HttpFailureException e) {
                                        UIUtils.showToast("");
                                        L.e(e);
                                    }
                                };
                                ApiClient.submitOrder(this.detailItem, uploadCallback);
                                return;
                            case 17:
                                this.activity.removePage(this);
                                this.activity.showInviteView();
                                return;
                            case 19:
                                this.activity.openWebPage(this.detailItem.title, ApiClient.getAppUrl(this.detailItem.appId), false);
                                return;
                            default:
                                return;
                        }
                    }
                    return;
                case R.id.weixinShare:
                    ShareUtils.shareBySms(this.activity);
                    return;
                case R.id.shareUrlButton:
                    ShareUtils.openShareUrl(this.activity, MyApplication.config.shareUrl);
                    return;
                case R.id.copyShareTextButton:
                    ShareUtils.copyShareText(this.activity);
                    return;
                case R.id.customShare:
                    ShareUtils.shareViaSystemChooser(this.activity);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Shows the coin total from the config wherever the current layout has a points view; with no
     * layout inflated yet, it does nothing.
     */
    public final void refreshPoints() {
        TextView points = (TextView) findViewById(R.id.points);
        if (points != null) {
            points.setText("" + MyApplication.config.getCoins());
        }
    }

    /**
     * Only type 1 items write state, and only the isGoAppWall flag under the key "isGoAppWall".
     */
    public final void saveState(Bundle outState) {
        if (this.detailItem != null && this.detailItem.type == 1) {
            outState.putBoolean("isGoAppWall", this.isGoAppWall);
        }
    }

    public final void onPackageChanged(InstalledApp info) {
        // Closes a type 0 page when a package event whose state is not 2 names any of the item's
        // packages.
        if (info != null && this.activity != null && this.detailItem != null && this.detailItem.type == 0 && info.state != 2 && info.packageName != null && this.detailItem.packageNames != null) {
            for (String packageName : this.detailItem.packageNames) {
                if (info.packageName.equals(packageName)) {
                    this.activity.removePage(this);
                    return;
                }
            }
        }
    }

    /**
     * The bound item's appId is preferred; without an item, appInfo must already be set or this
     * throws a NullPointerException.
     */
    public final long getTaskId() {
        if (this.detailItem != null) {
            return this.detailItem.appId;
        }
        return this.appInfo.appId;
    }
}
