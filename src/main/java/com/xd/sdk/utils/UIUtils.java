/*
 * Shows toasts and one- or two-button alert dialogs. Toasts use the application context and are
 * moved onto the main thread through a handler when needed. Dialogs are built on the context the
 * caller passes, and any empty button text is replaced by the SDK's ok or cancel string.
 */
package com.xd.sdk.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.xd.sdk.R;

import kf156.application.MyApplication;

/** Toasts and simple alert dialogs. */
public final class UIUtils {

    /**
     * Bound to the main looper, so runnables posted from worker threads, such as AsyncHttp
     * handlers, run on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UIUtils() {
    }

    /** Shows a short toast; callable from any thread. */
    public static void showToast(final String text) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyApplication.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        };
        // On the main thread the toast shows at once; from any other thread it is queued and shows
        // when the main thread reaches it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            mainHandler.post(show);
        }
    }

    public static void alert(Context context, String message) {
        // Null button text and a null listener give a single ok button that closes the dialog.
        alert(context, message, null, null);
    }

    /** One button; {@code listener} may be null (the button only closes the dialog). */
    public static void alert(Context context, String message, String button,
            DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(label(context, button, R.string.sdk_ok), listener).show();
    }

    public static void alert(Context context, String message, String positive, String negative,
            DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        // Empty positive text falls back to sdk_ok and empty negative text to sdk_cancel; either
        // listener may be null.
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(label(context, positive, R.string.sdk_ok), positiveListener)
                .setNegativeButton(label(context, negative, R.string.sdk_cancel), negativeListener).show();
    }

    /** A button whose text is empty still gets a word. */
    private static CharSequence label(Context context, String text, int fallback) {
        return TextUtils.isEmpty(text) ? context.getText(fallback) : text;
    }
}
