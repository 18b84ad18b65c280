/*
 * Shares an invitation message to WeChat, WeChat Moments, QQ, QZone, Sina Weibo, SMS, the
 * clipboard or the system chooser. Each message is built from a random slogan, a random image URL
 * and a share text. The share text is the server text cached by fetchShareText, or the share URL
 * itself until that fetch succeeds. QQ, QZone and Weibo go through ShareSDK platforms, and
 * showShareDialog hands them the shared shareListener, which reports some successes to the server.
 * Because directShareEnabled starts as true, the WeChat routes start WeChat's own share screens
 * with intents. The static block initializes ShareSDK when the class first loads, which is before
 * any share call can run.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.eltelio.sharelib.R;
import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.network.ServerMessageHandler;
import cn.eltelio.zqb.tools.AccountUtils;

import com.xd.sdk.network.AsyncHttp.AsyncHttpResponseHandler;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.images.ImageManager;
import com.xd.sdk.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import kf156.application.MyApplication;

public final class ShareUtils {

    /**
     * These are the slogans used in share bodies. getRandomShareText picks one of them uniformly
     * and also uses the first one as its fallback.
     */
    private final static String[] shareTexts = {"每月轻松多挣500元，动动小手就来钱，快来加入挣钱吧！",
            "最靠谱的手机任务平台，每月轻松多挣500元。",
            "发现一款好玩的软件，只要分享文章就能赚钱，每月多挣500元。",
            "很不错的东西，随便动动手指头，就可以轻松拿零花钱。",
            "空闲时间点一点，做个朋友圈话题达人，还能轻松拿零花钱。",
            "挣钱吧每月多挣500元，我刚才又提现100元，真给力！"
    };
    /**
     * These are image names on the server. getRandomImageUrl turns one into a full URL through
     * ApiClient.getImageUrl.
     */
    private final static String[] imageNames = {"1.png", "2.png", "3.png", "4.png", "5.png"};
    /**
     * This is computed once, when the class loads. The WeChat Moments thread falls back to this
     * image when the requested one cannot be cached.
     */
    public final static String defaultImageUrl = ApiClient.getImageUrl("1.png");
    /**
     * Only a successful fetchShareText with a non-empty body sets this. Until then, getShareText
     * returns getShareUrl() instead.
     */
    private static String cachedShareText;
    /**
     * When true, the WeChat routes start WeChat's share screens by intent; when false, they go
     * through ShareSDK's WeChat platforms. It starts as true.
     */
    private static boolean directShareEnabled = true;

    static {
        // 初始化ShareSDK
        ShareSDK.initSDK(MyApplication.getContext());
    }

    /**
     * nextInt(length) returns 0 to 5 for the six slogans, so every slogan can be picked. If
     * anything in the try throws, the preset default is kept.
     */
    public static String getRandomShareText() {
        String shareText = "每月轻松多挣500元，动动小手就来钱，快来加入挣钱吧！";
        try {
            shareText = shareTexts[new Random().nextInt(shareTexts.length)];
        } catch (Exception e) {
        }
        return shareText;
    }

    /**
     * This follows the same pattern: an index from 0 to 4 over the five names, falling back to the
     * URL for 1.png if the lookup throws.
     */
    public static String getRandomImageUrl() {
        String url;
        try {
            url = ApiClient.getImageUrl(imageNames[new Random().nextInt(imageNames.length)]);
        } catch (Exception e) {
            url = ApiClient.getImageUrl("1.png");
        }
        return url;
    }

    /**
     * showShareDialog uses this listener for its ShareSDK routes. Only onComplete does anything;
     * cancel and error are ignored.
     */
    private static PlatformActionListener shareListener = new PlatformActionListener() {

        @Override
        public void onCancel(Platform platform, int i) {
            // callback when cancel
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            // callback when ok
            ServerMessageHandler res = new ServerMessageHandler(null) {

                @Override
                public void onFailure(HttpFailureException e) {

                }

                @Override
                public void onErrorMessage(ServerMessage result) {

                }

                @Override
                public void onMessage(ServerMessage result) {

                }
            };

            // The platform is matched by name. Weibo, Moments and QZone successes are reported to
            // the server, each with its own pair of codes. WeChat and QQ only show a toast, and
            // any other platform gets a general toast that includes its name.
            if (SinaWeibo.NAME.equals(platform.getName())) { // 新浪微博
                ApiClient.reportShare(res, 5, 16);
                UIUtils.showToast("分享新浪微博成功");
            } else if (WechatMoments.NAME.equals(platform.getName())) { // 微信朋友圈
                ApiClient.reportShare(res, 4, 0);
                UIUtils.showToast("分享朋友圈成功");
            } else if (Wechat.NAME.equals(platform.getName())) { // 微信
                UIUtils.showToast("分享微信成功");
            } else if (QQ.NAME.equals(platform.getName())) { // QQ
                UIUtils.showToast("分享QQ成功");
            } else if (QZone.NAME.equals(platform.getName())) { // QQ空间
                ApiClient.reportShare(res, 6, 0);
                UIUtils.showToast("分享QQ空间成功");
            } else {
                UIUtils.showToast("分享" + platform.getName() + "成功");
            }
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            // callback when error
        }
    };

    /**
     * Posts to Sina Weibo. Body is a random slogan, a newline, then getShareText().
     */
    public static void shareToSinaWeibo(PlatformActionListener shareListener) {
        shareText(getRandomShareText() + "\n" + getShareText(),
                shareListener);
    }

    /**
     * Posts text only to Sina Weibo. A null or empty text is replaced by a fixed word, so the post
     * is never blank.
     */
    public static void shareText(String shareText,
                                 PlatformActionListener shareListener) {
        Platform.ShareParams oks = new Platform.ShareParams();
        if (!TextUtils.isEmpty(shareText)) {
            oks.setText(shareText);
        } else {
            oks.setText("分享");
        }
        // The caller's listener is set on the platform just before share, so the outcome of this
        // share reaches that listener.
        Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        sinaWeibo.setPlatformActionListener(shareListener);
        sinaWeibo.share(oks);
    }

    /**
     * Shares the app to QZone with the app name as title and a random slogan and image.
     */
    public static void shareToQZone(PlatformActionListener shareListener) {
        String title = MyApplication.getContext().getResources().getString(com.xd.sdk.R.string.app_name);
        String shareUrl = getShareText();
        String text = getRandomShareText();
        String imageUrl = getRandomImageUrl();
        // getShareText() goes into the overload's shareText slot, which becomes the title URL. The
        // slogan goes into its shareUrl slot, which becomes the post text.
        shareToQZone(title, shareUrl, text,
                imageUrl, shareListener);
    }

    /**
     * Convenience form: the slogan is the title, there is no separate text, getShareText() is the
     * URL, and a random image is attached.
     */
    public static void shareToWeChatMoments(final Activity activity,
                                            final PlatformActionListener shareListener) {

        shareToWeChatMoments(activity,
                getRandomShareText(), null, getShareText(), getRandomImageUrl(), shareListener);
    }

    public static void shareToWeChatMoments(final Activity activity,
                                            final String shareTitle, final String shareText,
                                            final String shareUrl, final String imageUrl,
                                            final PlatformActionListener shareListener) {
        // WeChat must be installed. If it is not, a toast is shown, the method returns, and the
        // listener is not called.
        if (!ApkInstaller.isAppInstalled(activity, "com.tencent.mm")) {
            UIUtils.showToast("请先安装微信");
            return;
        } else {
            UIUtils.showToast("正在启动微信");
        }
        if (directShareEnabled) {
            // In direct mode the body is the title, a newline, then the URL. For example, a slogan
            // followed by the share link.
            final String text = shareTitle + "\n" + shareUrl;
            // The image lookup runs on a new thread, and shareImagesToTimeline is then called from
            // that same thread with the given activity.
            new Thread() {
                @Override
                public void run() {
                    String imagePath = null;
                    // The image is chosen in order: the requested URL if ImageManager can cache
                    // it, otherwise the default image if it is already loaded. If neither works,
                    // imagePath stays null and nothing is shared, and the user sees only the
                    // earlier toast.
                    if (ImageManager.getInstance().cacheImage(imageUrl)) {
                        imagePath = ImageManager.getInstance().getLoaclPath(
                                imageUrl);
                    } else if (ImageManager.getInstance().isLoaded(
                            defaultImageUrl)) {
                        // load from cache
                        imagePath = ImageManager.getInstance().getLoaclPath(
                                defaultImageUrl);
                    }
                    if (imagePath != null) {
                        ArrayList<Uri> imageUris = new ArrayList<Uri>();
                        imageUris.add(Uri.fromFile(new File(imagePath)));
                        shareImagesToTimeline(activity, text, imageUris);
                    }
                }
            }.start();
        } else {
            // In ShareSDK mode, a title, text or image URL that is empty is left unset rather than
            // sent blank. The share is always a web-page card pointing at shareUrl, and its result
            // goes to shareListener.
            Platform.ShareParams oks = new Platform.ShareParams();
            if (!TextUtils.isEmpty(shareTitle)) {
                oks.setTitle(shareTitle);
            }
            if (!TextUtils.isEmpty(shareText)) {
                oks.setText(shareText);
            }
            if (!TextUtils.isEmpty(imageUrl)) {
                oks.setImageUrl(imageUrl);
            }
            oks.setShareType(Platform.SHARE_WEBPAGE);
            oks.setUrl(shareUrl);
            Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
            wechatMoments.setPlatformActionListener(shareListener);
            wechatMoments.share(oks);
        }
    }

    /**
     * Uses the same install check and mode switch as the Moments variant, but the target is a
     * single chat.
     */
    public static void shareToWeChatSession(Activity activity,
                                            String shareTitle, String shareText, String shareUrl,
                                            String imageUrl, final PlatformActionListener shareListener) {
        if (!ApkInstaller.isAppInstalled(activity, "com.tencent.mm")) {
            UIUtils.showToast("请先安装微信");
            return;
        } else {
            UIUtils.showToast("正在启动微信");
        }
        if (directShareEnabled) {
            final String text = shareText + "\n" + shareUrl;
            Intent infoIntent = new Intent(Intent.ACTION_SEND);
            infoIntent.setComponent(new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareImgUI"));
            infoIntent.setType("image/*");
            infoIntent.putExtra(Intent.EXTRA_TEXT, text);
            // If the named WeChat screen cannot be found, the user gets an alert instead of an
            // exception.
            try {
                activity.startActivity(infoIntent);
            } catch (ActivityNotFoundException e) {
                UIUtils.alert(activity, "未安装微信");
            }
        } else {
            Platform.ShareParams oks = new Platform.ShareParams();

            if (!TextUtils.isEmpty(shareTitle)) {
                oks.setTitle(shareTitle);
            }
            if (!TextUtils.isEmpty(shareText)) {
                oks.setText(shareText);
            }
            if (!TextUtils.isEmpty(imageUrl)) {
                oks.setImageUrl(imageUrl);
            }
            oks.setShareType(Platform.SHARE_WEBPAGE);
            oks.setUrl(shareUrl);
            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
            wechat.setPlatformActionListener(shareListener);
            wechat.share(oks);
        }
    }

    /**
     * The fields are mapped this way: shareText becomes the title URL and shareUrl becomes the
     * body text. showShareDialog passes getShareText() and a slogan in those two slots.
     */
    public static void shareToQQ(String shareTitle, String shareText,
                                 String shareUrl, String imageUrl, PlatformActionListener shareListener) {
        UIUtils.showToast("正在启动QQ");
        Platform.ShareParams oks = new Platform.ShareParams();

        if (!TextUtils.isEmpty(shareTitle)) {
            oks.setTitle(shareTitle);
        }
        if (!TextUtils.isEmpty(shareText)) {
            oks.setTitleUrl(shareText);
        }
        if (!TextUtils.isEmpty(shareUrl)) {
            oks.setText(shareUrl);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            oks.setImageUrl(imageUrl);
        }
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(shareListener);
        qq.share(oks);
    }

    /**
     * Uses the same field mapping as shareToQQ: shareText becomes the title URL and shareUrl
     * becomes the body text.
     */
    public static void shareToQZone(String shareTitle, String shareText,
                                    String shareUrl, String imageUrl, PlatformActionListener shareListener) {
        UIUtils.showToast("正在启动QQ空间");
        Platform.ShareParams oks = new Platform.ShareParams();

        if (!TextUtils.isEmpty(shareTitle)) {
            oks.setTitle(shareTitle);
        }
        if (!TextUtils.isEmpty(shareText)) {
            oks.setTitleUrl(shareText);
        }
        if (!TextUtils.isEmpty(shareUrl)) {
            oks.setText(shareUrl);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            oks.setImageUrl(imageUrl);
        }
        String site = null;
        if (!TextUtils.isEmpty(site)) {
            oks.setSite(site);
        }
        String siteUrl = null;
        if (!TextUtils.isEmpty(siteUrl)) {
            oks.setSiteUrl(siteUrl);
        }
        Platform space = ShareSDK.getPlatform(QZone.NAME);
        space.setPlatformActionListener(shareListener);
        space.share(oks);
    }

    /**
     * Inflates the share menu into a dialog and connects each entry to a share route. Every click,
     * including an ID with no matching case, closes the dialog after its route has started.
     */
    public static void showShareDialog(final Activity activity) {
        // The static listener is copied into a final local so the anonymous handler can use it.
        // The QQ and QZone cases read the static field directly, which holds the same object.
        final PlatformActionListener shareListener = ShareUtils.shareListener;
        final Dialog dialog = new Dialog(activity,
                2131361819);
        LinearLayout menu = (LinearLayout) LayoutInflater.from(activity)
                .inflate(2130903091, null);
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each case builds its own content. Moments uses a slogan as the title and the
                // share text as the link, while the WeChat chat uses the app name as the title and
                // the slogan as the text.
                switch (v.getId()) {
                    case R.id.dialog_share_wechatmoments_layout:
                        ShareUtils.shareToWeChatMoments(
                                activity, getRandomShareText(),
                                null, getShareText(),
                                getRandomImageUrl(), shareListener);
                        break;
                    case R.id.dialog_share_wechat_layout:
                        ShareUtils.shareToWeChatSession(
                                activity,
                                MyApplication.getContext().getResources().getString(com.xd.sdk.R.string.app_name),
                                getRandomShareText(), getShareText(),
                                getRandomImageUrl(),
                                shareListener);
                        break;
                    case R.id.dialog_share_qq_layout:
                        shareToQQ(MyApplication.getContext().getResources().getString(com.xd.sdk.R.string.app_name),
                                getShareText(), getRandomShareText(),
                                getRandomImageUrl(), ShareUtils.shareListener);
                        break;
                    case R.id.dialog_share_qzone_layout:
                        shareToQZone(MyApplication.getContext().getResources().getString(com.xd.sdk.R.string.app_name),
                                getShareText(), getRandomShareText(),
                                getRandomImageUrl(), ShareUtils.shareListener);
                        break;
                    case R.id.dialog_share_sinaweibo_layout:
                        ShareUtils.shareText(getRandomShareText() + "\n" + getShareText(), shareListener);
                        break;
                    case R.id.dialog_share_copy_layout:
                        ShareUtils.copyToClipboard(activity, ShareUtils.getShareText());
                        break;
                    // This opens the configured share URL. If that URL is empty, openShareUrl
                    // falls back to getShareUrl().
                    case R.id.dialog_share_openurl_layout:
                        ShareUtils
                                .openShareUrl(activity, MyApplication.config.shareUrl);
                        break;
                }
                dialog.dismiss();
            }
        };

        menu.findViewById(R.id.dialog_share_wechatmoments_layout)
                .setOnClickListener(onClickListener);
        menu.findViewById(R.id.dialog_share_wechat_layout)
                .setOnClickListener(onClickListener);
        menu.findViewById(R.id.dialog_share_qq_layout).setOnClickListener(
                onClickListener);
        menu.findViewById(R.id.dialog_share_qzone_layout).setOnClickListener(
                onClickListener);
        // The SMS entry is hidden and never gets a listener. The Weibo entry gets a listener but
        // is then hidden too, so neither of them can be tapped.
        menu.findViewById(R.id.dialog_share_sms_layout).setVisibility(
                View.GONE);
        menu.findViewById(R.id.dialog_share_sinaweibo_layout)
                .setOnClickListener(onClickListener);
        menu.findViewById(R.id.dialog_share_sinaweibo_layout).setVisibility(
                View.GONE);

        menu.findViewById(R.id.dialog_share_copy_layout).setOnClickListener(
                onClickListener);
        menu.findViewById(R.id.dialog_share_openurl_layout)
                .setOnClickListener(onClickListener);

        dialog.setContentView(menu);
        // Touching outside the dialog cancels it without starting any share.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * When config and a userId exist, the user's id is added as a src query; otherwise the query
     * is empty. For example, userId 42 gives ApiClient.getShareUrl("src=42").
     */
    private static String getShareUrl() {
        if (MyApplication.config != null && !TextUtils.isEmpty(MyApplication.config.userId)) {
            return ApiClient.getShareUrl("src=" + MyApplication.config.userId);
        } else {
            return ApiClient.getShareUrl("");
        }
    }

    /**
     * The call does not wait for a result; the response only ends up in cachedShareText. Until it
     * arrives, getShareText keeps returning the URL, and a failure or an empty body keeps the
     * previous value.
     */
    public static void fetchShareText() {
        ApiClient.get(getShareUrl(), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (!TextUtils.isEmpty(content)) {
                    cachedShareText = content;
                }
            }

        });
    }

    /**
     * Returns the cached server text when there is one, and otherwise the share URL, so callers
     * never wait on the network.
     */
    public static String getShareText() {
        if (!TextUtils.isEmpty(cachedShareText)) {
            return cachedShareText;
        }
        return getShareUrl();
    }

    /**
     * Uses the older android.text.ClipboardManager, which stores plain text. The toast then
     * confirms the copy.
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
        Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
    }

    /**
     * Does the same as copyToClipboard, using getShareText() as the text.
     */
    public static void copyShareText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(ShareUtils.getShareText());
        Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
    }

    /** A user's own share page, or the app's share link when there is none (no user signed in). */
    public static void openShareUrl(Context context,
                                    String url) {
        // TextUtils.isEmpty treats null and "" the same way, so either one falls back to
        // getShareUrl(), which includes the user id when one is configured.
        ApkInstaller.openUrl(context, TextUtils.isEmpty(url) ? getShareUrl() : url);
    }

    /**
     * Opens an SMS composer with no recipient and the body already filled in. The invite event is
     * reported only for a logged-in user, and only after the start call returns without throwing.
     */
    public static void shareBySms(Context context) {
        String text = getRandomShareText() + "\n" + getShareText();
        try {

            Uri uri = Uri.parse("smsto:");
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra("sms_body", text);
            ApkInstaller.startActivity(context, intent);
            if (AccountUtils.isLoggedIn()) {
                StatsReporter.reportEvent(context, "o_inviteFriend");
            }
        } catch (android.content.ActivityNotFoundException ex) {
            UIUtils.alert(context, "未发现可用的短信应用");
        } catch (Exception e) {
            UIUtils.alert(context, "短信分享出错:" + e.getMessage());
        }
    }

    public static void shareImagesToTimeline(Context context, String text,
                                             ArrayList<Uri> imageUris) {
        try {
            final Intent infoIntent = new Intent(Intent.ACTION_SEND);
            infoIntent.setComponent(new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareToTimeLineUI"));//分享到朋友圈
            infoIntent.setType("text/plain");
            infoIntent.putExtra(Intent.EXTRA_TEXT, text);
            infoIntent.putExtra("Kdescription", text);// 分享的文字，比如网页分享
            if (imageUris != null && imageUris.size() > 0) {
                infoIntent.setType("image/*");
                infoIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                infoIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            }

            // The catch handles only a missing WeChat screen; any other exception passes up to the
            // caller.
            context.startActivity(infoIntent);

        } catch (ActivityNotFoundException e) {
            UIUtils.alert(context, "未安装微信");
        }
    }

    /**
     * Body matches shareToSinaWeibo: random slogan, newline, share text.
     */
    public static void shareViaSystemChooser(Context context) {
        // The body has the same shape as the Weibo share: a slogan, a newline, then the share
        // text, under a fixed subject.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                ShareUtils.getRandomShareText() + "\n"
                        + ShareUtils.getShareText()
        );

        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity, such as the application
        // context, start the chooser.
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(sendIntent, "分享"));
    }
}
