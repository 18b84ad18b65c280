package cn.eltelio.zqb;

import android.view.View;

import cn.eltelio.app.view.ZQBWebView;

final class MainActivity$17 implements View.OnClickListener {
	MainActivity$17(MainActivity paramMainActivity, ZQBWebView paramZQBWebView) {
		activity = paramMainActivity;
		view = paramZQBWebView;
	}

	final MainActivity activity;
	private final ZQBWebView view;

	@Override
	public final void onClick(View v) {
		if (!view.goBack()) {
			activity.removePage(this.view);
		}
	}
}
