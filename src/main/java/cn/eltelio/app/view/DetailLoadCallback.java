/*
 * Receives the result of ApiClient.getAppDetail for an AppDetailView and renders it. onSuccess
 * fills the text, icon, screenshot strip and reward views. It then sets the top button from
 * install and download state and the bottom button from appInfo.state, attaches one
 * ActionClickListener to both, and adds screenshot slots where an upload is expected. onFailure
 * and onFinish hide the loading indicator and remove the page, so a failed load closes it. The
 * detailView field is how the action and upload classes reach the page.
 */
package cn.eltelio.app.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.eltelio.sharelib.R;
import cn.eltelio.zqb.network.ObjectCallback;
import cn.eltelio.zqb.tools.AccountUtils;
import cn.eltelio.zqb.tools.FormatUtils;

import com.xd.sdk.download.AppDownloadManager;
import com.xd.sdk.download.AppDownloadTaskInfo;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import java.text.DecimalFormat;

import kf156.view.MyProgress;

import unnamed.ApkInstaller;
import unnamed.AppInfo2;
import unnamed.ImageLoader;
import unnamed.ServerMessage;

/** 详情加载完成的回调 */
final class DetailLoadCallback extends ObjectCallback {
    /**
     * ActionClickListener reads this directly, and ExperienceCallback and the upload classes read
     * it through ActionClickListener, to reach the page and its activity.
     */
    final AppDetailView detailView;

    DetailLoadCallback(AppDetailView detailView, Context context) {
        super(context);
        this.detailView = detailView;
    }

