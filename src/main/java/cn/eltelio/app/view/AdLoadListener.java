/*
 * Receives the result of a native ad request started by SignInView.load and passes any loaded ads
 * to that view's ad adapter, or logs the error code on failure.
 */
package cn.eltelio.app.view;

import android.util.Log;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;

import java.util.List;

// 百度广告部分
final class AdLoadListener implements BaiduNative.BaiduNativeNetworkListener {
	final SignInView signInView;

	AdLoadListener(SignInView signInView) {
		this.signInView = signInView;
	}

	@Override
	public void onNativeLoad(List<NativeResponse> responses) {
		// An empty or null result, or a missing adapter, leaves the ad list as it was.
		if (null != responses && responses.size() > 0 && signInView.adAdapter != null) {
			signInView.adAdapter.setAds(responses);
		}
	}

	@Override
	public void onNativeFail(NativeErrorCode errorCode) {
		Log.w("ListViewActivity", "onNativeFail reason:" + errorCode.name());
	}
}
