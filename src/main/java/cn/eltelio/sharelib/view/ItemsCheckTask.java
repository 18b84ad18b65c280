package cn.eltelio.sharelib.view;

import cn.eltelio.sharelib.ShareItem;
import cn.eltelio.sharelib.ShareApi;
import cn.eltelio.sharelib.Logger;

import java.util.ArrayList;

class ItemsCheckTask implements Runnable {
	final ShareListView shareView;
 
	ItemsCheckTask(ShareListView shareView) {
		this.shareView = shareView;
	}

	@Override
	public void run() {
		Logger.debug("long2shortRunnable");
		if (shareView.adapter != null) {
			ArrayList<ShareItem> objects = new ArrayList <ShareItem>();
			ArrayList<ShareItem> objects1 = shareView.adapter.getItems();
			for (int i = 0; i < objects1.size(); i++) {
				if (objects1.get(i).needShortUrl()) {
					objects.add(objects1.get(i));
				}
			}
			Logger.debug("ShareItems size="+objects.size());
			if(objects.size() == 0) {
				return;
			}
			
			ArrayList<String> urls = new ArrayList<String>();
			for (ShareItem item : objects) {
				if(!item.hasShortUrl()){
					urls.add(item.getUrl());
				}
			}
			if(urls.size() == 0) {
				return;
			}

			ShareApi.shortenUrls(urls, new UrlCheckCallback(this,objects));
		}
	}
}
