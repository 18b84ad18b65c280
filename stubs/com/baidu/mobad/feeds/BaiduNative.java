// Stand-in for Baidu Mobads' native feed loader (com.baidu.mobad.feeds.BaiduNative): every request answers "no ad" at once.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BaiduNative {

    public interface BaiduNativeNetworkListener {
        void onNativeLoad(List<NativeResponse> responses);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final BaiduNativeNetworkListener listener;

    /**
     * context and adPlaceId are ignored, where the SDK requests ads for that place id.
     */
    public BaiduNative(Context context, String adPlaceId, BaiduNativeNetworkListener listener) {
        this.listener = listener;
    }

    /** Fetches nothing: onNativeFail(NO_AD) is posted on the main thread. */
    public void makeRequest(RequestParameters parameters) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNativeFail(NativeErrorCode.NO_AD);
            }
        });
    }
}
