/*
 * Adds a JavaScript bridge to ZQBWebView so a loaded article page can open a share dialog for that
 * article. The bridge object is registered when the view attaches to a window. Its showShare call
 * reposts itself onto the UI thread, builds the dialog, and wires one click listener to every
 * visible option. Each tap passes a new ShareCallback, carrying the article id, to a ShareUtils
 * method. When a share completes, that callback shows a toast, picks a platform code and reports
 * the share through ApiClient.
 */
package cn.eltelio.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.eltelio.sharelib.R;
import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.network.ResultCallback;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import java.util.HashMap;

import unnamed.ServerMessage;
import unnamed.ShareUtils;

/**
 * 带文章分享接口的WebView
 */
public final class ActiveWebView extends ZQBWebView {

    /**
     * All arguments go straight to ZQBWebView; the share bridge is added later, in
     * onAttachedToWindow.
     */
    public ActiveWebView(Activity activity, String titleText, String url, boolean postUrlFlag) {
        super(activity, titleText, url, postUrlFlag);
    }

    // the page's share calls reach the app once the view is shown (the bridge's name is hidden, "")
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new WebAppInterface is passed to addJsInterface on every attach.
        addJsInterface(new WebAppInterface(), "");
    }

    private class WebAppInterface {

        @JavascriptInterface
        public void showShare(final String title, final String text, final String imgUrl, final String url,
                              final String id) {
            if (Looper.myLooper() != Looper.getMainLooper()) { // the page calls in on the bridge's own thread
                // The lambda calls showShare again with the same arguments; on the UI thread the
                // check passes and control falls through, so the dialog is built once per page
                // call.
                activity.runOnUiThread(() -> showShare(title, text, imgUrl, url, id));
                return;
            }

            // The dialog and its content are rebuilt on each call, so every page request gets its
            // own dialog holding that call's arguments.
            final Dialog dialog = new Dialog(activity, 2131361819);
            LinearLayout dialogShare = (LinearLayout) LayoutInflater
                    .from(activity).inflate(2130903091, null);
            TextView textView = (TextView) dialogShare.findViewById(R.id.dialog_title_tv);
            textView.setText("文章分享");

            // One listener serves every option and tells them apart by view id; the captured final
            // arguments are the values from the page call that opened this dialog.
            View.OnClickListener onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    L.i("id=" + id + ", text=" + text + ", title=" + title + ", url=" + url + ", imgUrl=" + imgUrl);
                    switch (v.getId()) {
                        case R.id.dialog_share_wechat_layout:
                            ShareUtils.shareToWeChatSession(activity, title,
                                    text, url, imgUrl, new ShareCallback(id));
                            break;

                        case R.id.dialog_share_wechatmoments_layout:
                            ShareUtils.shareToWeChatMoments(activity, title,
                                    text, url, imgUrl, new ShareCallback(id));
                            break;

                        case R.id.dialog_share_qq_layout:
                            // Unlike the WeChat helpers, the QQ and QZone helpers take no activity
                            // and expect url before text.
                            ShareUtils.shareToQQ(title,
                                    url, text, imgUrl, new ShareCallback(id));
                            break;

                        case R.id.dialog_share_qzone_layout:
                            ShareUtils.shareToQZone(title,
                                    url, text, imgUrl, new ShareCallback(id));
                            break;
                        case R.id.dialog_share_sinaweibo_layout:
                            // Weibo gets only the text with the link appended after a newline;
                            // title and imgUrl are not passed.
                            ShareUtils.shareText(text + "\n" + url,
                                    new ShareCallback(id));
                            break;

                        default:
                            break;
                    }

                    // Dismissal runs after every tap, including an id that falls to default.
                    dialog.dismiss();
                }
            };
            dialogShare.findViewById(R.id.dialog_share_wechatmoments_layout).setOnClickListener(onClickListener);
            dialogShare.findViewById(R.id.dialog_share_wechat_layout).setOnClickListener(onClickListener);
            dialogShare.findViewById(R.id.dialog_share_qq_layout).setOnClickListener(onClickListener);
            dialogShare.findViewById(R.id.dialog_share_qzone_layout).setOnClickListener(onClickListener);

            // 隐藏腾讯微博、短信、复制等选项
            dialogShare.findViewById(R.id.dialog_share_tencentweibo_layout).setVisibility(View.GONE);
            // Weibo keeps its listener and stays visible; the other options here are set to GONE,
            // so they take no layout space.
            dialogShare.findViewById(R.id.dialog_share_sinaweibo_layout).setOnClickListener(onClickListener);
            dialogShare.findViewById(R.id.dialog_share_shortmessage_layout).setVisibility(View.GONE);
            dialogShare.findViewById(R.id.dialog_share_copy_layout).setVisibility(View.GONE);
            dialogShare.findViewById(R.id.dialog_share_extra_layout).setVisibility(View.GONE);

            dialog.setContentView(dialogShare);
            // Tapping outside closes the dialog without creating any ShareCallback, so nothing is
            // shared or reported.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * Receives the SDK's result for one share and keeps the page's article id so a completed share
     * can be reported against it.
     */
    final class ShareCallback implements PlatformActionListener {

        long articleId;

        public ShareCallback(String aid) {
            try {
                // For example, "123" gives 123, while null or "abc" throws, is caught and leaves
                // articleId at its default 0; the share still goes ahead.
                articleId = Long.parseLong(aid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            L.w("aid=" + articleId);
        }

        @Override
        public void onComplete(Platform platform, int code, HashMap<String, Object> map) {
            // Any platform other than the three named below keeps type 0; Weibo, Moments and QZone
            // map to 5, 4 and 6.
            int type = 0;
            if (SinaWeibo.NAME.equals(platform.getName())) {
                UIUtils.showToast("分享新浪微博成功");
                type = 5;
            } else if (WechatMoments.NAME.equals(platform.getName())) {
                UIUtils.showToast("分享朋友圈成功");
                type = 4;
            } else if (QZone.NAME.equals(platform.getName())) {
                UIUtils.showToast("分享QQ空间成功");
                type = 6;
            } else {
                UIUtils.showToast("分享" + platform.getName() + "成功");
            }

            L.w("pa=" + articleId);
            // The report is sent for every platform, with the id turned back into text, so an
            // unparsable id is reported as "0"; the empty onError and onFailure overrides mean a
            // failed report shows nothing.
            ApiClient.reportShare(String.valueOf(articleId), type, new ResultCallback(activity) {
                @Override
                public void onSuccess(ServerMessage serverMessage) {
                    super.onSuccess(serverMessage);
                    serverMessage.showMessage(ActiveWebView.this.activity);
                }

                @Override
                public void onError(ServerMessage serverMessage) {
                }

                @Override
                public void onFailure(HttpFailureException error) {
                }
            });
        }

        @Override
        public void onError(Platform platform, int code, Throwable throwable) {
            // Errors and cancels are only passed to L; no toast is shown and nothing is reported.
            L.e(platform.getName() + " code=" + code + " " + throwable.getMessage());
        }

        @Override
        public void onCancel(Platform platform, int code) {
            L.e(platform.getName() + " code=" + code);
        }
    }
}
