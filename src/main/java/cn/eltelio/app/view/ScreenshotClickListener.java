/*
 * Handles taps on the per-slot upload buttons built by addScreenshotSlots. If the app is
 * installed, it copies the slot index from the button's tag into selectedIndex and asks the
 * activity to pick an image, which setScreenshot then stores in that slot. Otherwise it shows a
 * toast.
 */
package cn.eltelio.app.view;

import android.view.View;

import com.xd.sdk.utils.UIUtils;

import unnamed.ApkInstaller;
import unnamed.AppInfo2;

final class ScreenshotClickListener implements View.OnClickListener {

    final AppDetailView detailView;
    private final AppInfo2 appInfo;


    ScreenshotClickListener(AppDetailView detailView, AppInfo2 appInfo) {
        this.detailView = detailView;
        this.appInfo = appInfo;
    }

    @Override
    public void onClick(View v) {
        if (!ApkInstaller.isInstalled(detailView.activity, appInfo.packageName)) {
            UIUtils.showToast("应用尚未安装，请先安装应用！");
        } else {
            detailView.selectedIndex = (Integer) v.getTag();
            detailView.activity.pickImage();
        }
    }
}
