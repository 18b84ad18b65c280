/*
 * Expands or collapses a detail view of the balance page and swaps the detail button's background
 * to match. It reaches the page through the BalanceCallback that created it.
 */
package cn.eltelio.app.view;

import android.view.View;

import cn.eltelio.sharelib.R;

final class DetailToggleListener implements View.OnClickListener {

	final BalanceCallback callback;

	DetailToggleListener(BalanceCallback callback) {
		super();
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		View detailView = callback.accountView.findViewById(2131099788);
		// Any state other than VISIBLE, including INVISIBLE, counts as collapsed.
		if (detailView.getVisibility() == View.VISIBLE) {
			detailView.setVisibility(View.GONE);
			callback.accountView.findViewById(R.id.frozenDetailBtn).setBackgroundResource(2130837510);
		} else {
			detailView.setVisibility(View.VISIBLE);
			callback.accountView.findViewById(R.id.frozenDetailBtn).setBackgroundResource(2130837511);
		}
	}
}
