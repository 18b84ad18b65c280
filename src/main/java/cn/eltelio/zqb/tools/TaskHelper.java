/*
 * Is created for one MainActivity and uses it as the context for ad requests and network
 * callbacks. showAd hides a slot and shows it again only if the ad network returns ads. refresh
 * fetches the config again, replaces MyApplication.config and passes the old and new balance to
 * the activity for its animation.
 */
package cn.eltelio.zqb.tools;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;

import java.util.List;

import cn.eltelio.sharelib.R;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.network.ObjectCallback;

import kf156.application.MyApplication;

/** What the pages of MainActivity share: title bars, ad slots and refreshing the user's figures. */
public class TaskHelper {

	private final MainActivity activity;

	public TaskHelper(MainActivity activity) {
		this.activity = activity;
	}

	/** Puts the title into the title bar laid out in {@code titleBar}. */
	public void setTitleBar(RelativeLayout titleBar, String title) {
		// Does nothing when the layout has no titleBar_text view.
		TextView text = (TextView) titleBar.findViewById(R.id.titleBar_text);
		if (text != null)
			text.setText(title);
	}

	/**
	 * Asks the ad network for the ad place; the slot shows only when there are ads for it, which
	 * the page's own ad list then displays.
	 */
	public void showAd(final RelativeLayout slot, String adPlaceId) {
		// The slot is hidden first, so an empty or failed request leaves it hidden; the returned
		// ads themselves are not used here.
		slot.setVisibility(View.GONE);
		new BaiduNative(activity, adPlaceId, new BaiduNative.BaiduNativeNetworkListener() {
			@Override
			public void onNativeLoad(List<NativeResponse> ads) {
				slot.setVisibility(ads != null && ads.size() > 0 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onNativeFail(NativeErrorCode errorCode) {
				slot.setVisibility(View.GONE);
			}
		}).makeRequest(new RequestParameters.Builder().confirmDownloading(true).build());
	}

	/** Same as {@link #showAd(RelativeLayout, String)}. */
	public void showBannerAd(RelativeLayout slot, String adPlaceId) {
		showAd(slot, adPlaceId);
	}

	/**
	 * Loads the config again after a reward: it carries the user's new figures, and the home page
	 * rolls its balance from the old one to the new.
	 */
	public void refresh() {
		// Read before the request, so the animation starts from the balance shown before the
		// reward; with no config yet it starts from 0.
		final float oldBalance = MyApplication.config != null ? MyApplication.config.getBalance() : 0;
		ApiClient.get(ApiClient.url(""), new ObjectCallback<FormatUtils>(activity) {
			@Override
			public void onSuccess(FormatUtils config) {
				// A null reply leaves the current config and the shown balance as they are.
				if (config == null)
					return;
				// The config is replaced before applyUserState and the animation run, so both come
				// after the new config is in place.
				MyApplication.config = config;
				AccountUtils.applyUserState();
				activity.animateBalance(oldBalance, config.getBalance());
			}
		});
	}

	/** Same as {@link #refresh()}. */
	public void refreshTasks() {
		refresh();
	}
}
