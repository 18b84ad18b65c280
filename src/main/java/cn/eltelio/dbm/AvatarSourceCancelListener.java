/*
 * A cancel handler for the avatar source dialog that takes no action.
 */
package cn.eltelio.dbm;

import android.content.DialogInterface;

/** The avatar source dialog was cancelled: the avatar stays. */
final class AvatarSourceCancelListener implements DialogInterface.OnCancelListener {

	AvatarSourceCancelListener(CustomActivity activity) {
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}
}
