/*
 * Receives Baidu push service callbacks. onBind reports the binding ids to the server through
 * ApiClient.bindPush, unless AppPrefs says that was already done. onMessage parses the message
 * body as JSON and acts only when "at" is 28. In that case it opens PrizeActivity directly if this
 * app's activity is on top of the running task, and otherwise posts a notification that opens
 * SplashActivity. The tag, unbind and notification callbacks only log, and the notification
 * callbacks also read an optional "mykey" value.
 */
package cn.eltelio.zqb;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.eltelio.dbm.PrizeActivity;
import cn.eltelio.zqb.tools.AppPrefs;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.xd.sdk.utils.L;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiClient;

public class BaiDuPushMessageReceiver extends PushMessageReceiver {
    /**
     * Log tag for the debug lines written by this receiver.
     */
    public static final String TAG = BaiDuPushMessageReceiver.class.getSimpleName();

    private static void logUpdateContent() {
        L.d(TAG, "updateContent");
    }

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        L.w("onBind errorCode=" + errorCode + " appid=" + appid + " userId=" + userId + " channelId=" + channelId + " requestId=" + requestId);
        // The bind upload is skipped once AppPrefs reports the push binding as recorded. The
        // callback receives the context.
        if (!AppPrefs.isPushBound()) {
            ApiClient.bindPush(errorCode, appid, userId, channelId, requestId, new BindCallback(this, context));
        }
    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode + " sucessTags=" + successTags + " failTags=" + failTags + " requestId=" + requestId;
        L.d(TAG, responseString);
        BaiDuPushMessageReceiver.logUpdateContent();
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags=" + tags;
        L.d(TAG, responseString);
        BaiDuPushMessageReceiver.logUpdateContent();
    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        L.w("透传消息 message=\"" + message + "\" customContentString=" + customContentString);
        try {
            JSONObject jsonObject = new JSONObject(message);
            // getInt throws JSONException when "at" is missing or not a number. The catch at the
            // end then drops the whole message after printing the stack trace.
            int at = jsonObject.getInt("at");
            if (at == 28) {
                // The fields "np", "pn" and "id" are required too. A missing one aborts the
                // message the same way.
                int notifyPeriod = jsonObject.getInt("np");
                String prizeName = jsonObject.getString("pn");
                long id = jsonObject.getLong("id");
                // Asks only for the single top task, since the check below looks only at its top
                // activity.
                List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
                // app in the foreground: open the prize page directly, otherwise post a notification
                if (tasks != null && tasks.size() != 0 ? tasks.get(0).topActivity.getPackageName().equals(context.getPackageName()) : false) {
                    Intent prizeIntent = new Intent(context, PrizeActivity.class);
                    // A new task is required when starting an activity from a receiver's context.
                    prizeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The prize id, period and name are passed on under the same keys they had in
                    // the JSON.
                    prizeIntent.putExtra("id", id);
                    prizeIntent.putExtra("np", notifyPeriod);
                    prizeIntent.putExtra("pn", prizeName);
                    context.startActivity(prizeIntent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("at", at);
                    // The ticker text also serves as the notification's content text, with the
                    // period and prize name built into it.
                    String ticker = "\u4e2d\u5956\u5566\uff01\u606d\u559c\u60a8\u4e2d\u4e86[\u7b2c" + notifyPeriod + "\u671f]" + prizeName;
                    if (!TextUtils.isEmpty(ticker)) {
                        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // With a fixed id, the cancel-then-notify pair replaces any earlier prize
                        // notification, so at most one is shown.
                        int id0 = 284280;
                        notificationManager.cancel(id0);
                        Intent splashIntent = new Intent(context, SplashActivity.class);
                        // fillIn copies the extras, so the "at" value reaches SplashActivity.
                        splashIntent.fillIn(intent, Intent.FILL_IN_DATA);
                        splashIntent.setData(Uri.parse(""));
                        // CLEAR_TOP removes activities above an existing SplashActivity in its
                        // task, so that one is brought forward.
                        splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // With request code 0 fixed, each notification's pending intent replaces the previous one.
                        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, splashIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(2130837737).setTicker(ticker).setWhen(System.currentTimeMillis()).setContentTitle(context.getText(2131230726)).setContentText(ticker).setContentIntent(contentIntent);
                        // getNotification builds the notification from the builder's settings.
                        Notification notification2 = builder.getNotification();
                        notification2.icon = 2130837737;
                        notificationManager.notify(id0, notification2);
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationArrived(Context context, String title, String description, String customContentString) {
        L.d("onNotificationArrived  title=\"" + title + "\" description=\"" + description + "\" customContent=" + customContentString);
        if (!TextUtils.isEmpty(customContentString)) {
            try {
                JSONObject customJson = new JSONObject(customContentString);
                // isNull is true for both a missing key and a JSON null, so getString runs only
                // when a value is present.
                if (!customJson.isNull("mykey")) {
                    customJson.getString("mykey");
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Only writes a fixed debug line.
        BaiDuPushMessageReceiver.logUpdateContent();
    }

    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {
        String notifyString = "\u901a\u77e5\u70b9\u51fb title=\"" + title + "\" description=\"" + description + "\" customContent=" + customContentString;
        L.d(TAG, notifyString);
        if (!TextUtils.isEmpty(customContentString)) {
            try {
                JSONObject customJson = new JSONObject(customContentString);
                // Same optional "mykey" read as in onNotificationArrived. A parse failure is
                // printed and skipped.
                if (!customJson.isNull("mykey")) {
                    customJson.getString("mykey");
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        BaiDuPushMessageReceiver.logUpdateContent();
    }

    @Override
    public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode + " sucessTags=" + sucessTags + " failTags=" + failTags + " requestId=" + requestId;
        L.d(TAG, responseString);
        BaiDuPushMessageReceiver.logUpdateContent();
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
        L.d(TAG, responseString);
        BaiDuPushMessageReceiver.logUpdateContent();
    }
}
