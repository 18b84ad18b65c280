package cn.eltelio.app.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import unnamed.AppInfo;
import unnamed.ApkInstaller;

final class OpenUrlClickListener implements View.OnClickListener {
    final AppDetailView2 detailView;
    private final AppInfo info;

    OpenUrlClickListener(AppDetailView2 appDetailView2, AppInfo appInfo) {
        this.detailView = appDetailView2;
        this.info = appInfo;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(this.info.openUrl));
        ApkInstaller.startIntent(this.detailView.activity, intent);
    }
}
