/*
 * Builds its layout in code: the inflated title bar above a WebView that takes all the remaining
 * height. The intent's type picks the mode, and a missing type reads as 0, so the ShareItem extra
 * must then be present. The left button finishes the activity. In type 0 the right button opens a
 * ShareContext for the item.
 */
package cn.eltelio.sharelib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.eltelio.sharelib.ResourceUtils;
import cn.eltelio.sharelib.ShareItem;
import cn.eltelio.sharelib.view.ShareContext;

/**
 * A page of the share list. type 0: the "ShareItem" extra's page, whose title bar button opens the
 * share panel ("BrowserAlertData" is told before a browser shares it); type 1: the page at "url"
 * under "title".
 */
public class ShareWebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// Inflating with root as parent attaches the title bar as the first child, so the WebView
		// added next sits below it.
		getLayoutInflater().inflate(ResourceUtils.getLayoutId(this, "title_bar"), root);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		// A height of 0 with weight 1 makes the WebView fill whatever the title bar leaves.
		root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);

		findViewById(ResourceUtils.getViewId(this, "titleBar_leftBtn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(ResourceUtils.getViewId(this, "titleBar_text"));
		ImageButton shareButton = (ImageButton) findViewById(ResourceUtils.getViewId(this, "titleBar_rightBtn"));
		if (getIntent().getIntExtra("type", 0) == 0) {
			final ShareItem item = (ShareItem) getIntent().getSerializableExtra("ShareItem");
			final String browserAlert = getIntent().getStringExtra("BrowserAlertData");
			title.setText(item.title);
			shareButton.setImageResource(ResourceUtils.getDrawableId(this, "bj_share_platform_more"));
			shareButton.setContentDescription("分享");
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new ShareContext(ShareWebViewActivity.this, item, browserAlert).show();
				}
			});
			// The page shown is always the long url; the short link is used only when sharing.
			webView.loadUrl(item.getUrl());
		} else {
			title.setText(getIntent().getStringExtra("title"));
			// INVISIBLE rather than GONE keeps the button's space, so the title stays where it is.
			shareButton.setVisibility(View.INVISIBLE);
			webView.loadUrl(getIntent().getStringExtra("url"));
		}
	}
}