    @Override
    public void onSuccess(Object result) {
        AppInfo2 appInfo = (AppInfo2) result;
        detailView.activity.hideLoading();
        // A null result leaves the page open and empty, with the constructor's back and search
        // listeners still in place.
        if (appInfo == null) {
            return; // 返回的详情为空
        }

        ((Button) detailView.findViewById(R.id.backButton))
                .setOnClickListener(detailView.clickListener);
        ((ImageButton) detailView.findViewById(R.id.searchButton))
                .setOnClickListener(detailView.clickListener); // 加载成功后再设置搜索按钮可用
        ((TextView) detailView.findViewById(R.id.title)).setText(appInfo.title);

        ((TextView) detailView.findViewById(R.id.appinfo_name)).setText(appInfo.title);// 客户端下载的名字
        TextView pkgSize = (TextView) detailView
                .findViewById(R.id.appinfo_size);// 客户端下载的大小， 大于1M，按M显示，否则显示K
        // Size is in kilobytes. Above 1024 it is shown in megabytes with at most one decimal: 2560
        // becomes 2560/1024 = 2.5, shown as "2.5M", and 3072 becomes "3M". A size of 1024 or less
        // prints as is, e.g. "1024K".
        String s1 = "";
        if (appInfo.size > 1024) {
            DecimalFormat sizeFormat = new DecimalFormat("0.#");
            s1 += sizeFormat.format(appInfo.size / 1024F) + "M";
        } else {
            s1 += appInfo.size + "K";
        }
        pkgSize.setText(s1);
        // The description, upgrade-notes and intro sections stay hidden unless their text is
        // non-empty. Their text is rendered as HTML through Html.fromHtml.
        if (!TextUtils.isEmpty(appInfo.description)) {
            detailView.findViewById(R.id.appinfo_detail_description).setVisibility(View.VISIBLE);
            TextView descriptionView = (TextView) detailView.findViewById(R.id.appinfo_detail_description_content_short);
            if (!TextUtils.isEmpty(appInfo.description)) {
                descriptionView.setText(Html.fromHtml(appInfo.description));
            }
        }
        if (!TextUtils.isEmpty(appInfo.upgradeNotes)) {
            detailView.findViewById(R.id.appinfo_detail_upgrade_description).setVisibility(View.VISIBLE);
            TextView upgradeView = (TextView) detailView.findViewById(R.id.appinfo_detail_upgrade_description_content);
            upgradeView.setText(Html.fromHtml(appInfo.upgradeNotes));
        }

        ImageView iconView = (ImageView) detailView.findViewById(R.id.appinfo_detail_image);
        // An empty URL shows the default badge directly. Otherwise the badge is the placeholder
        // while the icon loads as an AccountUtils.imageSize square.
        if (TextUtils.isEmpty(appInfo.iconUrl)) {
            iconView.setImageResource(R.drawable.default_badge);
        } else {
            ImageLoader.with(detailView.activity)
                    .load(appInfo.iconUrl).placeholder(R.drawable.default_badge)
                    .size(AccountUtils.imageSize, AccountUtils.imageSize)
                    .into(iconView);
        }
        ((TextView) detailView.findViewById(com.fingermobi.vj.R.id.time))// 更新时间
                .setText(appInfo.updateTime + "");
        TextView tv_appinfo_version = (TextView) detailView.findViewById(R.id.appinfo_packageversion);// 版本号
        if (TextUtils.isEmpty(appInfo.version)) {
            tv_appinfo_version.setText("暂无");
        } else {
            tv_appinfo_version.setText(appInfo.version + "");
        }
        ((TextView) detailView.findViewById(R.id.appinfo_developer))// 开发者
                .setText(appInfo.developer);
        if (!TextUtils.isEmpty(appInfo.intro)) {
            detailView.findViewById(R.id.appinfo_title).setVisibility(View.VISIBLE);// 简介
            TextView introView = (TextView) detailView.findViewById(R.id.appinfo_title_detail);// 简介内容
            introView.setText(Html.fromHtml(appInfo.intro));// 简介内容
        }

        // Each screenshot URL gets its own AppInfoRow, added to the strip and loaded by
        // ImageLoader. The strip itself is given the width and height of one item from AppInfoRow.
        if (appInfo.screenshotUrls != null) {
            LinearLayout screenshotLayout = (LinearLayout) detailView.findViewById(R.id.appinfo_screentshot);
            int itemWidth = AppInfoRow.getItemWidth();
            int itemHeight = AppInfoRow.getItemHeight();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
            screenshotLayout.setLayoutParams(layoutParams);

            String[] shots = appInfo.screenshotUrls;
            for (String url : shots) {
                AppInfoRow item = new AppInfoRow(detailView.activity);
                screenshotLayout.addView(item);

                ImageLoader.with(detailView.activity).load(url).into(item);// 截图
            }
        }

        Button topButton = (Button) detailView.findViewById(R.id.apk_details_top);
        Button bottomButton = (Button) detailView.findViewById(R.id.apk_details);
        // 体验奖励
        if (appInfo.reward > 0) {
            detailView.findViewById(R.id.appinfo_reward).setVisibility(View.VISIBLE);
            ((TextView) detailView.findViewById(com.fingermobi.vj.R.id.reward))
                    .setText(FormatUtils.formatNumber(appInfo.reward, false) + "");
        } else {
            detailView.findViewById(R.id.appinfo_reward).setVisibility(View.GONE);
        }
        // 设置下载按钮
        if (ApkInstaller.isInstalled(detailView.activity, appInfo.packageName)) {
            topButton.setText(2131296423);
        } else {
            if (AppDownloadManager.getAppState(appInfo.gameId) == 3) {
                topButton.setText(R.string.detailTask_install);
            } else if (AppDownloadManager.getAppState(appInfo.gameId) == 0) {
                topButton.setText(R.string.downloading);
            } else {
                topButton.setText(R.string.detailTask_down);
                // 设置下载进度条
                AppDownloadTaskInfo task = AppDownloadManager.getTask(appInfo.gameId);
                if (task != null && task.status != 4) {
                    L.i(task.appName + " " + task.status);
                    MyProgress pr = (MyProgress) detailView.findViewById(R.id.offline_notice_progress);
                    RelativeLayout rl = (RelativeLayout) detailView.findViewById(R.id.offline_notice_transmitted_bottom);
                    if (pr.getVisibility() == View.GONE) {
                        rl.setVisibility(View.GONE);
                        pr.setVisibility(View.VISIBLE);
                    }
                    pr.setMax((int) task.totalBytes);
                    pr.setProgress((int) task.currentBytes);
                    AppDownloadManager.startTask(task.id);
                }
            }
        }

        // 顶部和底部按钮共用的点击处理
        ActionClickListener onclickListener = new ActionClickListener(this, appInfo);
        topButton.setOnClickListener(onclickListener);
        bottomButton.setOnClickListener(onclickListener);

        // appInfo.state drives the bottom button. States -3 and 1 open the screenshot upload
        // slots. States -1, 2, 3 and any other value disable it with a fixed message. State 0
        // depends on install and download state.
        switch (appInfo.state) {
            case -3:
                bottomButton.setText("审核失败，请重新上传");
                detailView.addScreenshotSlots(appInfo);
                break;

            case -1:
                bottomButton.setText("申请名额已满");
                bottomButton.setEnabled(false);
                break;

            case 0:
                // If the app is not installed and download state is 3, the button keeps its layout
                // text. Only the installed, downloading and other cases change it here.
                if (ApkInstaller.isInstalled(detailView.activity, appInfo.packageName)) {
                    bottomButton.setText("获取体验资格");
                } else if (AppDownloadManager.getAppState(appInfo.gameId) != 3) {
                    if (AppDownloadManager.getAppState(appInfo.gameId) == 0) {
                        bottomButton.setText(R.string.downloading);
                    } else {
                        // Under the same conditions the top branch restarted the task. Here the
                        // bottom progress bar replaces the button and shows the same progress.
                        AppDownloadTaskInfo task = AppDownloadManager.getTask(appInfo.gameId);
                        if (task != null && task.status != 4) {
                            L.i(task.appName + " " + task.status);
                            MyProgress pr = (MyProgress) detailView.findViewById(R.id.offline_notice_progress_bottom);
                            if (pr.getVisibility() == View.GONE) {
                                bottomButton.setVisibility(View.GONE);
                                pr.setVisibility(View.VISIBLE);
                            }
                            pr.setMax((int) task.totalBytes);
                            pr.setProgress((int) task.currentBytes);
                        }
                    }
                }
                break;

            case 1:
                bottomButton.setText("上传截图");
                detailView.addScreenshotSlots(appInfo);
                break;

            case 2:
                bottomButton.setText("审核中...");
                bottomButton.setEnabled(false);
                break;

            case 3:
                bottomButton.setText("任务已完成");
                bottomButton.setEnabled(false);
                break;

            default:
                bottomButton.setText("当日活动已结束");
                bottomButton.setEnabled(false);
                break;
        }

    }

    @Override
    public void onFailure(HttpFailureException e) {
        detailView.activity.hideLoading();
        detailView.activity.removePage(detailView);
        UIUtils.showToast("网络错误，稍后再尝试");
    }

    @Override
    public void onFinish(ServerMessage msg) {
        super.onFinish(msg);
        detailView.activity.hideLoading();
        detailView.activity.removePage(detailView);
    }
}
