/*
 * Maps the picture source dialog's choice to an action on the picker screen: index 0 launches the
 * camera, and any other index opens the gallery.
 */
package cn.eltelio.dbm;

import android.content.DialogInterface;

/** The picture source dialog of a picker screen: 0 the camera, 1 the gallery. */
final class PickerSourceClickListener implements DialogInterface.OnClickListener {
	private final PickerImageActivity activity;

	PickerSourceClickListener(PickerImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only 0 means camera; every other index, not just 1, goes to the gallery.
		if (which == 0)
			activity.launchCamera();
		else
			PickerImageActivity.pickFromGallery(activity);
	}
}
