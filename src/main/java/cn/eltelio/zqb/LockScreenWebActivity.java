/*
 * Shows a task's web page in a WebView with JavaScript on, under a title bar whose left button
 * closes the screen and above a progress bar that follows loading.
 */
package cn.eltelio.zqb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import unnamed.LockTaskItem;

/**
 * Opens the page of a task (the LockTaskItem under {@link LockTaskItem#EXTRA_TASK}): its appPath,
 * under its title. Back goes through the page's history before the screen closes.
 */
public class LockScreenWebActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zqb_web_view);
		// The extra has to be present; without it item is null and reading item.title throws.
		LockTaskItem item = (LockTaskItem) getIntent().getSerializableExtra(LockTaskItem.EXTRA_TASK);

		((TextView) findViewById(R.id.titleBar_text)).setText(item.title);
		findViewById(R.id.titleBar_rightBtn).setVisibility(View.INVISIBLE);
		findViewById(R.id.titleBar_leftBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.webview_progressBar);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link clicks loading inside this WebView instead of handing
		// them to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// At 100 the load is done and the bar is hidden; any lower value shows it again,
				// for example when a new page starts.
				progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
			}
		});
		webView.loadUrl(item.appPath);
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
