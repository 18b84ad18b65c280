/*
 * Wraps a WebView under a title bar as a panel. The constructor only stores the activity, title,
 * URL and POST choice. Nothing is built until initView inflates the layout, wires the buttons,
 * clients and settings, and starts the load. WebViewClient callbacks drive updateState through
 * LOADING, LOADED and ERROR, which sets the title text, back-button visibility and history. Errors
 * are shown by inflating an error view into the WebView itself; errorShown and clearIndexPending
 * track it so that a reload or back step removes it after the next successful load. onReset
 * destroys the WebView and nulls references, including activity.
 */
package cn.eltelio.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.eltelio.sharelib.R;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.zqb.PanelStateListener;
import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.network.ResultCallback;
import cn.eltelio.zqb.tools.AccountUtils;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;

import java.util.List;

public class ZQBWebView extends LinearLayout implements PanelStateListener {

	public interface PageFinishedListener {
		void onFinished();
	}

	public interface StateListener {
		void onLoaded();
	}
	
	/**
	 * Shows JavaScript alerts as centered toasts and always confirms them so the page script
	 * continues. It also records the page title and drives the progress bar.
	 */
	private class ChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// activity is null after onReset, so the alert is confirmed without any UI.
			if (activity == null) {
				result.confirm();
				return true;
			}
			if (TextUtils.isEmpty(message)) {
				result.confirm();
				return true;
			}
			Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			View toastView = toast.getView();
			toastView.setBackgroundResource(R.color.box_title_bg);
			toast.setView(toastView);
			toast.show();
			result.confirm();
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// updateState(LOADED) later puts this title into the title bar, in place of the one
			// given to the constructor.
			titleText = title;
			L.i("title=" + title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.webview_progressBar);
			// At 100 the bar hides. Any lower value makes it visible again, so a new navigation
			// brings it back.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				if (progressBar.getVisibility() == View.GONE)
					progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

	}

	/**
	 * Registered with page scripts under the name Android by initView.
	 */
	private class WebAppInterface {
		
		@JavascriptInterface
		public void recharge() {
		}
		
	}
	
	/**
	 * Becomes the right button's action when no right listener was set.
	 */
	private View.OnClickListener reloadClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			reload();
		}
	};
	
	/**
	 * Nulled by onReset; the alert handler checks for that.
	 */
	protected Activity activity;

	/**
	 * Whether the tab bar belongs with this panel when it becomes visible. Only markShown sets it
	 * true.
	 */
	private boolean mainVisible;
	/**
	 * Set by initView so that the first LOADED or ERROR clears the WebView history once.
	 */
	private boolean clearHistoryPending;
	// set when the error view inside the WebView must be removed after the next successful load
	private boolean clearIndexPending;
	/**
	 * True while the inflated error view is the WebView's last child.
	 */
	private boolean errorShown;

	private String titleText;
	private String url;
	/**
	 * When true, the URL is loaded by POST with the encoded current user as the form body.
	 */
	private boolean postUrlFlag;

	/**
	 * These flags and the icon and listener fields are read once in initView, so they must be set
	 * before it runs.
	 */
	private boolean titleBarVisible = true;
	private boolean titleTextVisible = true;
	/**
	 * When true, initView and each return to visibility request sensor orientation.
	 * unlockOrientation clears it.
	 */
	private boolean landscapeLocked = false;
	/**
	 * 0 means the layout's own icon is kept.
	 */
	private int leftIconRes;
	private int rightIconRes;

	private View.OnClickListener leftClickListener;
	private View.OnClickListener rightClickListener;

	private TextView titleView;
	private ImageButton leftButton;
	private ImageButton rightButton;
	private WebView webView;
	private WebViewClient webViewClient;
	private PageFinishedListener pageFinishedListener;
	private StateListener stateListener;

	/**
	 * Stores the arguments only. Until initView runs, getPageTitle, canGoBack, reload and
	 * addJsInterface see a null webView and return defaults or do nothing.
	 */
	public ZQBWebView(Activity activity, String titleText, String url, boolean postUrlFlag) {
		super(activity);
		this.activity = activity;
		this.titleText = titleText;
		this.url = url;
		this.postUrlFlag = postUrlFlag;
	}

	public final void setPageFinishedListener(PageFinishedListener listener) {
		pageFinishedListener = listener;
	}

	/**
	 * Shows the tab bar at once only if the WebView is already built. Otherwise the flag takes
	 * effect in initView or onVisibilityChanged.
	 */
	public final void markShown() {
		if (webView != null && activity instanceof MainActivity) {
			((MainActivity) activity).setTabBarVisible(true);
		}
		mainVisible = true;
	}

	public final void unlockOrientation() {
		landscapeLocked = false;
	}

	/**
	 * An error view is not removed here. The flag moves to clearIndexPending, so the error stays
	 * on screen until the reload reaches LOADED.
	 */
	public final void reload() {
		if (webView != null) {
			if (errorShown) {
				errorShown = false;
				clearIndexPending = true;
			}
			webView.reload();
		}
	}

	public final String getPageTitle() {
		return webView == null ? "" : webView.getTitle();
	}

	public final void setLeftClickListener(OnClickListener listener) {
		leftClickListener = listener;
	}

	public final boolean canGoBack() {
		return webView != null ? webView.canGoBack() : false;
	}

	/**
	 * Reacts only when this view itself becomes VISIBLE, not when an ancestor does.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (changedView == this && visibility == View.VISIBLE) {
			L.i(getPageTitle() + " onVisibilityChanged");
			if (activity instanceof MainActivity) {
				((MainActivity) activity).setTabBarVisible(mainVisible);
			}
			if (landscapeLocked) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}
	}

	/**
	 * Returns true when a history step was taken. Like reload, it defers removing the error view
	 * to the next LOADED.
	 */
	public final boolean goBack() {
		boolean result = false;
		if (webView.canGoBack()) {
			webView.goBack();
			if (leftClickListener == null) {
				// Without a custom left listener, the back button shows only while more history
				// remains.
				leftButton.setVisibility(webView.canGoBack() ? View.VISIBLE : View.INVISIBLE);
			}
			if (errorShown) {
				errorShown = false;
				clearIndexPending = true;
			}
			result = true;
		}
		return result;
	}


	/**
	 * Looks the title bar up by id, so the layout must already be inflated.
	 */
	public final void setTitleBarText(MainActivity activity, String text) {
		activity.taskHelper.setTitleBar((RelativeLayout) findViewById(R.id.zqbWebTitle), text);
	}

	public final void setStateListener(StateListener listener) {
		stateListener = listener;
	}

	/**
	 * Opens a URL in another app. The default resolved activity is used only if its package name
	 * contains a dot; otherwise the first of all matching activities is used. Returns false when
	 * nothing matches.
	 */
	public static boolean openExternalUrl(Context context, String url) {

		boolean result = false;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		PackageManager manager = context.getPackageManager();
		ResolveInfo info = manager.resolveActivity(intent, PackageManager.GET_RESOLVED_FILTER);
		if (info != null) {
			L.i(info.activityInfo.packageName);
		}
		if (info != null && info.activityInfo.packageName.indexOf('.') != -1) {
			intent.setPackage(info.activityInfo.packageName);
			context.startActivity(intent);
			result = true;
		} else {
			List<ResolveInfo> infoList = manager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
			if (infoList.size() != 0) {
				intent.setPackage(infoList.get(0).activityInfo.packageName);
				context.startActivity(intent);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Runs in this order: tab bar, inflate, title bar and buttons, WebView clients and settings,
	 * load flags reset, then the load. Setters that affect buttons or the title bar must come
	 * before it.
	 */
	public final void initView() throws Exception {
		L.i("webview init");
		
		if (activity instanceof MainActivity) {
			((MainActivity) activity).setTabBarVisible(mainVisible);
		}
		
		LayoutInflater.from(activity).inflate(2130903215, this, true);

		L.i("LayoutInflater inflate");

		if (landscapeLocked) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

		if (!titleBarVisible) {
			findViewById(R.id.zqbWebTitle).setVisibility(View.GONE);
		}

		titleView = (TextView) findViewById(R.id.titleBar_text);
		if (!titleTextVisible) {
			titleView.setVisibility(View.INVISIBLE);
		}
		leftButton = (ImageButton) findViewById(R.id.titleBar_leftBtn);
		rightButton = (ImageButton) findViewById(R.id.titleBar_rightBtn);
		// With no custom right listener, the right button reloads. With one, it is wired only if a
		// right icon was also set.
		if (rightClickListener == null) {
			rightButton.setImageResource(2130837834);
			rightButton.setOnClickListener(reloadClickListener);
		} else {
			if (rightIconRes != 0) {
				rightButton.setImageResource(rightIconRes);
				rightButton.setOnClickListener(rightClickListener);
			}
		}

		// Both branches show the left button, but updateState(LOADING) hides it again until a load
		// finishes.
		if (leftClickListener == null) {
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setOnClickListener(new BackClickListener(this));
		} else {
			leftButton.setVisibility(View.VISIBLE);
			if (leftIconRes != 0) {
				leftButton.setImageResource(leftIconRes);
			}
			leftButton.setOnClickListener(leftClickListener);
		}

		webView = (WebView) findViewById(R.id.webView);
		webViewClient = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				L.i(url);
				// Schemes other than http and https go to other apps and are not loaded here. Web
				// URLs load in place and switch the title to loading.
				if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
					openExternalUrl(activity, url);
					Log.w("特殊的url协议", url);
					return true;
				}
				updateState(LOADING);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				L.i("onPageFinished " + url);
				// The page-finished listener runs before updateState(LOADED) changes the title and
				// history.
				if (pageFinishedListener != null) {
					pageFinishedListener.onFinished();
				}
				updateState(LOADED);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				L.i("onReceivedError " + failingUrl);
				// Errors for URLs other than http and https are only logged. Web errors set ERROR
				// and overlay the error view with the code and description.
				if (!failingUrl.toLowerCase().startsWith("http://") && !failingUrl.toLowerCase().startsWith("https://")) {
					Log.w("协议不支持", failingUrl);
				} else {
					L.i("onReceivedError errorCode=" + errorCode + " description" + description + " failingUrl=" + failingUrl);
					updateState(ERROR);
					showError("code:" + errorCode + " " + description);
				}
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
				L.i("onReceivedHttpAuthRequest");
			}
		};
		// Downloads are handed to any app that views the URL, not saved by the WebView.
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
			}
		});
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(new ChromeClient());

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		// Every load is fetched from the network rather than from cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Comes after webView is assigned, because addJsInterface ignores calls while webView is
		// null.
		addJsInterface(new WebAppInterface(), "Android");
		
		// If an earlier error view is still flagged, the WebView's last child is removed before
		// the flags are reset.
		if (errorShown) {
			webView.removeViewAt(webView.getChildCount() - 1);
		}
		// The first load's LOADED or ERROR drops earlier history entries.
		clearHistoryPending = true;
		clearIndexPending = false;
		errorShown = false;
		updateState(LOADING);
		try {
			if (postUrlFlag) {
				// The POST body is "data=" followed by ApiClient.encode of the current user, sent
				// as UTF-8 bytes.
				String data = "data=" + ApiClient.encode(AccountUtils.getCurrentUser());
				byte[] postData = data.getBytes("UTF-8");
				webView.postUrl(url, postData);
			} else {
				webView.loadUrl(url);
			}
		} catch (Exception e) {
			// Any failure while building or starting the load shows the generic failure message in
			// the error view.
			e.printStackTrace();
			updateState(ERROR);
			showError("页面加载失败");
		}
	}
	
	public final void addJsInterface(Object object, String name) {
		if (webView != null) {
			webView.addJavascriptInterface(object, name);
		}
	}

	/**
	 * Passed to updateState by initView and the WebViewClient callbacks.
	 */
	private static final int LOADING = 0;
	private static final int LOADED = 1;
	private static final int ERROR = 2;

	/**
	 * Returns early before initView or after onReset. LOADING sets the loading title and hides
	 * back. LOADED restores the title and handles pending history and error-view cleanup. ERROR
	 * sets the failure title and disables clicks.
	 */
	private void updateState(int state) {
		L.i("state=" + state);
		if (webView == null) {
			return;
		}
		switch (state) {
			case LOADING:
				titleView.setText("加载中...");
				leftButton.setVisibility(View.INVISIBLE);
				break;
			case LOADED:
				// While an error view is up, LOADED keeps the failure title and leaves the pending
				// history clear for later.
				if (!errorShown) {
					titleView.setText(titleText);
					webView.setClickable(true);
					if (clearHistoryPending) {
						webView.clearHistory();
						clearHistoryPending = false;
						L.i("loadIndex " + webView.canGoBack() + " " + webView.canGoForward());
					}
				}
				if (leftClickListener == null) {
					leftButton.setVisibility(webView.canGoBack() ? View.VISIBLE : View.INVISIBLE);
				} else {
					leftButton.setVisibility(View.VISIBLE);
				}
				// Deferred from reload or goBack. The error view is the WebView's last child, so
				// removing the last child drops it once a load succeeds.
				if (clearIndexPending) {
					clearIndexPending = false;
					webView.removeViewAt(webView.getChildCount() - 1);
				}
				webView.requestFocus();
				if (stateListener != null) {
					stateListener.onLoaded();
				}
				break;
			case ERROR:
				// The first load clears history on failure too, so the pending flag never carries
				// over to a later page.
				if (clearHistoryPending) {
					webView.clearHistory();
					clearHistoryPending = false;
				}
				titleView.setText("加载失败");
				webView.setClickable(false);
				break;
		}
	}

	// the error view is added as the last child of the WebView itself
	private void showError(String msg) {
		// Sets the flag before inflating. inflate attaches the error view as the WebView's last
		// child, which later removals rely on.
		if (webView != null) {
			errorShown = true;
			LayoutInflater.from(activity).inflate(2130903098, webView, true);
			TextView errorMsg = (TextView) webView.findViewById(R.id.webViewErrorMsg);
			errorMsg.setText(msg);
			webView.setHorizontalScrollBarEnabled(false);
		}
	}

	/**
	 * Only initView reads this, so it must be called before initView.
	 */
	public final void hideTitleBar() {
		titleBarVisible = false;
	}

	@Override
	public final void onShow() {
	}

	/**
	 * Sends a request whose failure is ignored, shows the tab bar, forces portrait, then detaches
	 * and destroys the WebView. After the references are nulled, updateState returns early.
	 */
	@Override
	public final void onReset() {
		L.w("webview finish");
		
		ApiClient.request(new ResultCallback(activity) {

			@Override
			public void onFailure(HttpFailureException exception) {
			}}); 
		
		if (activity != null && activity instanceof MainActivity) {
			((MainActivity) activity).setTabBarVisible(true);
		}
		
		if (activity != null) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		if (webView != null) {
			// Loading stops and the WebView leaves its parent before its children are removed and
			// it is destroyed.
			webView.stopLoading();
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.removeAllViews();
			webView.destroy();
		}
		
		webView = null;
		webViewClient = null;
		titleView = null;
		leftButton = null;
		titleText = null;
		url = null;
		leftClickListener = null;
		activity = null;
		
	}

	@Override
	public final void onHide() {
	}
	
}
