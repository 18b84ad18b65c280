package cn.eltelio.sharelib.view;

import cn.eltelio.sharelib.ShareItem;
import cn.eltelio.sharelib.UrlStatus;
import cn.eltelio.sharelib.ApiException;
import cn.eltelio.sharelib.ApiCallback;
import cn.eltelio.sharelib.Logger;

import java.util.ArrayList;

class UrlCheckCallback extends  ApiCallback<UrlStatus[], String> {
final ItemsCheckTask task;
	 private final ArrayList objects;
	
	UrlCheckCallback(ItemsCheckTask itemsCheckTask, ArrayList objects) {
		this.task = itemsCheckTask;
		this.objects = objects;
	}

	@Override
	public void onFailure(ApiException e, String error) {
		Logger.debug(error);
	}
	@Override
	public void onSuccess(UrlStatus[] response) {
		super.onSuccess(response);
		if (response != null && response.length != 0) {
			for (final ShareItem item : (ArrayList<ShareItem>)objects) {
				if(!item.hasShortUrl()){
					for (UrlStatus status : response) {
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
