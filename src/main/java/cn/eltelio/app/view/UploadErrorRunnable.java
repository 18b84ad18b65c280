/*
 * Posted to the UI thread when an upload fails. It reaches the AppDetailView through the callback
 * chain to close its upload dialog, then shows the error message as a toast.
 */
package cn.eltelio.app.view;

import com.xd.sdk.utils.UIUtils;

/**
 * Ends a failed upload on the UI thread: closes the upload dialog and shows the error.
 */
final class UploadErrorRunnable implements Runnable {

    final UploadCallback uploadCallback;
    private final String message;

    UploadErrorRunnable(UploadCallback uploadCallback, String message) {
        this.uploadCallback = uploadCallback;
        this.message = message;
    }

    @Override
    public void run() {
        AppDetailView detailView = uploadCallback.actionListener.loadCallback.detailView;
        // The dialog is left alone once the activity is finishing; the toast is shown either way.
        if (!detailView.activity.isFinishing()) {
            detailView.uploadDialog.dismiss();
        }
        UIUtils.showToast(message);
    }
}
