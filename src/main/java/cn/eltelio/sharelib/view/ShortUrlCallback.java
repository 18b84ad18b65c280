/*
 * Copies short links from a shortenUrls answer onto the items ShortUrlTask sent, matching each
 * item's url against longUrl; a failure is only logged.
 */
package cn.eltelio.sharelib.view;

import cn.eltelio.sharelib.ShareItem;
import cn.eltelio.sharelib.UrlStatus;
import cn.eltelio.sharelib.ApiException;
import cn.eltelio.sharelib.ApiCallback;
import cn.eltelio.sharelib.Logger;

import java.util.ArrayList;

class ShortUrlCallback extends ApiCallback<UrlStatus[], String> {
	final ShortUrlTask task;
	private final ArrayList<ShareItem> items;

	ShortUrlCallback(ShortUrlTask shortUrlTask, ArrayList<ShareItem> items) {
		this.task = shortUrlTask;
		this.items = items;
	}

	@Override
	public void onFailure(ApiException e, String error) {
		Logger.debug(error);
	}
	@Override
	public void onSuccess(UrlStatus[] response) {
		super.onSuccess(response);
		if (response != null && response.length != 0) {
			for (final ShareItem item : items) {
				// An item that already has a short link keeps it.
				if(!item.hasShortUrl()){
					for (UrlStatus status : response) {
						// The first matching status wins, and an item with no match keeps sharing
						// its long link.
						if (item.getUrl().equals(status.longUrl)) {
							item.shortUrl = status.shortUrl;
							break;
						}
					}
				}
			}
		} else {
			Logger.debug("response ==null ");
		}
	}
}
