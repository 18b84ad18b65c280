/*
 * Handles a tap on a row of the paged task list built by PageListCallback. It launches the app if
 * any of the item's packages is installed; otherwise it acts on the item's AppDownloadManager
 * state, exactly as ItemActionListener does.
 */
package cn.eltelio.app.view;

import com.xd.sdk.download.AppDownloadManager;

import cn.eltelio.zqb.TaskListAdapter;

import unnamed.AppItem2;
import unnamed.ApkInstaller;

final class PageActionListener implements TaskListAdapter.OnItemClickListener {
    final PageListCallback callback;

    PageActionListener(PageListCallback pageListCallback) {
        this.callback = pageListCallback;
    }

    @Override
    public final void onItemClick(AppItem2 item) {
        if (item != null && this.callback.detailView.activity != null && item.packageNames != null) {
            for (String packageName : item.packageNames) {
                if (ApkInstaller.isInstalled(this.callback.detailView.activity, packageName)) {
                    this.callback.detailView.activity.launchApp(item);
                    return;
                }
            }
            // State 0 does nothing, 1 removes the task, 2 and 4 start it, 3 installs and 5
            // launches. Any other state queues a new download.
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
                    this.callback.detailView.activity.launchApp(item);
                    return;
                default:
                    AppDownloadManager.addTask(item);
                    return;
            }
        }
    }
}
