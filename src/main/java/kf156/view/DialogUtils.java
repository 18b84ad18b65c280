/*
 * Hands a titled message dialog to DialogHelper.showDialog, which makes it cancelable and gives
 * both buttons the one listener.
 */
package kf156.view;

import android.app.Activity;
import android.content.DialogInterface;

/** Titled message dialogs; the buttons report as in {@link DialogHelper}. */
public final class DialogUtils {

    private DialogUtils() {
    }

    /** {@code second} may be null for a single button. */
    public static void show(String title, Activity activity, String message, String first, String second,
            DialogInterface.OnClickListener listener) {
        DialogHelper.showDialog(title, activity, message, first, second, listener);
    }
}
