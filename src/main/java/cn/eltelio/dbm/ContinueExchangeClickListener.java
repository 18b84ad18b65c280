/*
 * Finishes the prize notice on click. Unlike the my-prizes button, it starts nothing else, so the
 * screen beneath it returns.
 */
package cn.eltelio.dbm;

import android.view.View;

/** The prize notice's "continue" button: closes the notice. */
final class ContinueExchangeClickListener implements View.OnClickListener {
	private final PrizeActivity activity;

	ContinueExchangeClickListener(PrizeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
