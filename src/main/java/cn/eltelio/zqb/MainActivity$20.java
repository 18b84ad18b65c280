package cn.eltelio.zqb;

import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.tools.AccountUtils;
import cn.eltelio.app.view.ZQBWebView;

import com.xd.sdk.utils.L;

import unnamed.AppItem2;

final class MainActivity$20 implements ZQBWebView.PageFinishedListener {
	MainActivity$20(MainActivity paramMainActivity, AppItem2 paramAppItem) {
		activity = paramMainActivity;
		item = paramAppItem;
	}

	final MainActivity activity;
	private final AppItem2 item;

	@Override
	public final void onFinished() {
		L.w("DataPool.toutiaoCount=" + AccountUtils.toutiaoCount);
		if (AccountUtils.toutiaoCount != -1) {
			AccountUtils.toutiaoCount = 1 + AccountUtils.toutiaoCount;
			AccountUtils.saveReadCount(AccountUtils.toutiaoCount);
			if (AccountUtils.toutiaoCount >= 5) {
				ApiClient.reportReadTask(item, new MainActivity$20$1(this, MainActivity.instance));
			}
		}
	}
}
