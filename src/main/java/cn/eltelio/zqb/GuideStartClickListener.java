/*
 * Ends the guide by reporting RESULT_OK to the screen that opened it, then closing the guide
 * activity.
 */
package cn.eltelio.zqb;

import android.app.Activity;
import android.view.View;

/** The start button on the guide's last page: the guide is done and closes. */
final class GuideStartClickListener implements View.OnClickListener {
	private final GuidePageActivity activity;

	GuideStartClickListener(GuidePageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Set before finish so the result reaches the caller.
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
