/*
 * Resets the pull-to-refresh list's pull mode on every scroll callback, based on whether the last
 * item is in view and whether the first item is.
 */
package cn.eltelio.sharelib;

import android.widget.AbsListView;

import cn.eltelio.sharelib.handmark.pulltorefresh.library.PullToRefreshListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;

/** Lets the list's end be pulled (for the next page) once its last item is in view; its start while at the top. */
public class ListScrollListener implements AbsListView.OnScrollListener {
	private final PullToRefreshListView listView;

	public ListScrollListener(PullToRefreshListView listView) {
		this.listView = listView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The end counts as reached once the visible run covers the total; an empty list (total 0)
		// never counts as at the end.
		boolean atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		// For example: items 0-4 of 5 give BOTH, items 3-7 of 8 give PULL_FROM_END, and items 0-4
		// of 20 give PULL_FROM_START.
		listView.setMode(!atEnd ? Mode.PULL_FROM_START : firstVisibleItem == 0 ? Mode.BOTH : Mode.PULL_FROM_END);
	}
}
