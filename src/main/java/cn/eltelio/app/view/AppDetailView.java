/*
 * Shows one app's details and the trial workflow for it as a page inside MainActivity. The
 * constructor inflates the layout, hides the tab bar, wires back and search, and asks ApiClient
 * for the detail with a DetailLoadCallback, which fills the views later. The package-visible
 * fields are shared with the classes around it: activity and appEntry are read by the callbacks,
 * uploadDialog passes from ActionClickListener to UploadSuccessRunnable, and
 * ScreenshotClickListener sets selectedIndex before setScreenshot stores the picked image.
 * onDownloadStateChanged maps download state codes for this app onto the top area and, while
 * status is 0, onto the bottom button.
 */
package cn.eltelio.app.view;

import android.app.AlertDialog;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.eltelio.sharelib.R;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.zqb.PanelStateListener;
import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.tools.AccountUtils;

import com.xd.sdk.download.AppDownloadManager;
import com.xd.sdk.download.AppDownloadTaskInfo;
import com.xd.sdk.utils.L;

import kf156.view.MyProgress;

import unnamed.AppInfo2;
import unnamed.AppItem;
import unnamed.StatsReporter;

public final class AppDetailView extends LinearLayout implements PanelStateListener {

    MainActivity activity;
    AppItem appEntry;
    private LayoutInflater inflater;
    /**
     * Created and shown by ActionClickListener when an upload starts, and dismissed by
     * UploadSuccessRunnable.
     */
    AlertDialog uploadDialog;
    /**
     * Holds one entry per screenshot hint, each null until an image is picked for that slot. It
     * stays null when addScreenshotSlots finds no hints.
     */
    Uri[] screenshotUris;
    /**
     * Holds the slot index of the last upload button tapped, which setScreenshot uses to place the
     * picked image.
     */
    int selectedIndex;

