/*
 * A daily sign-in page. A button claims the sign-in reward, a list shows reward tasks fetched from
 * ApiClient, and a second list plus a banner area show ads. load() requests ads on every call,
 * then fetches the coin balance and the task list unless a fetch is running or data is already
 * loaded. A successful sign-in disables the button, records it through AccountUtils, reloads the
 * balance and has the activity's task helper refresh. Tapping a task row opens its info view,
 * while the row button may launch the app instead.
 */
package cn.eltelio.app.view;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.eltelio.sharelib.R;
import cn.eltelio.zqb.AdAdapter;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.zqb.PanelStateListener;
import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.network.ObjectCallback;
import cn.eltelio.zqb.network.ResultCallback;
import cn.eltelio.zqb.tools.AccountUtils;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.DeviceUtils;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.ScreenScal;
import com.xd.sdk.utils.UIUtils;

import kf156.application.MyApplication;

import unnamed.ApkInstaller;
import unnamed.AppItem2;
import unnamed.CoinBalance;
import unnamed.ImageLoader;
import unnamed.ServerMessage;

public final class SignInView extends LinearLayout implements View.OnClickListener, PanelStateListener {
	private LayoutInflater inflater;
	private MainActivity activity;
	private RewardAdapter adapter;
	/**
	 * loading blocks a second fetch while one is in flight; dataLoaded stops later load() calls
	 * from fetching again.
	 */
	private boolean loading, dataLoaded;
	/**
	 * Package-visible so AdLoadListener can push loaded ads into it.
	 */
	AdAdapter adAdapter;

