/*
 * Applies the upload result on the UI thread. A positive message code marks the screenshots as
 * awaiting review: the button is disabled and both appInfo.state and appEntry.status become 2. Any
 * other code leaves the button and both states unchanged. In every case the server message is
 * shown, and the dialog is dismissed unless the activity is finishing.
 */
package cn.eltelio.app.view;

import android.widget.Button;

import unnamed.AppInfo2;
import unnamed.ServerMessage;

final class UploadSuccessRunnable implements Runnable {

    final UploadCallback uploadCallback;
    private final ServerMessage message;
    private final Button button;
    private final AppInfo2 appInfo;


    UploadSuccessRunnable(UploadCallback uploadCallback, ServerMessage message, Button button, AppInfo2 appInfo) {
        this.uploadCallback = uploadCallback;
        this.message = message;
        this.button = button;
        this.appInfo = appInfo;
    }

    @Override
    public void run() {
        if (message.code > 0) {
            button.setText("待审核");
            button.setEnabled(false);
            appInfo.state = 2;
            uploadCallback.actionListener.loadCallback.detailView.appEntry.status = 2;
        }

        if (!uploadCallback.actionListener.loadCallback.detailView.activity.isFinishing()) {
            // uploadDialog was created by ActionClickListener just before this upload began.
            uploadCallback.actionListener.loadCallback.detailView.uploadDialog.dismiss();
        }

        message.showMessage(uploadCallback.actionListener.loadCallback.detailView.activity);
    }
}
