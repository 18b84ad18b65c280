/*
 * Receives the result of the BaiduNative request made in TaskRewardView.load. A non-empty ad list
 * is appended to the view's AdAdapter, while a null or empty list is ignored and a failure is only
 * logged with the error code's name.
 */
package cn.eltelio.app.view;

import android.util.Log;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;

import java.util.List;

final class NativeAdListener implements BaiduNative.BaiduNativeNetworkListener {
	final TaskRewardView taskRewardView;
	
	NativeAdListener(TaskRewardView taskRewardView) {
		this.taskRewardView = taskRewardView;
	}

	@Override
	public void onNativeFail(NativeErrorCode errorCode) {
		Log.w("ListViewActivity", "onNativeFail reason:" + errorCode.name());
	}

	@Override
	public void onNativeLoad(List<NativeResponse> nrAdList) {
		if (nrAdList != null && nrAdList.size() > 0) {
			if (taskRewardView.adapter != null)
				taskRewardView.adapter.addAds(nrAdList);
		}
	}
}
