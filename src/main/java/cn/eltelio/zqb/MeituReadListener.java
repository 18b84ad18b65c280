/*
 * Counts finished page loads of a reading task in AccountUtils.meituCount and saves each new
 * value; from the fifth load on, every load reports the read to the server. A count of -1 means
 * counting is off, and nothing happens.
 */
package cn.eltelio.zqb;

import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.tools.AccountUtils;
import cn.eltelio.app.view.ZQBWebView;

import com.xd.sdk.utils.L;

import unnamed.AppItem2;

final class MeituReadListener implements ZQBWebView.PageFinishedListener {
	MeituReadListener(MainActivity activity, AppItem2 item) {
		this.activity = activity;
		this.item = item;
	}

	final MainActivity activity;
	private final AppItem2 item;

	@Override
	public final void onFinished() {
		L.w("DataPool.meituCount=" + AccountUtils.meituCount);
		if (AccountUtils.meituCount != -1) {
			AccountUtils.meituCount += 1;
			AccountUtils.saveMeituCount(AccountUtils.meituCount);
			if (AccountUtils.meituCount >= 5) {
				ApiClient.reportReadTask(item, new MeituReadReportCallback(this, MainActivity.instance));
			}
		}
	}
}