	public SignInView(MainActivity activity) {
		super(activity);
		this.activity = activity;
		this.inflater = this.activity.getLayoutInflater();
		inflater.inflate(R.layout.signin_layout, this, true);

		findViewById(R.id.titleBar_leftBtn).setOnClickListener(this);

		TextView titleText = (TextView) findViewById(R.id.titleBar_text);
		titleText.setText("每日签到");

		ImageButton titleBtn = (ImageButton) findViewById(R.id.titleBar_rightBtn);
		titleBtn.setImageResource(R.drawable.title_sync_btn);
		titleBtn.setOnClickListener(this);

		adapter = new RewardAdapter();
		ListView list = (ListView) findViewById(R.id.signin_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppItem2 item = (AppItem2) parent.getItemAtPosition(position);
				activity.showTaskInfoView(item);
			}
		});

		// 百度广告部分
		adAdapter = new AdAdapter(activity);
		ListView ad_list = (ListView) findViewById(R.id.signin_ad_list);
		ad_list.setAdapter(adAdapter);
		ad_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object adDataObject = parent.getItemAtPosition(position);
				// Ad rows hold NativeResponse objects, and the ad SDK handles the click for the
				// tapped view.
				if (adDataObject instanceof NativeResponse) {
					NativeResponse nativeResponse = (NativeResponse) adDataObject;
					nativeResponse.handleClick(view);
				}
			}
		});

		final Button signInBtn = (Button) findViewById(R.id.signinBtn);
		signInBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress indicator stays until one of the three outcomes hides it; each
				// outcome also refreshes the activity's tasks.
				activity.showProgress();
				ApiClient.claimReward(2, 2, "", new ResultCallback(activity) {
					@Override
					public void onSuccess(ServerMessage data) {
						super.onSuccess(data);
						activity.hideProgress();
						AccountUtils.markSignedIn();
						signInBtn.setEnabled(false);
						if (!TextUtils.isEmpty(data.message)) {
							UIUtils.showToast(data.message);
						}
						loadCoinCount();
						activity.taskHelper.refreshTasks();
					}

					@Override
					public void onError(ServerMessage result) {
						super.onError(result);
						activity.hideProgress();
						// A code of -2 also disables the button and records the sign-in, the same
						// as a success.
						if (result.code == -2) {
							AccountUtils.markSignedIn();
							signInBtn.setEnabled(false);
						}
						activity.taskHelper.refreshTasks();
					}

					@Override
					public void onFailure(HttpFailureException exception) {
						activity.hideProgress();
						UIUtils.showToast("网络错误，稍后再尝试");
						activity.taskHelper.refreshTasks();
						L.e(exception);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
			}
		});

		// When a sign-in is already recorded, the button starts disabled on reopening.
		if (AccountUtils.isSignedIn()) {
			signInBtn.setEnabled(false);
		}
	}

	private void loadCoinCount() {
		ApiClient.getCoinBalance(new ObjectCallback(activity) {
			@Override
			public void onSuccess(Object pointObj) {
				CoinBalance balance = (CoinBalance) pointObj;
				if (balance != null) {
					MyApplication.instance.coinCount = balance.coins;
					// Integer division: 10 coins gives 10/3+1 = 4, and 0 coins gives 1. Both
					// values fill the signin_tips format string.
					int rewardCost = balance.coins / 3 + 1;
					TextView tipsText = (TextView) findViewById(R.id.signin_tips);
					tipsText.setText(getResources().getString(R.string.signin_tips, balance.coins, rewardCost));
				}
			}

			@Override
			public void onFailure(HttpFailureException exception) {
				UIUtils.showToast("网络错误，稍后再尝试");
			}

			@Override
			public void onError(ServerMessage result) {
				super.onError(result);
			}
		});
	}

	/**
	 * Clears the list and fetches tasks again, without the loading guard or the progress
	 * indicator. Errors and failures leave the list empty.
	 */
	public void loadRewards() {
		adapter.setItems(null);
		ObjectCallback<AppItem2[]> callback = new ObjectCallback<AppItem2[]>(activity) {

			@Override
			public void onSuccess(AppItem2[] data) {
				dataLoaded = true;
				adapter.setItems(data);

			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onError(ServerMessage result) {
			}

			@Override
			public void onFailure(HttpFailureException exception) {
			}
		};
		ApiClient.getRewardItems(callback);
	}

	public void load() {
		// The ad requests run before the guard, so every load(), including a sync press, fetches
		// ads again.
		activity.taskHelper.showBannerAd((RelativeLayout) findViewById(R.id.signin_ad_container), "YOUR_BANNER_AD_ID");

		BaiduNative bn = new BaiduNative(activity, "YOUR_NATIVE_AD_ID", new AdLoadListener(this));
		boolean isWifi = "wifi".equalsIgnoreCase(DeviceUtils.getConnectType());
		// Off Wi-Fi, the ad SDK is asked to confirm before downloading.
		RequestParameters parameters = new RequestParameters.Builder().confirmDownloading(!isWifi).build();
		bn.makeRequest(parameters);

		// Guards against duplicate fetches. onClick clears dataLoaded first, so a sync press
		// passes this check unless a fetch is already running.
		if (loading || dataLoaded) {
			return;
		}
		adapter.setItems(null);
		loading = true;
		activity.showProgress();

		loadCoinCount();

		ObjectCallback<AppItem2[]> callback = new ObjectCallback<AppItem2[]>(activity) {

			@Override
			public void onSuccess(AppItem2[] data) {
				dataLoaded = true;
				adapter.setItems(data);

			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Releases the guard and hides the progress indicator once the request ends.
				loading = false;
				activity.hideProgress();
			}

			@Override
			public void onError(ServerMessage result) {
				// A failed task fetch closes the page.
				super.onError(result);
				activity.removePage(SignInView.this);
			}

			@Override
			public void onFailure(HttpFailureException exception) {
				String msg = "网络连接错误 code=" + exception.getStatusCode() + " : " + exception.getMessage();
				UIUtils.showToast(msg);
				activity.removePage(SignInView.this);
			}
		};
		ApiClient.getRewardItems(callback);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleBar_leftBtn:
			activity.removePage(this);
			break;
		case R.id.titleBar_rightBtn:
			dataLoaded = false;
			load();
			break;
		default:
			break;
		}
	}

	/**
	 * Binds AppItem2 entries to signin_list_item rows. items may be null, which shows an empty
	 * list.
	 */
	private final class RewardAdapter extends BaseAdapter {
		AppItem2[] items;

		final class ViewHolder {
			ImageView icon;
			TextView title, description, remainText;
			Button actionButton;
		}

		private int paddingSmall = ScreenScal.dip2px(5);
		private int paddingLarge = ScreenScal.dip2px(10);

		/**
		 * One listener serves every row button; it reads the row's item from the tag set in
		 * getView.
		 */
		private OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				final AppItem2 appItem = (AppItem2) v.getTag();
				// The app is launched only when its first package is installed, its price is
				// positive and some remain; otherwise its task info is shown.
				boolean run = ApkInstaller.isInstalled(activity, appItem.packageNames[0]) && appItem.price > 0
						&& appItem.remaining > 0;
				if (!run) {
					activity.showTaskInfoView(appItem);
				} else {
					activity.launchApp(appItem);
				}
			}
		};

		public void setItems(AppItem2[] items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// getItem and getItemId index items directly, so they are valid only for positions
			// below this count.
			return items == null ? 0 : items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return items[position].id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A fresh row is inflated once and its child views are cached in its tag; recycled
			// rows reuse the holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.signin_list_item, null);
				convertView.setTag(holder);

				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.description = (TextView) convertView.findViewById(R.id.text);
				holder.remainText = (TextView) convertView.findViewById(R.id.remain);
				holder.actionButton = (Button) convertView.findViewById(R.id.action_button);
				holder.actionButton.setOnClickListener(clickListener);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			AppItem2 item = items[position];
			// Items without an icon URL request only the placeholder image.
			if (TextUtils.isEmpty(item.iconUrl)) {
				ImageLoader.with(getContext()).placeholder(R.drawable.task_icon_default)
						.resize(AccountUtils.iconSize, AccountUtils.iconSize).into(holder.icon);
			}
			else {
				ImageLoader.with(getContext()).load(item.iconUrl).placeholder(R.drawable.task_icon_default)
						.resize(AccountUtils.iconSize, AccountUtils.iconSize).into(holder.icon);
			}

			holder.title.setText(item.title);
			if (!TextUtils.isEmpty(item.description)) {
				holder.description.setText(Html.fromHtml(item.description));
			}
			else {
				// Clearing the text stops a recycled row from showing the previous item's
				// description.
				holder.description.setText(null);
			}

			if (item.remaining > 0) {
				holder.remainText.setVisibility(View.VISIBLE);
				holder.remainText.setText("剩余" + item.remaining + "份");
			} else {
				// Hidden when nothing remains, including zero and negative counts.
				holder.remainText.setVisibility(View.GONE);
			}

			String label = item.buttonLabel;
			holder.actionButton.setText(label);
			// The tag carries the item to the shared click listener.
			holder.actionButton.setTag(item);
			// Priced items get a different button background.
			if (item.price > 0) {
				holder.actionButton.setBackgroundResource(R.drawable.action_button_bg2);
			} else {
				holder.actionButton.setBackgroundResource(R.drawable.action_button_bg);
			}

			return convertView;
		}
	}

	/**
	 * This page keeps no music or shared state to pause or release, so its state hooks do nothing.
	 */
	@Override
	public void onShow() {
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onReset() {
	}

}
