/*
 * Back button of a web page shown in MainActivity: it goes back in the page's history and removes
 * the page once goBack reports there is nothing left.
 */
package cn.eltelio.zqb;

import android.view.View;

import cn.eltelio.app.view.ZQBWebView;

final class WebPageBackListener implements View.OnClickListener {
	WebPageBackListener(MainActivity activity, ZQBWebView view) {
		this.activity = activity;
		this.view = view;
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
