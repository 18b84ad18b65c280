/*
 * Loads the next page of shows once the last row scrolls into view, without a pull gesture.
 */
package cn.eltelio.dbm;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** The last show came into view: the next page. */
final class ShowLoadListener implements PullToRefreshBase.OnLastItemVisibleListener {
	private final UserShowListActivity activity;

	ShowLoadListener(UserShowListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLastItemVisible() {
		// The adapter's page count is the index of the page to ask for next.
		UserShowListActivity.loadShowList(activity, activity.adapter.getPage());
	}
}
