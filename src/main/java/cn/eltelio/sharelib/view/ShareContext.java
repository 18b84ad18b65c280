/*
 * Builds the share dialog in code: a four-column GridView fed by ShareGridAdapter for the item. A
 * tap on a cell dismisses the dialog and passes the cell's share code to share, which takes one of
 * three paths: copy to the clipboard, open the link in a browser app, or send a text/plain intent
 * to the platform's package or to the system chooser.
 */
package cn.eltelio.sharelib.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.eltelio.sharelib.PackageUtils;
import cn.eltelio.sharelib.ShareItem;
import cn.eltelio.sharelib.ToastUtils;

/**
 * The share panel of an item: a grid of the platforms it offers (ShareGridAdapter); a cell hands
 * the item's title and link (its short link when it has one) to that platform's app.
 */
public class ShareContext {
	/** The apps of share codes 0 to 6 (5 QZone goes through QQ when QZone is absent). */
	private static final String[] PACKAGES = {"com.tencent.mm", "com.tencent.mtt", "com.UCMobile",
			"com.tencent.mm", "com.tencent.mobileqq", "com.qzone", "com.sina.weibo"};

	final Activity context;
	final LayoutInflater inflater;
	private final ShareItem item;
	private final String browserAlert;

	public ShareContext(Activity activity, ShareItem item, String browserAlert) {
		this.context = activity;
		this.inflater = LayoutInflater.from(activity);
		this.item = item;
		this.browserAlert = browserAlert;
	}

	public void show() {
		final GridView grid = new GridView(context);
		grid.setNumColumns(4);
		ShareGridAdapter adapter = new ShareGridAdapter(this);
		adapter.setShareItem(item);
		grid.setAdapter(adapter);
		// show() both builds and displays the dialog; the click listener is set afterwards because
		// it needs the dialog in order to dismiss it.
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle("分享到").setView(grid).show();
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				// The item comes from ShareGridAdapter and is cast to GridItem to read its share
				// code.
				share(((GridItem) parent.getItemAtPosition(position)).type);
			}
		});
	}

	private void share(int type) {
		// The short link replaces the long one only after ShortUrlCallback has filled it in.
		String link = item.hasShortUrl() ? item.shortUrl : item.getUrl();
		if (type == 7) {
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText(item.title, link));
			ToastUtils.show("链接已复制");
			return;
		}
		if (type == 1 || type == 2) { // a browser opens the page and shares it from there
			// Codes 1 and 2 index PACKAGES directly; if that browser is missing, share stops here
			// with an install prompt.
			if (!PackageUtils.isInstalled(context, PACKAGES[type])) {
				ToastUtils.show("请先安装" + (type == 1 ? "QQ浏览器" : "UC浏览器"));
				return;
			}
			// The server's browserAlertData, when set, is shown as a toast just before the browser
			// opens.
			if (!TextUtils.isEmpty(browserAlert)) {
				ToastUtils.show(browserAlert);
			}
			PackageUtils.startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(PACKAGES[type]));
			return;
		}
		// The shared text is the title, a space, then the link.
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
				item.title + " " + link);
		if (type == 8) {
			send = Intent.createChooser(send, "分享到");
		} else {
			// Code 5 falls back to the package at index 4 when the app at index 5 is absent, while
			// codes 0, 3, 4 and 6 use their own entries; codes outside 0 to 8 would index past
			// PACKAGES.
			send.setPackage(type == 5 && !PackageUtils.isInstalled(context, PACKAGES[5]) ? PACKAGES[4] : PACKAGES[type]);
		}
		// If the chosen app can't take the intent, PackageUtils catches that and shows a toast.
		PackageUtils.startActivity(context, send);
	}
}
