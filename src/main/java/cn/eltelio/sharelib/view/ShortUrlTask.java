/*
 * Runs on the view's thread after each page. It collects the items whose needShortUrl holds, then
 * asks ShareApi to shorten the urls of those still without a short link. ShortUrlCallback gets the
 * collected items to update.
 */
package cn.eltelio.sharelib.view;

import cn.eltelio.sharelib.ShareItem;
import cn.eltelio.sharelib.ShareApi;
import cn.eltelio.sharelib.Logger;

import java.util.ArrayList;

class ShortUrlTask implements Runnable {
	final ShareListView shareView;

	ShortUrlTask(ShareListView shareView) {
		this.shareView = shareView;
	}

	@Override
	public void run() {
		Logger.debug("long2shortRunnable");
		if (shareView.adapter != null) {
			ArrayList<ShareItem> items = new ArrayList<ShareItem>();
			ArrayList<ShareItem> allItems = shareView.adapter.getItems();
			for (int i = 0; i < allItems.size(); i++) {
				if (allItems.get(i).needShortUrl()) {
					items.add(allItems.get(i));
				}
			}
			Logger.debug("ShareItems size="+items.size());
			// Both early returns send no request, for example after a page whose long links were
			// all shortened already.
			if(items.size() == 0) {
				return;
			}
			
			ArrayList<String> urls = new ArrayList<String>();
			for (ShareItem item : items) {
				if(!item.hasShortUrl()){
					urls.add(item.getUrl());
				}
			}
			if(urls.size() == 0) {
				return;
			}

			// The callback gets the items rather than the urls, so it can write shortUrl back onto
			// the same objects the list shows.
			ShareApi.shortenUrls(urls, new ShortUrlCallback(this,items));
		}
	}
}
