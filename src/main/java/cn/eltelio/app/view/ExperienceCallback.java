/*
 * Handles the server's answer to a trial-slot request sent by ActionClickListener. On success it
 * shows the server message, relabels the button for uploading, sets appInfo.state and the page's
 * appEntry.status to 1, and builds the screenshot slots. The next tap on the same button then
 * takes ActionClickListener's upload branch. A failed request only shows a toast.
 */
package cn.eltelio.app.view;

import android.content.Context;
import android.widget.Button;

import cn.eltelio.zqb.network.ResultCallback;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.UIUtils;

import unnamed.AppInfo2;
import unnamed.ServerMessage;

final class ExperienceCallback extends ResultCallback {

    final ActionClickListener actionListener;
    private final Button button;
    private final AppInfo2 appInfo;

    ExperienceCallback(ActionClickListener actionListener, Context context, Button button, AppInfo2 appInfo) {
        super(context);
        this.actionListener = actionListener;
        this.button = button;
        this.appInfo = appInfo;
    }

    @Override
    public void onSuccess(ServerMessage msg) {
        super.onSuccess(msg);
        msg.showMessage(actionListener.loadCallback.detailView.activity);
        button.setText("上传截图");
        // Both copies of the state are moved to 1. ActionClickListener switches on appInfo.state,
        // and onDownloadStateChanged drives the bottom button only while appEntry.status is 0.
        appInfo.state = 1;
        actionListener.loadCallback.detailView.appEntry.status = 1;

        AppDetailView detailView = actionListener.loadCallback.detailView;
        detailView.addScreenshotSlots(appInfo);
    }

    @Override
    public void onFailure(HttpFailureException e) {
        UIUtils.showToast("网络连接出错，请重试！");
    }

    @Override
    public void onFinish(ServerMessage msg) {
        super.onFinish(msg);
        // Runs only after an error answer (a success or a failed request does not reach it), so a
        // refused request leaves the button disabled.
        button.setEnabled(false);
    }
}
