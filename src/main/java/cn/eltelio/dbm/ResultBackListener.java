package cn.eltelio.dbm;

import android.app.Activity;
import android.view.View;

/** The back button of the latest results: closes it. */
final class ResultBackListener implements View.OnClickListener {
	/**
	 * Closes the latest results screen when its back button is pressed.
	 */
	private final Activity activity;

	ResultBackListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
