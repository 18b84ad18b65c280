/*
 * Acts on the dialog that ActionClickListener shows when a trial is requested for an app that is
 * not installed. Only BUTTON2 acts: it installs when download state is 3 and otherwise queues a
 * new download, matching the label picked when the dialog was built. Other buttons do nothing
 * here.
 */
package cn.eltelio.app.view;

import android.content.DialogInterface;

import com.xd.sdk.download.AppDownloadManager;

import unnamed.AppInfo2;

final class InstallDialogListener implements DialogInterface.OnClickListener {

    final ActionClickListener actionListener;
    private final AppInfo2 appInfo;

    InstallDialogListener(ActionClickListener actionListener, AppInfo2 appInfo) {
        this.actionListener = actionListener;
        this.appInfo = appInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON2) {
            if (AppDownloadManager.getAppState(appInfo.gameId) == 3) {
                AppDownloadManager.install(appInfo.gameId);
            } else {
                AppDownloadManager.addTask(appInfo);
            }
        }
    }
}
