/*
 * Does nothing on cancel, so neither the camera nor the gallery opens and the picker screen stays
 * as it was.
 */
package cn.eltelio.dbm;

import android.content.DialogInterface;

/** The picture source dialog was cancelled: nothing is picked. */
final class PickerCancelListener implements DialogInterface.OnCancelListener {

	PickerCancelListener(PickerImageActivity activity) {
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}
}
