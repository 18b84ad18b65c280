/*
 * Handles the share list's pull-to-refresh events. A pull from the start hides the retry button,
 * then either runs the first full fetch or reloads page 0. The other direction loads the adapter's
 * current page.
 */
package cn.eltelio.sharelib.view;

import android.view.View;
import android.widget.ListView;

import cn.eltelio.sharelib.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.eltelio.sharelib.handmark.pulltorefresh.library.i;

class RefreshListener implements i<ListView> {
	final ShareListView shareView;

	RefreshListener(ShareListView shareView) {
		this.shareView = shareView;
	}

	@Override
	public void a(PullToRefreshBase<ListView> refreshView) {
		if(shareView.refreshButton.getVisibility() == View.VISIBLE){
			shareView.refreshButton.setVisibility(View.INVISIBLE);
		}
		// The loaded flag is not set in this class; it decides between the initial fetch and a
		// plain page-0 reload.
		if (!shareView.loaded) {
			shareView.fetchData();
		} else {
			shareView.loadPage(0, true);
		}
	}

	@Override
	public void b(PullToRefreshBase<ListView> refreshView) {
		shareView.loadPage(shareView.adapter.getPage(), false);
	}
}
