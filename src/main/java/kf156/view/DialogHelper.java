/*
 * Builds AlertDialogs from a title, a message or a view, and up to two buttons, either through the
 * setters and show() or through the static one-call forms. Every path ends in build, which adds
 * only the parts it is given and wraps each listener so that it receives the button's place code
 * instead of the framework's own button id. An empty button text becomes a string resource: a lone
 * first button reads OK, a first button beside a second reads Cancel, and a second button reads
 * OK. showInputDialog supplies an EditText as the view, and highlight and formatText prepare HTML
 * message text.
 */
package kf156.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.xd.sdk.R;

/**
 * The app's two-button dialogs. Buttons report their place: the first (left) one reports
 * {@link DialogInterface#BUTTON1}, the second (right) one, which does the action,
 * {@link DialogInterface#BUTTON2}; in the builder form the negative button is the first, the positive
 * one the second. A null button text means no button; an empty one still gets a word.
 */
public class DialogHelper {

    /**
     * Called with the EditText's text only when the second button of showInputDialog is pressed,
     * never for the first button or a cancel.
     */
    public interface InputCallback {
        void onInput(String text);
    }

    private final Context context;
    /**
     * State for show(). Each setter only stores its value and nothing is built until show(), so
     * the setters may run in any order and a later call overwrites an earlier one.
     */
    private String title;
    private CharSequence message;
    private View view;
    private String negativeText;
    private String positiveText;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener positiveListener;

    public DialogHelper(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
    }

    public void show() {
        // Each call builds a fresh dialog from the current fields, so the same helper can be
        // changed and shown again.
        build(context, title, message, view, negativeText, negativeListener, DialogInterface.BUTTON1,
                positiveText, positiveListener, DialogInterface.BUTTON2, true).show();
    }

    public static void show(Activity activity, String message, String first, String second,
            DialogInterface.OnClickListener listener) {
        // One listener serves both buttons and tells them apart by its which argument, BUTTON1 or
        // BUTTON2.
        showTitledDialog(null, activity, message, first, second, listener, true);
    }

    public static void showDialog(Context context, CharSequence message, String button,
            DialogInterface.OnClickListener listener) {
        showDialog(null, context, message, button, listener);
    }

    public static void showDialog(Context context, CharSequence message, String first, String second,
            DialogInterface.OnClickListener listener) {
        showTitledDialog(null, context, message, first, second, listener, true);
    }

    public static void showDialog(String title, Context context, CharSequence message, String button,
            DialogInterface.OnClickListener listener) {
        // Second is null, so no positive button is added and the 0 place code is never used. An
        // empty text here gets the OK word.
        build(context, title, message, null, button, listener, DialogInterface.BUTTON1, null, null, 0, true).show();
    }

    public static void showDialog(String title, Context context, CharSequence message, String first,
            String second, DialogInterface.OnClickListener listener) {
        showTitledDialog(title, context, message, first, second, listener, true);
    }

    public static void showTitledDialog(String title, Context context, CharSequence message, String first,
            String second, DialogInterface.OnClickListener listener, boolean cancelable) {
        // The same listener is wrapped twice by report, once with each place code.
        build(context, title, message, null, first, listener, DialogInterface.BUTTON1, second, listener,
                DialogInterface.BUTTON2, cancelable).show();
    }

    /** Asks for one line of text; the second button hands it to {@code callback}. */
    public static void showInputDialog(Activity activity, String title, String first, String second,
            final InputCallback callback) {
        final EditText input = new EditText(activity);
        input.setSingleLine();
        // The first button has no listener, so it only dismisses the dialog. The text is read
        // inside the click, so it is whatever was typed by then.
        build(activity, title, null, input, first, null, DialogInterface.BUTTON1, second, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onInput(input.getText().toString());
            }
        }, DialogInterface.BUTTON2, true).show();
    }

    /** {@code text} marked out in an HTML message. */
    public static String highlight(String text) {
        // The text goes in unchanged, so characters such as < in it are read as markup. formatText
        // escapes them beforehand.
        return "<font color='#FF6600'>" + text + "</font>";
    }

    /** Plain {@code text} made safe to put into an HTML message. */
    public static String formatText(String text) {
        // Escapes &, <, >, and quotes; for example "a<b" becomes "a&lt;b".
        return TextUtils.htmlEncode(text);
    }

    private static AlertDialog build(Context context, String title, CharSequence message, View view,
            String first, DialogInterface.OnClickListener firstListener, int firstWhich,
            String second, DialogInterface.OnClickListener secondListener, int secondWhich, boolean cancelable) {
        // With cancelable false, the back key cannot close the dialog, so only a button can.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(cancelable);
        // A null or empty title both leave the dialog without a title.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // Only null is skipped, so an empty message is still set.
        if (message != null) {
            builder.setMessage(message);
        }
        if (view != null) {
            builder.setView(view);
        }
        // the framework puts its negative button left of the positive one
        if (first != null) {
            // The fallback depends on whether a second button exists. For example,
            // showDialog(context, msg, "", listener) gets OK here, and the same empty text next to
            // a second button gets Cancel.
            builder.setNegativeButton(label(context, first, second == null ? R.string.sdk_ok : R.string.sdk_cancel),
                    report(firstListener, firstWhich));
        }
        if (second != null) {
            builder.setPositiveButton(label(context, second, R.string.sdk_ok), report(secondListener, secondWhich));
        }
        // Returns the dialog without showing it; every caller calls show() itself.
        return builder.create();
    }

    private static CharSequence label(Context context, String text, int fallback) {
        // Text is never null here, because build calls this only after its own null checks.
        return text.length() == 0 ? context.getText(fallback) : text;
    }

    private static DialogInterface.OnClickListener report(final DialogInterface.OnClickListener listener,
            final int which) {
        // A null listener adds a button that just dismisses the dialog.
        if (listener == null) {
            return null;
        }
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int ignored) {
                // BUTTON1 shares its value with BUTTON_POSITIVE, so without this swap the left,
                // negative button would report BUTTON2. The framework's own which is dropped.
                listener.onClick(dialog, which);
            }
        };
    }
}
