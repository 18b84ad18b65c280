/*
 * Decides whether an ads type opens an offer wall, and opens the matching third-party wall for the
 * signed-in user or a fixed default id. isWallChannel and openWall recognise the same three type
 * codes. openWall also reports a stats event for two of them when AccountUtils allows.
 * marketChannel is read from the manifest meta-data and cached in a static field.
 */
package cn.eltelio.zqb.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bb.dd.BeiduoPlatform;
import com.datouniao.AdPublisher.AppConfig;
import com.datouniao.AdPublisher.AppConnect;
import com.xd.sdk.utils.L;

import kf156.application.MyApplication;

import unnamed.StatsReporter;
import unnamed.WallDestroyListener;
import unnamed.YoumiWallManager;

@SuppressLint("WorldWriteableFiles")
public final class OfferWalls {

	/**
	 * Holds the AppConnect from the last time case 55 ran and is replaced on each opening.
	 */
	private static AppConnect appConnect;// datouniao
	private static String marketChannel;

	public static boolean isWallChannel(int adsType) {
		// The lookup runs on the first call and again on later calls only while the cached value
		// is still null.
		if (marketChannel == null) {
			marketChannel = readMetaData("UMENG_CHANNEL");
			L.i("market=" + marketChannel);
		}
		boolean isWall = false;
		// Returns true only for 4329, 50 and 55, the codes openWall handles; any other value gives
		// false.
		switch (adsType) {
		case 4329:
			isWall = true;
			break;

		case 50:
			isWall = true;
			break;

		case 55:
			isWall = true;
			break;

		default:
			break;
		}
		return isWall;
	}

	/**
	 * 读取AndroidManifest.xml中的Meta信息
	 */
	private static String readMetaData(String name) {
		String channel = "";
		Context context = MyApplication.getContext();
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			// GET_META_DATA is needed, or the returned ApplicationInfo carries no metaData;
			// Bundle.getString gives null when the key is absent.
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			channel = applicationInfo.metaData.getString(name);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channel;
	}

	public static void openWall(int adsType, Context context) {

		switch (adsType) {
		case 50:
			if(AccountUtils.shouldReportStats()){
				StatsReporter.reportEvent(context, "YOUMI_WALL");
			}
			// The user id and destroy listener are set before showOffersWall, so the wall opens
			// with them in place.
			YoumiWallManager.getInstance(context).setUserId(getUserId());// 设置用户ID
			YoumiWallManager.getInstance(context).setDestroyListener(new WallDestroyListener() {
				@Override
				public final void onActivityDestroy(Context context) {
					L.w("YOUMI_WALL onActivityDestroy");
					YoumiWallManager.getInstance(context).release();
				}
			});
			YoumiWallManager.getInstance(context).showOffersWall(context);
			break;

		case 55:
			if(AccountUtils.shouldReportStats()){
				StatsReporter.reportEvent(context, "PUBLISH_WALL");
			}
			// A new AppConfig is built on each opening, with the current user id, before
			// AppConnect.getInstance is asked for the connection that shows the offers.
			AppConfig config = new AppConfig();
			config.setAppID("YOUR_DATOUNIAO_APP_ID");
			config.setSecretKey("YOUR_DATOUNIAO_SECRET_KEY");
			config.setCtx(context);
			config.setClientUserID(getUserId());
			appConnect = AppConnect.getInstance(config);
			appConnect.ShowAdsOffers();
			break;

		case 4329:
			BeiduoPlatform.setUserId(getUserId());
			BeiduoPlatform.showOfferWall(context);
			break;

		default:
			break;
		}

	}
	/**
	 * Reads MyApplication.currentUser at call time; the fallback covers both a missing user and an
	 * empty userId.
	 */
	private static String getUserId() {
		// 未登录时返回默认ID
		String userId = "10000";
		if (MyApplication.currentUser != null && !TextUtils.isEmpty(MyApplication.currentUser.userId)) {
			userId = MyApplication.currentUser.userId;
		}
		return userId;
	}
}
