/*
 * Finishes the Activity it holds on click; nothing about the detail text is saved or cleared
 * first.
 */
package cn.eltelio.dbm;

import android.app.Activity;
import android.view.View;

/** The back button of the detail text: closes it. */
final class InfoBackListener implements View.OnClickListener {
	private final Activity activity;

	InfoBackListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
