/*
 * Runs the launch screen: while loading dots cycle and an ad is shown, it loads the saved local
 * configuration, fills in missing device identifiers, and asks a list of hosts for the server
 * configuration on a background thread. The first host that answers, with either a configuration
 * or a server error, becomes the API host, and its answer decides between a login choice screen, a
 * login view, a forced update dialog or going straight on. Ad callbacks, the skip button, the
 * splash-done callback and applied configuration each call tryEnterMain, which opens MainActivity
 * only from its third call and only while not paused. The error dialogs built through showDialog
 * finish the activity when any button is pressed or the dialog is cancelled.
 */
package cn.eltelio.zqb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.xd.sdk.R;
import com.xd.sdk.download.AppDownloadManager;
import com.xd.sdk.network.AsyncHttp.AsyncHttpResponseHandler;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.DeviceUtils;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.ScreenScal;
import com.xd.sdk.utils.UIUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.network.ObjectCallback;
import cn.eltelio.zqb.tools.AccountUtils;
import cn.eltelio.zqb.tools.FormatUtils;
import cn.eltelio.zqb.tools.LocalConfig;
import cn.eltelio.app.view.LoginView;

import kf156.application.MyApplication;
import kf156.application.MySplashActivity;

import org.json.JSONException;

import unnamed.ApkDownloader;
import unnamed.ConfirmDialog;
import unnamed.JsonParser;
import unnamed.LockTaskItem;
import unnamed.ServerMessage;
import unnamed.StatsReporter;
import unnamed.TaskSetting;

/**
 * Also serves as the DataProvider for the login choice screen, handing out that screen's item
 * through provideItem.
 */
