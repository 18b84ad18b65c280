/*
 * Takes any Activity and finishes it on click, so it can serve as the back action of whichever
 * screen attaches it.
 */
package cn.eltelio.dbm;

import android.app.Activity;
import android.view.View;

/** The back button of a product's detail: closes it. */
final class DetailBackListener implements View.OnClickListener {
	private final Activity activity;

	DetailBackListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
