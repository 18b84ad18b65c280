/*
 * Handles taps on the detail page's two action buttons for one loaded app. The top button opens an
 * installed app, installs a finished download, or queues a new download after a network check. The
 * bottom button follows the trial steps keyed by appInfo.state: it either requests a trial slot
 * through ApiClient with an ExperienceCallback, or uploads the picked screenshots through
 * ImageUploader with an UploadCallback. DetailLoadCallback builds the listener once detail data
 * has arrived, and it reaches the page, activity and screenshot array through
 * loadCallback.detailView.
 */
package cn.eltelio.app.view;

import android.app.AlertDialog;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import cn.eltelio.sharelib.R;
import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.tools.AccountUtils;

import com.xd.sdk.download.AppDownloadManager;
import com.xd.sdk.utils.DeviceUtils;
import com.xd.sdk.utils.UIUtils;

import kf156.view.DialogHelper;

import unnamed.ApkInstaller;
import unnamed.AppInfo2;
import unnamed.ImageUploader;
import unnamed.StatsReporter;

final class ActionClickListener implements View.OnClickListener {

    final DetailLoadCallback loadCallback;
    private final AppInfo2 appInfo;

    ActionClickListener(DetailLoadCallback loadCallback, AppInfo2 appInfo) {
        this.loadCallback = loadCallback;
        this.appInfo = appInfo;
    }

    @Override
    public void onClick(View v) {
        // 下载/安装处理
        if (v.getId() == R.id.apk_details_top) {
            AppDetailView detailView = loadCallback.detailView;
            // Order matters here. An installed app is opened even if a downloaded file also
            // exists; only when it is missing is download state 3 treated as ready for install.
            if (ApkInstaller.isInstalled(detailView.activity, appInfo.packageName)) {
                detailView.activity.startPackageTask(appInfo);
            } else if (AppDownloadManager.getAppState(appInfo.gameId) == 3) {
                AppDownloadManager.install(appInfo.gameId);
            } else {
                Button btn = (Button) detailView.findViewById(R.id.apk_details_top);
                // DetailLoadCallback and onDownloadStateChanged(8) assign this label to the
                // button. Since isInstalled was false above, seeing it here means the label is out
                // of date. The tap then only resets the button to the download text and starts
                // nothing.
                if (btn.getText().equals(
                        detailView.getResources().getString(2131296423))) {
                    UIUtils.showToast("应用未安装,请重新下载");
                    btn.setText(R.string.detailTask_down);
                } else {
                    if (!DeviceUtils.isNetworkAvailable()) {
                        UIUtils.showToast("无网络连接，请检查网络后再试");
                        return;
                    }
                    // Account data is reloaded before the login check, so the stats event goes out
                    // only for a user who is logged in now. The download is queued either way.
                    AccountUtils.load();
                    if (AccountUtils.isLoggedIn()) {
                        StatsReporter.report(detailView.activity, "o_download");
                    }
                    AppDownloadManager.addTask(appInfo);
                }
            }
        } else if (v.getId() == R.id.apk_details) {
            final Button button = (Button) v;
            // States other than 0, 1 and -3 fall through with no action. DetailLoadCallback
            // disables the button for -1, 2, 3 and unknown states.
            switch(appInfo.state) {
                case 0:
                    if (!ApkInstaller.isInstalled(loadCallback.detailView.activity, appInfo.packageName)) {
                        DialogHelper.show(loadCallback.detailView.activity, "应用尚未安装，请先下载安装后，再获取体验资格。",
                                "取消", AppDownloadManager.getAppState(appInfo.gameId) == 3 ? "安装" : "下载",
                                new InstallDialogListener(this, appInfo));
                    } else {
                        ExperienceCallback callback = new ExperienceCallback(this,
                                loadCallback.detailView.activity, button, appInfo);
                        ApiClient.requestExperience(appInfo.appId, callback);
                    }
                    break;
                case -3:
                case 1:
                    // screenshotUris exists only after addScreenshotSlots found hints, so without
                    // slots the tap does nothing. Every slot needs a picked image, and one null
                    // entry stops the upload with a toast.
                    if (loadCallback.detailView.screenshotUris != null) {
                        for (Uri file : loadCallback.detailView.screenshotUris) {
                            if (file == null) {
                                UIUtils.showToast("请先根据要求选取好所有对应的截图。");
                                return;
                            }
                        }

                        ProgressBar progressBar = new ProgressBar(loadCallback.detailView.activity);
                        // The dialog is stored on the detail view so UploadSuccessRunnable can
                        // dismiss it later. It is made non-cancelable, and it is not shown while
                        // the activity is finishing.
                        loadCallback.detailView.uploadDialog = new AlertDialog.Builder(loadCallback.detailView.activity)
                                .setTitle("图片上传中").setView(progressBar).create();
                        loadCallback.detailView.uploadDialog.setCancelable(false);
                        if (!loadCallback.detailView.activity.isFinishing()) {
                            loadCallback.detailView.uploadDialog.show();
                        }

                        ImageUploader.upload(loadCallback.detailView.activity,
                                ApiClient.getUploadUrl(appInfo.appId),
                                loadCallback.detailView.screenshotUris,
                                new UploadCallback(this, button, appInfo, progressBar));
                    }
                    break;
            }
        }
    }
}
