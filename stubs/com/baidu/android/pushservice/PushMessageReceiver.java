// Stand-in for the Baidu Push SDK's receiver base (com.baidu.android.pushservice.PushMessageReceiver): turns push broadcasts into its callbacks.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * The push service's broadcasts, one action per kind of event; each is handed to the matching
 * callback with the values its extras carry.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    /** A pass-through message: EXTRA_MESSAGE, EXTRA_CUSTOM_CONTENT. */
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    /** A notification was shown: EXTRA_TITLE, EXTRA_DESCRIPTION, EXTRA_CUSTOM_CONTENT. */
    public static final String ACTION_NOTIFICATION_ARRIVED = "com.baidu.android.pushservice.action.NOTIFICATION_ARRIVED";
    /** A notification was tapped: same extras as ACTION_NOTIFICATION_ARRIVED. */
    public static final String ACTION_NOTIFICATION_CLICKED = "com.baidu.android.pushservice.action.NOTIFICATION_CLICKED";
    /** The answer to a request: EXTRA_METHOD names it, EXTRA_ERROR_CODE (0 = done), EXTRA_REQUEST_ID and the method's own extras. */
    public static final String ACTION_METHOD_RESULT = "com.baidu.android.pushservice.action.METHOD_RESULT";

    public static final String METHOD_BIND = "bind";
    public static final String METHOD_UNBIND = "unbind";
    public static final String METHOD_SET_TAGS = "set_tags";
    public static final String METHOD_DEL_TAGS = "del_tags";
    public static final String METHOD_LIST_TAGS = "list_tags";

    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DESCRIPTION = "description";
    public static final String EXTRA_METHOD = "method";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_REQUEST_ID = "request_id";
    /** Bind: the app id, user id and channel id the service assigned. */
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    /** Set/delete tags: the tags done and the tags that failed (string array lists). */
    public static final String EXTRA_SUCCESS_TAGS = "success_tags";
    public static final String EXTRA_FAIL_TAGS = "fail_tags";
    /** List tags: the tags set (string array list). */
    public static final String EXTRA_TAGS = "tags";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent.getStringExtra(EXTRA_MESSAGE), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
        } else if (ACTION_NOTIFICATION_ARRIVED.equals(action)) {
            onNotificationArrived(context, intent.getStringExtra(EXTRA_TITLE),
                    intent.getStringExtra(EXTRA_DESCRIPTION), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
        } else if (ACTION_NOTIFICATION_CLICKED.equals(action)) {
            onNotificationClicked(context, intent.getStringExtra(EXTRA_TITLE),
                    intent.getStringExtra(EXTRA_DESCRIPTION), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
        } else if (ACTION_METHOD_RESULT.equals(action)) {
            String method = intent.getStringExtra(EXTRA_METHOD);
            int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
            String requestId = intent.getStringExtra(EXTRA_REQUEST_ID);
            if (METHOD_BIND.equals(method)) {
                onBind(context, errorCode, intent.getStringExtra(EXTRA_APP_ID), intent.getStringExtra(EXTRA_USER_ID),
                        intent.getStringExtra(EXTRA_CHANNEL_ID), requestId);
            } else if (METHOD_UNBIND.equals(method)) {
                onUnbind(context, errorCode, requestId);
            } else if (METHOD_SET_TAGS.equals(method)) {
                onSetTags(context, errorCode, intent.getStringArrayListExtra(EXTRA_SUCCESS_TAGS),
                        intent.getStringArrayListExtra(EXTRA_FAIL_TAGS), requestId);
            } else if (METHOD_DEL_TAGS.equals(method)) {
                onDelTags(context, errorCode, intent.getStringArrayListExtra(EXTRA_SUCCESS_TAGS),
                        intent.getStringArrayListExtra(EXTRA_FAIL_TAGS), requestId);
            } else if (METHOD_LIST_TAGS.equals(method)) {
                onListTags(context, errorCode, intent.getStringArrayListExtra(EXTRA_TAGS), requestId);
            }
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
            String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
            String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
            String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description,
            String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description,
            String customContentString);
}