public class SplashActivity extends MySplashActivity implements
        DataProvider {

    public static String[] testHosts = new String[]{
            "http://test.api.sample-host.example/"
    };
    /**
     * Default host list, used when nothing is stored and always in debug builds; onSplashInit
     * replaces it with the stored list otherwise, and each entry gets one configuration request.
     */
    private String[] hosts = new String[]{"", "http://api2.other-host.example/"};
    private String[] fallbackHosts = new String[]{"http://main.api.sample-host.example/"};

    /**
     * Set in onSplashInit; when false, initialisation stops early and onSplashDone shows the "turn
     * on the network" dialog.
     */
    private boolean networkAvailable;

    LinearLayout dotContainer;
    /**
     * Index of the dot currently drawn white; -1 means none yet, so the first tick greys nothing.
     */
    int dotIndex = -1;
    private Timer splashTimer;

    /**
     * Marks that AccountUtils.localConfig differs from what is stored, so enterWithConfig saves
     * it; set by load failures, newly found device ids, a changed server host list or a login.
     */
    boolean configChanged = false;

    private boolean adVisible = true;
    LoginChoiceView loginChoiceView;

    /**
     * Set by the first ConfigHandler that gets a success or server-error answer; later answers are
     * ignored and the host loop stops issuing requests once it sees it.
     */
    private boolean hostSucceeded;
    /**
     * Counts failed host requests; when it reaches hosts.length, every host has failed and the
     * network dialog is shown.
     */
    private int hostIndex;
    /**
     * Lets only the first probe host that answers become the secondary host.
     */
    private boolean hostResponded = false;
    /**
     * When true, no loading, network or config work happens, and onSplashDone shows a dialog in
     * place of entering the app.
     */
    private boolean isEmulator;

    /**
     * Receives results from the login screens opened by showLoginView and from the login choice
     * view.
     */
    LoginView.LoginResultListener loginListener = new LoginView.LoginResultListener() {
        @Override
        public final void onResult(int type, FormatUtils config) {
            // A login that returns no configuration ends in the error dialog, which finishes the
            // activity.
            if (config == null) {
                showErrorMessage("");
            } else {
                // Marking the config changed makes enterWithConfig persist the local config with
                // the new user key.
                SplashActivity.this.configChanged = true;
                MyApplication.config = config;
                AccountUtils.localConfig.userKey = config.userKey;
                enterWithConfig(config);
            }
        }

        @Override
        public final void onResult(int type, String message) {
            // Only non-empty messages are shown; the type picks between two prefixes.
            if (!TextUtils.isEmpty(message)) {
                UIUtils.showToast(String.valueOf(type == 0 ? "" : "") + "" + message);
            }
        }
    };

    public SplashActivity() {
        super(0L);
        initSplash();
    }

    /**
     * Called before the network decision is made; every branch that returns early leaves the later
     * work undone, so the order of these checks matters.
     */
    @Override
    protected final void onSplashInit() {
        Intent intent = new Intent("");
        sendBroadcast(intent);

        // On an emulator the method stops here, so no timer, config or host requests exist and
        // onSplashDone takes its emulator branch.
        this.isEmulator = DeviceUtils.isEmulator();
        if (this.isEmulator)
            return;

        this.dotContainer = (LinearLayout) findViewById(R.id.dot_container);
        // Timer ticks run off the UI thread, so each tick posts its view changes through
        // runOnUiThread; finish and onDestroy cancel it.
        this.splashTimer = new Timer();
        // moves the highlighted loading dot every 500 ms
        this.splashTimer.schedule(new TimerTask() {
            public final void run() {
                SplashActivity.this.runOnUiThread(new Runnable() {
                    public final void run() {
                        if (SplashActivity.this.dotContainer != null) {
                            if (SplashActivity.this.dotIndex >= 0) {
                                ((ImageView) SplashActivity.this.dotContainer
                                        .getChildAt(SplashActivity.this.dotIndex))
                                        .setImageResource(R.drawable.dot_grey);
                            }
                            // Wraps around after the last dot; with three dots the white dot moves
                            // -1 → 0 → 1 → 2 → 0.
                            if (++SplashActivity.this.dotIndex == SplashActivity.this.dotContainer
                                    .getChildCount())
                                SplashActivity.this.dotIndex = 0;
                            ((ImageView) SplashActivity.this.dotContainer.getChildAt(SplashActivity.this.dotIndex))
                                    .setImageResource(R.drawable.dot_white);
                        }
                    }
                });
            }
        }, 0, 500);

        // Without a network the config and host requests are skipped entirely.
        this.networkAvailable = DeviceUtils.isNetworkAvailable();
        if (!this.networkAvailable)
            return;

        // A load that throws leaves localConfig as it was and marks the config to be rewritten.
        try {
            AccountUtils.localConfig = LocalConfig.load(this);
        } catch (Exception e) {
            e.printStackTrace();
            this.configChanged = true;
        }
        // A missing config is created with the default hosts and saved later; an existing one
        // supplies its stored hosts, except in debug builds, where the defaults stay in use.
        if (AccountUtils.localConfig == null) {
            (AccountUtils.localConfig = new LocalConfig()).hosts = this.hosts;
            this.configChanged = true;
        } else if (!AccountUtils.isDebug() && AccountUtils.localConfig.hosts != null) {
            this.hosts = AccountUtils.localConfig.hosts;
        }
        // Each identifier is filled only when the stored one is empty and the device returns a
        // non-empty value, and each fill marks the config for saving.
        if (TextUtils.isEmpty(AccountUtils.localConfig.imei)) {
            String imei = DeviceUtils.getDeviceInfo().imei;
            if (!TextUtils.isEmpty(imei)) {
                AccountUtils.localConfig.imei = imei;
                this.configChanged = true;
            }
        }
        if (TextUtils.isEmpty(AccountUtils.localConfig.imsi)) {
            String imsi = DeviceUtils.getDeviceInfo().imsi;
            if (!TextUtils.isEmpty(imsi)) {
                AccountUtils.localConfig.imsi = imsi;
                this.configChanged = true;
            }
        }
        if (TextUtils.isEmpty(AccountUtils.localConfig.mac)) {
            String mac = DeviceUtils.getDeviceInfo().mac;
            if (!TextUtils.isEmpty(mac)) {
                AccountUtils.localConfig.mac = mac;
                this.configChanged = true;
            }
        }

        AccountUtils.initDevice();
        // Account data loads on its own thread, in parallel with the host requests below.
        new Thread() {
            public final void run() {
                AccountUtils.loadInBackground(SplashActivity.this);
            }
        }.start();

        // Requests are fired asynchronously, so a later host can be asked while an earlier one is
        // still pending; whichever answers first sets hostSucceeded.
        new Thread() {
            public final void run() {
                L.w("hostSuccess=" + SplashActivity.this.hostSucceeded);
                boolean isFirst = true;
                // asks each host in turn, 3 s apart, until one has answered
                for (String host : SplashActivity.this.hosts) {
                    if (!isFirst)
                        try {
                            Thread.sleep(3000L);
                        }
                        catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    // Checked after the sleep, so once a host has answered, no further hosts are
                    // asked.
                    if (SplashActivity.this.hostSucceeded)
                        return;
                    // Each request gets its own handler holding the host, so the answering host
                    // can be installed as the API host.
                    ApiClient.get(host,
                            new ConfigHandler(SplashActivity.this, host));
                    isFirst = false;
                }
            }
        }.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The skip view may be missing from the layout, so every use checks it for null.
        skipView = (TextView) findViewById(R.id.skip_view);
        if (skipView != null) {
            skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing the listener on the first tap keeps repeated taps from adding extra
                    // calls to tryEnterMain.
                    v.setOnClickListener(null);
                    tryEnterMain();
                }
            });
        }
        String adPlaceId = "";

        RelativeLayout adsParent = (RelativeLayout) this.findViewById(R.id.adsRl);
        if (adVisible) {
            adsParent.setVisibility(View.VISIBLE);
        } else {
            adsParent.setVisibility(View.INVISIBLE);
        }
        // Dismissal and failure both count as one of the calls tryEnterMain needs, so a failed ad
        // does not hold up startup.
        SplashAdListener listener = new SplashAdListener() {

            @Override
            public void onAdDismissed() {
                Log.i("RSplashActivity", "onAdDismissed");
                tryEnterMain();//跳转至您的应用主界面
            }

            @Override
            public void onAdFailed(String reason) {
                Log.i("RSplashActivity", "onAdFailed");
                tryEnterMain();//跳转至您的应用主界面
            }

            @Override
            public void onAdPresent() {
                // Enables the skip button; it becomes visible now if tryEnterMain has already been
                // called, or else on its next call.
                skipEnabled = true;
                if (readyCount > 0) skipView.setVisibility(View.VISIBLE);
                Log.i("RSplashActivity", "onAdPresent");
            }

            @Override
            public void onAdClick() {
                Log.i("RSplashActivity", "");
            }

        };

        new SplashAd(this, adsParent, listener, adPlaceId, true);
    }

    boolean skipEnabled = false;
    TextView skipView;

    /**
     * Three cases: emulator shows a dialog and stops; no network shows the network dialog and
     * still counts a call to tryEnterMain; otherwise it just counts a call to tryEnterMain.
     */
    @Override
    protected final void onSplashDone() {
        if (!this.isEmulator) {
            if (!this.networkAvailable)
                TryToSetting("", "请先打开手机的WIFI/3G/2G网络，再重新启动挣钱吧", "", "");
            tryEnterMain();
            return;
        }
        else {
            TryToSetting("", "请用手机登录挣钱吧", null, "");
            return;
        }

    }

    /**
     * Stops the dot timer before leaving, so no tick touches views of a finishing activity; the
     * field is cleared so onDestroy does not cancel it twice.
     */
    @Override
    public void finish() {
        if (this.splashTimer != null) {
            this.splashTimer.cancel();
            this.splashTimer = null;
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (this.splashTimer != null)
            this.splashTimer.cancel();
        super.onDestroy();
    }

    /**
     * Handles the configuration answer of one host; one instance exists per requested host.
     */
    private final class ConfigHandler extends ObjectCallback {
        private String host;

        public ConfigHandler(Context context, String host) {
            super(context);
            this.host = host;
        }

        @Override
        public final void onFailure(HttpFailureException e) {
            synchronized (this.host) {
                L.e(this.host + " : " + e.getStatusCode() + " " +
                        e);
                L.e("hostIndex=" + SplashActivity.this.hostIndex + " hosts.len=" + SplashActivity.this.hosts.length);
                // The counter grows with every failure across all handlers; with two hosts, the
                // second failure makes it 2 and shows the dialog with the status code, plus an
                // error report when reporting is enabled.
                if (++SplashActivity.this.hostIndex >= SplashActivity.this.hosts.length) {
                    SplashActivity.this.TryToSetting("", "" + e.getStatusCode(), "", "");
                    if (AccountUtils.isReportEnabled()) {
                        reportError("" + e.getStatusCode() + " : " + e.getMessage());
                    }
                }
            }
        }

        /**
         * A server error still proves the host is reachable, so it claims hostSucceeded and
         * becomes the API host.
         */
        @Override
        public final void onServerError(ServerMessage message) {
            try {
                L.w("onFailure :　" + message);
            } catch (Exception e) {
                e.printStackTrace();
            }
            L.w("hostSuccess=" + SplashActivity.this.hostSucceeded);
            if (!SplashActivity.this.hostSucceeded) {
                SplashActivity.this.hostSucceeded = true;
                ApiClient.setHost(this.host);
                // Code -1 opens the login view in its register mode without a configuration, so
                // that view has no extra enter button.
                if (message.code == -1) {
                    SplashActivity.this.showLoginView(null, true);
                    return;
                }
                SplashActivity.this.showErrorMessage(TextUtils.isEmpty(message.message) ? "" : message.message);
                reportError("" + message.toString());
            }
        }

        /**
         * Applies the server configuration only for the first host to answer; later answers do
         * nothing.
         */
        @Override
        public final void onSuccess(Object result) {
            final FormatUtils config = (FormatUtils) result;
            L.w("success" + config);
            if (!SplashActivity.this.hostSucceeded) {
                SplashActivity.this.hostSucceeded = true;
                ApiClient.setHost(this.host);
                if (config == null) {
                    SplashActivity.this.showErrorMessage("");
                    return;
                }
                MyApplication.config = config;
                // Applied only when no option has been stored yet: mode 2 sets it false and every
                // other mode, including 1, sets it true.
                if (!AccountUtils.isOptionSet())
                    switch (config.optionMode) {
                        case 1:
                            AccountUtils.setOption(true);
                            break;
                        case 2:
                            AccountUtils.setOption(false);
                            break;
                        default:
                            AccountUtils.setOption(true);
                            break;
                    }
                // Each non-empty probe host gets a request; the first to answer becomes the
                // secondary host.
                String[] probeHosts = config.probeHosts;
                if ((probeHosts != null) && (probeHosts.length > 0)) {
                    for (String probeHost : probeHosts) {
                        if (!TextUtils.isEmpty(probeHost)) {
                            ApiClient.get(probeHost, new HostProbeHandler(probeHost));
                        }
                    }
                }
                // the host list is saved again when the server sends a different one
                if ((config.hosts != null) && (config.hosts.length > 0)) {
                    // Equal length is not enough: each server host must appear in the current
                    // list. Current {a, b} and server {b, a} is no change, but server {a, c} sets
                    // configChanged, and so does any length difference.
                    if (config.hosts.length == SplashActivity.this.hosts.length) {
                        for (String str : config.hosts) {
                            boolean hostExist = false;
                            for (String known : SplashActivity.this.hosts) {
                                if (!str.equals(known))
                                    continue;
                                hostExist = true;
                                break;
                            }
                            if (hostExist)
                                continue;
                            SplashActivity.this.configChanged = true;
                            break;
                        }
                    }
                    else {
                        SplashActivity.this.configChanged = true;
                    }
                }
                // The guide flag wins over login; without it, a user who is not logged in but must
                // log in gets the login view, and everyone else continues with the config.
                if (config.showGuide) {
                    SplashActivity.this.showLoginChoice(config);
                }
                else if (!AccountUtils.isLoggedIn() && AccountUtils.needLogin()) {
                    SplashActivity.this.showLoginView(config, true);
                }
                else {
                    SplashActivity.this.enterWithConfig(config);
                }
            }
        }

        class EmptyHolder {
        }

        // builds the error report text; it is not sent anywhere
        private void reportError(String text) {
            if (!TextUtils.isEmpty(ApiClient.lastResponse)) {
                try {
                    JsonParser parser = new JsonParser();
                    parser.fromJson(ApiClient.lastResponse, EmptyHolder.class);
                    text = "" + text;
                }
                catch (Exception e) {
                    text = "" + text;
                    e.printStackTrace();
                }
                String tail = "";

                try {
                    tail = "" + AccountUtils.buildInfo() + "\n";
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                String report = tail + ApiClient.lastResponse;
            }
        }
    }

    /**
     * Probes a host and makes the first one that answers the secondary API host.
     */
    private final class HostProbeHandler extends AsyncHttpResponseHandler {
        private String host;

        public HostProbeHandler(String text) {
            this.host = text;
        }

        @Override
        public final void onSuccess(String response) {
            L.w("host=" + this.host + " " + response);
            if (!SplashActivity.this.hostResponded) {
                SplashActivity.this.hostResponded = true;
                ApiClient.setSecondaryHost(this.host);
            }
        }
    }

    /**
     * Builds the choice view once and reuses it, but rebinds all listeners each time so they use
     * the latest config; its enter, login and register buttons lead on, with login opening the
     * login view in its non-register mode.
     */
    private void showLoginChoice(final FormatUtils config) {
        runOnUiThread(new Runnable() {
            public final void run() {
                if (loginChoiceView == null) {
                    boolean selected = AccountUtils.isNewUser();
                    SplashActivity.this.loginChoiceView = new LoginChoiceView(
                            SplashActivity.this, selected);
                }
                loginChoiceView.setEnterListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        enterWithConfig(config);
                    }
                });
                loginChoiceView.setLoginListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        showLoginView(config, false);
                    }
                });
                loginChoiceView.setRegisterListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        showLoginView(config, true);
                    }
                });
                loginChoiceView.setLoginResultListener(loginListener);
                SplashActivity.this.setContentView(loginChoiceView);
                loginChoiceView.onShown();
            }
        });
    }

    /**
     * The message dialog has only a positive button; pressing it or cancelling the dialog finishes
     * the activity.
     */
    private void showErrorMessage(final String message) {
        runOnUiThread(new Runnable() {
            public final void run() {
                SplashActivity.this.showDialog(
                        SplashActivity.this,
                        "",
                        message,
                        "",
                        null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                SplashActivity.this.finish();
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(
                                    DialogInterface dialog) {
                                SplashActivity.this.finish();
                            }
                        });
            }
        });
    }

    /**
     * Must run after MyApplication.config is set, since the apply calls follow it; it persists
     * local config changes, then either counts a call to tryEnterMain or shows the update dialog.
     */
    private void enterWithConfig(FormatUtils config) {
        // A non-empty apiHost from the server overrides the host that answered.
        if (!TextUtils.isEmpty(config.apiHost))
            ApiClient.setHost(config.apiHost);
        AccountUtils.applyConfig();
        AccountUtils.applyUserState();
        // The server host list is copied into the local config only when something marked it
        // changed, and only if the list is non-empty.
        if (this.configChanged) {
            if ((config.hosts != null)
                    && (config.hosts.length > 0))
                AccountUtils.localConfig.hosts = config.hosts;
            AccountUtils.localConfig.save();
        }
        final TaskSetting update = config.update;
        // The dialog appears only when all four hold: an update exists, its versionCode is above
        // the installed one, it has a URL, and force is true. Installed 10, update 12, URL set,
        // force true shows the dialog; with force false it goes straight on.
        if ((update == null)
                || (update.versionCode <= DeviceUtils.getAppVersionCode())
                || (TextUtils.isEmpty(update.url))
                || (!update.force)) {
            tryEnterMain();
            return;
        }
        runOnUiThread(new Runnable() {
            public final void run() {
                final boolean force = update.force;
                final String url = update.url;
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(
                            DialogInterface dialog, int which) {
                        // Confirming starts the download, named from the app name and version
                        // name; any other button finishes the activity.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            if (AccountUtils.isReportEnabled())
                                StatsReporter.onEvent(
                                        SplashActivity.this,
                                        "o_update");
                            startDownload(getString(R.string.app_name)
                                    + "_"
                                    + update.versionName, url, force);
                            return;
                        }
                        finish();
                    }
                };
                String downloadDir = MyApplication.hasSdCard ? Environment
                        .getExternalStorageDirectory()
                        + ""
                        : MyApplication
                                .getContext()
                                .getCacheDir()
                                .getAbsolutePath() + "/";
                String downloadFileName = getString(R.string.app_name)
                        + "_" + update.versionName;
                String localFile = downloadDir
                        + downloadFileName + ".apk";
                boolean isExist = new File(
                        localFile).exists();
                // Without a server message a built-in text including the version name is used;
                // either text is rendered as HTML.
                String s = TextUtils
                        .isEmpty(update.message) ? "当前有新版本"
                        + (TextUtils.isEmpty(update.versionName) ? ""
                                : ("" + update.versionName + " "))
                        + "发布，建议大家即时更新，新版本会增加更多的金币任务，也会提高软件的应用体验。"
                        : update.message;
                ConfirmDialog
                        .show(SplashActivity.this,
                                update.versionName
                                        + "",
                                Html.fromHtml(s),
                                listener,
                                new DialogInterface.OnCancelListener() {
                                    // Cancelling finishes the activity when the update is forced,
                                    // else counts as one call to tryEnterMain.
                                    @Override
                                    public final void onCancel(
                                            DialogInterface dialog) {
                                        if (AccountUtils
                                                .isReportEnabled())
                                            StatsReporter
                                                    .onEvent(SplashActivity.this,
                                                            "o_update_exit");
                                        if (force) {
                                            SplashActivity.this
                                                    .finish();
                                            return;
                                        }
                                        tryEnterMain();
                                    }
                                });
                if (AccountUtils.isReportEnabled())
                    StatsReporter.onEvent(
                            SplashActivity.this,
                            "p_update_dialog");
            }
        });
    }

    /**
     * For a forced update the activity waits for the download result; otherwise the download
     * starts and startup goes on at once through tryEnterMain.
     */
    private void startDownload(String fileName, String url, final boolean force) {
        updater = new ApkDownloader(
                SplashActivity.this,
                "",
                url,
                fileName,
                !force);
        ApkDownloader.DownloadListener listener = new ApkDownloader.DownloadListener() {
            // Disposes the downloader and clears the field so the cleanup happens only once per
            // download.
            private void release() {
                if (SplashActivity.this.updater != null) {
                    SplashActivity.this.updater
                            .dispose();
                    SplashActivity.this.updater = null;
                }
            }

            // Hands the downloaded file to the installer; a forced update then closes the
            // activity.
            @Override
            public final void onSuccess(
                    String path) {
                release();
                AppDownloadManager
                        .install(path);
                if (force)
                    SplashActivity.this
                            .finish();
            }

            // All three failure callbacks share one pattern: forced updates show a dialog whose
            // only button finishes the activity, others show a toast and finish.
            @Override
            public final void onError(
                    String msg) {
                release();
                if (force)
                    TryToSetting(
                            "",
                            msg,
                            null,
                            "");
                else
                    toastAndFinish(""
                            + msg);
            }

            @Override
            public final void onException(
                    String msg) {
                release();
                if (force)
                    TryToSetting(
                            "",
                            msg,
                            null,
                            "");
                else
                    toastAndFinish(""
                            + msg);
            }

            @Override
            public final void onHttpError(
                    int statusCode,
                    String s) {
                release();
                if (force)
                    TryToSetting(
                            "",
                            "responseCode="
                                    + statusCode
                                    + " "
                                    + s,
                            null,
                            "");
                else
                    toastAndFinish(""
                            + statusCode
                            + " "
                            + s);
            }

            // Finishing must happen on the UI thread, so the toast and finish are posted together.
            private void toastAndFinish(
                    final String text) {
                SplashActivity.this
                        .runOnUiThread(new Runnable() {
                            public final void run() {
                                UIUtils.showToast(text);
                                SplashActivity.this
                                        .finish();
                            }
                        });
            }

            // Here the field is only cleared, without dispose.
            @Override
            public final void onStopped() {
                updater = null;
                if (force)
                    SplashActivity.this
                            .finish();
            }
        };
        updater.setListener(listener);
        updater.start();
        if (force)
            return;
        tryEnterMain();
    }

    /**
     * Replaces the whole content view with a fresh login view; callers pass true for registering
     * and false for logging in, and a non-null config adds a button that skips login and continues
     * with it.
     */
    final void showLoginView(final FormatUtils config, final boolean flag) {
        runOnUiThread(new Runnable() {
            public final void run() {
                LoginView loginView = new LoginView(SplashActivity.this);
                if (config != null)
                    loginView.setExtraListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            enterWithConfig(config);
                        }
                    });
                loginView.showPasswordPanel(loginListener
                        , null, flag);
                SplashActivity.this.setContentView(loginView);
            }
        });

    }

    /**
     * Shows a dialog whose positive button opens wireless settings; every button and cancelling
     * also finish the activity, so the app must be started again afterwards.
     */
    final void TryToSetting(final String title, final String msg, final String postitbt, final String cancelBt) {
        runOnUiThread(new Runnable() {
            public final void run() {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // If settings cannot be opened, the activity is finished at once.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            try {
                                SplashActivity.this.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
                            }
                            catch (Exception e) {
                                SplashActivity.this.finish();
                            }
                        }
                        SplashActivity.this.finish();

                    }
                };
                DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        SplashActivity.this.finish();
                    }
                };
                showDialog(SplashActivity.this, title, msg, postitbt, cancelBt, listener, onCancel);
            }
        });
    }

    /**
     * Shared dialog builder: a null title or button label leaves that part out, an empty label
     * uses the default OK or cancel text, and both buttons share one click listener.
     */
    public final void showDialog(Context context, String title, String message, String postitbt, String cancelBt,
            DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        if (title != null) {
            alertBuilder.setTitle(title);
        }
        TextView messageView = new TextView(context);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        // The message is parsed as HTML, and the link movement method makes its links clickable.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(Html.fromHtml(message));
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Horizontal padding is 10 dp, converted to pixels; vertical padding is 5 raw pixels.
        int padding = ScreenScal.dip2px(10.0F);

        messageView.setTextSize(15.0F);
        messageView.setPadding(padding, 5, padding, 5);
        messageView.setLayoutParams(params);

        alertBuilder.setView(messageView);
        if (postitbt != null) {
            alertBuilder.setPositiveButton(TextUtils.isEmpty(postitbt) ? getText(R.string.sdk_ok) : postitbt, onClickListener);
        }
        if (cancelBt != null) {
            alertBuilder.setNegativeButton(TextUtils.isEmpty(cancelBt) ? getText(R.string.sdk_cancel) : cancelBt, onClickListener);
        }
        // Nothing is shown once the activity is finishing, which avoids showing a dialog on a
        // window that is going away.
        if (!isFinishing()) {
            alertBuilder.setOnCancelListener(onCancelListener).show();
        }
    }

    ApkDownloader updater;

    /**
     * Returns null until the login choice screen has been built.
     */
    @Override
    public final LockTaskItem provideItem() {
        if (this.loginChoiceView != null) {
            return this.loginChoiceView.getItem();
        }
        return null;
    }

    /**
     * Read by tryEnterMain, so MainActivity never starts while this activity is in the background.
     */
    public boolean paused = false;

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // A start blocked by a pause happens here; the extra call only raises readyCount, and
        // mainStarted still allows a single start.
        if (readyCount >= 3) {
            tryEnterMain();
        }

    }

    private boolean mainStarted = false;
    /**
     * Number of tryEnterMain calls so far; the activity counts as ready from 3 on.
     */
    int readyCount;

    // the main screen opens on the third call, once the activity is in the foreground
    final synchronized void tryEnterMain() {
        // Each call also reveals the skip button once an ad has appeared.
        if (this.skipEnabled && skipView != null) {
            skipView.setVisibility(View.VISIBLE);
            L.w("show skipAD");
        }
        // Calls come from the ad, the splash-done callback, config handling, the skip button and
        // onResume; for example, ad dismissed (1), splash done (2) and config applied (3) start
        // MainActivity.
        readyCount++;
        if (readyCount < 3)
            return;
        if (paused)
            return;
        // Together with synchronized, the flag makes sure only one MainActivity is started,
        // however many extra calls arrive.
        if (!mainStarted) {
            mainStarted = true;
        }
        else {
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        // Copies the data URI of the launching intent into the new one, so MainActivity gets what
        // this activity was opened with.
        intent.fillIn(getIntent(), Intent.FILL_IN_DATA);
        startActivity(intent);
        finish();
    }
}
