/*
 * Sends the user's choice in the avatar source dialog to CustomActivity's camera or gallery
 * launch.
 */
package cn.eltelio.dbm;

import android.content.DialogInterface;

/** The avatar source dialog: 0 the camera, 1 the gallery. */
final class AvatarSourceClickListener implements DialogInterface.OnClickListener {
	private final CustomActivity activity;

	AvatarSourceClickListener(CustomActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any index other than 0 goes to the gallery, not just 1.
		if (which == 0)
			activity.launchCamera();
		else
			CustomActivity.pickFromGallery(activity);
	}
}
