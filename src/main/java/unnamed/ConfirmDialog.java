/*
 * Builds and shows a confirmation dialog with a title and a message. The ok and cancel buttons
 * share one click handler, which tells the caller's listener which button was pressed and then
 * closes the dialog. Cancelling by other means, such as the back key, goes to the separate cancel
 * listener.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import cn.eltelio.sharelib.R;

public final class ConfirmDialog {

    public static void show(
            Context context,
            CharSequence title,
            CharSequence message,
            final DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener) {

        // A finishing activity gets no dialog, so neither listener is ever called in that case.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(context, 2131361827);
        dialog.setContentView(2130903093);
        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        ((TextView) dialog.findViewById(R.id.text)).setText(message);
        // One handler serves both buttons. Any view other than ok, which here means cancel, is
        // reported as BUTTON_NEGATIVE.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The listener runs before dismiss, so it still sees the dialog open. With a
                    // null listener, clicks only dismiss.
                    listener.onClick(dialog, view.getId() == R.id.ok ? DialogInterface.BUTTON_POSITIVE
                            : DialogInterface.BUTTON_NEGATIVE);
                }
                dialog.dismiss();
            }
        };
        ((TextView) dialog.findViewById(R.id.cancel))
                .setOnClickListener(onClickListener);
        ((TextView) dialog.findViewById(R.id.ok))
                .setOnClickListener(onClickListener);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
    }
}
