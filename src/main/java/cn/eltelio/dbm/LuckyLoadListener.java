/*
 * Asks loadLuckyList for page getPage(). With two non-empty pages held that is 2, the third page
 * when the server counts from 0.
 */
package cn.eltelio.dbm;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** The last prize came into view: the next page is loaded. */
final class LuckyLoadListener implements PullToRefreshBase.OnLastItemVisibleListener {
	private final UserLuckyListActivity activity;

	LuckyLoadListener(UserLuckyListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLastItemVisible() {
		UserLuckyListActivity.loadLuckyList(activity, activity.adapter.getPage());
	}
}
