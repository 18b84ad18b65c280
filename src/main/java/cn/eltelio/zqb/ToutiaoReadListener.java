/*
 * Counts finished page loads of a reading task in AccountUtils.toutiaoCount and saves each new
 * count; once the count reaches five, every load reports the read to the server. A count of -1
 * turns counting off.
 */
package cn.eltelio.zqb;

import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.tools.AccountUtils;
import cn.eltelio.app.view.ZQBWebView;

import com.xd.sdk.utils.L;

import unnamed.AppItem2;

final class ToutiaoReadListener implements ZQBWebView.PageFinishedListener {
	ToutiaoReadListener(MainActivity activity, AppItem2 item) {
		this.activity = activity;
		this.item = item;
	}

	final MainActivity activity;
	private final AppItem2 item;

	@Override
	public final void onFinished() {
		L.w("DataPool.toutiaoCount=" + AccountUtils.toutiaoCount);
		if (AccountUtils.toutiaoCount != -1) {
			AccountUtils.toutiaoCount = 1 + AccountUtils.toutiaoCount;
			AccountUtils.saveToutiaoCount(AccountUtils.toutiaoCount);
			if (AccountUtils.toutiaoCount >= 5) {
				ApiClient.reportReadTask(item, new ToutiaoReadReportCallback(this, MainActivity.instance));
			}
		}
	}
}
