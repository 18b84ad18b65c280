/*
 * Applies one page result to ShareListView's shared state: its item list, the adapter's next page,
 * the pull indicator and the guide flag.
 */
package cn.eltelio.sharelib.view;

import android.content.Context;
import android.view.View;

import cn.eltelio.sharelib.ApiCallback;
import cn.eltelio.sharelib.ApiException;
import cn.eltelio.sharelib.ShareItem;
import cn.eltelio.sharelib.ToastUtils;

import java.util.Arrays;

/**
 * A page of the share list: a refresh replaces the items, a further page adds to them. The first
 * items bring the guide; every page has its long links shortened. A failure with nothing shown
 * leaves the retry button.
 */
class PageLoadCallback extends ApiCallback<ShareItem[], String> {
	final ShareListView shareView;
	final boolean refresh;
	final int page;

	PageLoadCallback(ShareListView shareView, Context context, boolean refresh, int page) {
		this.shareView = shareView;
		this.refresh = refresh;
		this.page = page;
	}

	@Override
	public void onSuccess(ShareItem[] items) {
		// The pull indicator is ended first, on success and on failure alike.
		shareView.listView.onRefreshComplete();
		if (items == null) {
			items = new ShareItem[0];
		}
		if (refresh) {
			shareView.shareItems.clear();
			// A refresh resets the next page to 0, even when the new page comes back empty.
			shareView.adapter.page = 0;
		}
		if (items.length == 0 && !refresh) {
			ToastUtils.show("没有更多了");
		} else if (items.length > 0) {
			shareView.shareItems.addAll(Arrays.asList(items));
			// The next page is the page just loaded plus one (page 2 loaded gives 3); an empty
			// page leaves it unchanged.
			shareView.adapter.page = page + 1;
		}
		shareView.adapter.notifyDataSetChanged();
		// pageLoaded limits the guide to the first time any item is shown.
		if (!shareView.pageLoaded && !shareView.shareItems.isEmpty()) {
			shareView.pageLoaded = true;
			shareView.showGuide();
		}
		// Queued on the view's thread; ShortUrlTask rescans every item, not only the new page.
		shareView.post(shareView.shortUrlTask);
	}

	@Override
	public void onFailure(ApiException e, String error) {
		shareView.listView.onRefreshComplete();
		ToastUtils.show(error);
		// Items already shown stay visible, and only an empty list gives way to the retry button.
		if (shareView.shareItems.isEmpty()) {
			shareView.listView.setVisibility(View.INVISIBLE);
			shareView.refreshButton.setVisibility(View.VISIBLE);
		}
	}
}
