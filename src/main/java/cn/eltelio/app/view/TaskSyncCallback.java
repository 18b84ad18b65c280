/*
 * Runs after a successful type 11 submit in AppDetailView2. It walks the returned task list and
 * queues a download for each task whose target file is not present.
 */
package cn.eltelio.app.view;

import android.content.Context;

import cn.eltelio.zqb.network.ObjectCallback;

import com.xd.sdk.download.AppDownloadManager;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.FileUtils;
import com.xd.sdk.utils.L;

import unnamed.TaskInfo;

final class TaskSyncCallback extends ObjectCallback<TaskInfo[]> {
    final AppDetailView2 detailView;

    TaskSyncCallback(AppDetailView2 appDetailView2, Context context) {
        super(context);
        this.detailView = appDetailView2;
    }

    @Override
    public final void onSuccess(TaskInfo[] list) {
        if (list != null) {
            for (TaskInfo task : list) {
                String fileName = AppDownloadManager.getSaveFileName(task);
                // A task whose file already exists at its save path is skipped, so it is not
                // downloaded again.
                if (!FileUtils.fileExist(fileName)) {
                    AppDownloadManager.addTask(task);
                }
            }
        }
    }

    @Override
    public final void onFailure(HttpFailureException error) {
        // A failed sync is only logged; nothing else in the view changes.
        L.e(error);
    }
}
