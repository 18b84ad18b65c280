/*
 * Receives ImageUploader events for the screenshot upload started in ActionClickListener. It posts
 * each event to the activity's UI thread, so view and dialog updates run there whatever thread the
 * uploader calls from. Success goes to UploadSuccessRunnable, progress to the dialog's ProgressBar
 * through UploadProgressRunnable, and errors to UploadErrorRunnable.
 */
package cn.eltelio.app.view;

import android.widget.Button;
import android.widget.ProgressBar;

import unnamed.AppInfo2;
import unnamed.ImageUploader;
import unnamed.JsonParser;
import unnamed.ServerMessage;

final class UploadCallback implements ImageUploader.UploadListener {

    final ActionClickListener actionListener;
    private final Button button;
    private final AppInfo2 appInfo;
    private final ProgressBar progressBar;

    UploadCallback(ActionClickListener actionListener, Button button, AppInfo2 appInfo, ProgressBar progressBar) {
        this.actionListener = actionListener;
        this.button = button;
        this.appInfo = appInfo;
        this.progressBar = progressBar;
    }

    @Override
    public void onSuccess(String s) {
        // The reply is parsed on the calling thread; only the view work is posted.
        ServerMessage message = (new JsonParser()).fromJson(s, ServerMessage.class);
        actionListener.loadCallback.detailView.activity.runOnUiThread(new UploadSuccessRunnable(this, message, button, appInfo));
    }

    @Override
    public void onProgress(int fileIndex, int fileCount, long bytesWritten, long totalBytes) {
        actionListener.loadCallback.detailView.activity.runOnUiThread(new UploadProgressRunnable(
                this, fileIndex, bytesWritten, totalBytes, fileCount, progressBar));
    }

    @Override
    public void onError(String s) {
        actionListener.loadCallback.detailView.activity.runOnUiThread(new UploadErrorRunnable(this, s));
    }
}
