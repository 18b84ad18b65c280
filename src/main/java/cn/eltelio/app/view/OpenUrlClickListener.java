/*
 * Opens an AppInfo's openUrl through the system VIEW intent when a history-page install button is
 * tapped.
 */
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

    @Override
    public final void onClick(View v) {
        // The URL is read from the AppInfo at click time and parsed as given.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.info.openUrl));
        ApkInstaller.startIntent(this.detailView.activity, intent);
    }
}