    public AppDetailView(MainActivity activity, AppItem entry) {
        super(activity);
        this.activity = activity;
        this.activity.setTabBarVisible(false);
        this.appEntry = entry;
        inflater = LayoutInflater.from(this.activity);
        inflater.inflate(R.layout.activity_detail, this);// 应用详情版面
        TextView titleView = (TextView) this.findViewById(R.id.title);
        titleView.setText(this.appEntry.title);

        // 返回按钮
        ((Button) findViewById(R.id.backButton)).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // These inline listeners serve back and search until the detail arrives.
                        // On success, DetailLoadCallback replaces them with clickListener.
                        activity.removePage(AppDetailView.this);
                    }
                });
        ((ImageButton) findViewById(R.id.searchButton)).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        activity.openSearchActivity();
                    }
                });

        // DetailLoadCallback's onSuccess, onFailure and onFinish each hide the loading indicator
        // again. The latter two also remove this page.
        activity.showLoading();
        DetailLoadCallback callback = new DetailLoadCallback(this, activity);
        ApiClient.getAppDetail(appEntry.itemId, callback);
    }

    /**
     * DetailLoadCallback attaches this shared listener to back and search after a successful load;
     * it only forwards to myClick.
     */
    final OnClickListener clickListener = new OnClickListener() {
        public final void onClick(View v) {
            myClick(v);
        }
    };

    public void myClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
            case R.id.titleBar_leftBtn:
                activity.removePage(AppDetailView.this);
                break;
            case R.id.searchButton:
                activity.openSearchActivity();
            default:
                break;
        }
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

    /**
     * Precondition: addScreenshotSlots has created screenshotUris and ScreenshotClickListener has
     * set selectedIndex. The row at the same index in the slot layout is marked as picked. Picking
     * again for the same slot replaces the earlier Uri.
     */
    public void setScreenshot(Uri uri) {
        screenshotUris[selectedIndex] = uri;
        TextView bar = (TextView) ((LinearLayout) ((LinearLayout) findViewById(R.id.appinfo_screenshot_layout))
                .getChildAt(selectedIndex)).findViewById(R.id.screenshot_path);
        bar.setText("已选取");
    }

    /** 为每张需要上传的截图添加一行选择项 */
    void addScreenshotSlots(AppInfo2 appInfo) {
        // With null or empty hints nothing is built and screenshotUris keeps its previous value.
        // If it was never created, the upload tap in ActionClickListener does nothing.
        if (appInfo.screenshotHints != null && appInfo.screenshotHints.length != 0) {
            // A new array is made on each call, so any earlier picks are dropped.
            screenshotUris = new Uri[appInfo.screenshotHints.length];
            findViewById(R.id.appinfo_screenshot).setVisibility(View.VISIBLE);
            LinearLayout slotLayout = (LinearLayout) findViewById(R.id.appinfo_screenshot_layout);
            LayoutInflater factory = LayoutInflater.from(activity);
            // One listener serves every row. The 0-based index stored as each button's tag tells
            // it which slot was tapped.
            ScreenshotClickListener screenshotClickListener = new ScreenshotClickListener(this, appInfo);
            LinearLayout.LayoutParams slotParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            for (int i = 0; i < appInfo.screenshotHints.length; ++i) {
                LinearLayout item = (LinearLayout) factory.inflate(
                        R.layout.screenshot_upload_item, null);
                TextView title = (TextView) item
                        .findViewById(R.id.screenshot_title);
                // Rows are numbered from 1 for display while the tag keeps the 0-based index. For
                // example, the third hint shows "截图3:" and has tag 2.
                title.setText("截图" + (i + 1) + ":");
                Button uploadButton = (Button) item
                        .findViewById(R.id.screenshot_upload_button);
                uploadButton.setOnClickListener(screenshotClickListener);
                uploadButton.setTag(i);
                TextView hintView = (TextView) item
                        .findViewById(2131100184);
                hintView.setText(appInfo.screenshotHints[i]);
                slotLayout.addView(item, slotParams);
            }
        }
    }

    public boolean onDownloadStateChanged(int state, AppDownloadTaskInfo info) {
        // Events for other items return false, as do events that arrive while this view has no
        // children. Returning true means the event belonged to this page.
        if (appEntry == null || appEntry.itemId != info.id) {
            return false;
        }
        if (this.getChildCount() == 0) {
            L.i("getChildCount=" + getChildCount());
            return false;
        }
        // 底部体验资格按钮的下载状态
        if (appEntry.status == 0) {
            Button btn = (Button) this.findViewById(R.id.apk_details);
            MyProgress pr = (MyProgress) this
                    .findViewById(R.id.offline_notice_progress_bottom);
            switch (state) {
                case 1:
                    // On the first state-1 event the button is swapped for the progress bar; later
                    // events only update max and progress.
                    if (pr.getVisibility() == View.GONE) {
                        btn.setVisibility(View.GONE);
                        pr.setVisibility(View.VISIBLE);
                    }
                    if (pr.getMax() != info.totalBytes) {
                        pr.setMax((int) info.totalBytes);
                    }
                    pr.setProgress((int) info.currentBytes);
                    break;
                case 2:
                    btn.setVisibility(View.VISIBLE);
                    pr.setVisibility(View.GONE);
                    btn.setText(R.string.detailTask_install);
                    break;
                case 4:
                    btn.setVisibility(View.GONE);
                    pr.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    btn.setText(R.string.downloading);
                    break;
                case 7:
                    btn.setText(R.string.detailTask_down);
                    pr.setVisibility(View.GONE);
                    btn.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    btn.setText("获取体验资格");
                    break;
                default:
                    break;
            }
        }
        // 顶部下载按钮的下载状态
        MyProgress pr = (MyProgress) this
                .findViewById(R.id.offline_notice_progress);
        Button btn = (Button) this.findViewById(R.id.apk_details_top);
        RelativeLayout trans = (RelativeLayout) findViewById(R.id.offline_notice_transmitted_bottom);
        switch (state) {
            case 1:
                if (pr.getVisibility() == View.GONE) {
                    trans.setVisibility(View.GONE);
                    pr.setVisibility(View.VISIBLE);
                }
                if (pr.getMax() != info.totalBytes) {
                    pr.setMax((int) info.totalBytes);
                }
                pr.setProgress((int) info.currentBytes);
                break;
            // State 2 starts the install right away and reports a stats event for logged-in users.
            // ActionClickListener's top-button path installs on download state 3.
            case 2:
                trans.setVisibility(View.VISIBLE);
                pr.setVisibility(GONE);
                btn.setText(R.string.detailTask_install);
                if (AccountUtils.isLoggedIn()) {
                    StatsReporter.report(activity, "e_setupStart");
                }
                AppDownloadManager.install(info.id);
                break;
            case 4:
                trans.setVisibility(View.GONE);
                pr.setVisibility(View.VISIBLE);
                break;
            case 5:
                btn.setText(R.string.downloading);
                break;
            case 7:
                btn.setText(R.string.detailTask_down);
                pr.setVisibility(View.GONE);
                trans.setVisibility(View.VISIBLE);
                break;
            // State 8 sets the same label DetailLoadCallback uses for an installed app. It then
            // clears the account data and hands the item to the activity's startConfirmTask.
            case 8:
                btn.setText(2131296423);
                AccountUtils.clear();
                activity.startConfirmTask(appEntry);
                break;
            default:
                break;
        }
        return true;
    }
}
