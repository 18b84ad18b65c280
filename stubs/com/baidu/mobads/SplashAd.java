// Stand-in for Baidu Mobads' splash ad (com.baidu.mobads.SplashAd): shows no ad and tells its listener so at once.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAd {

    /**
     * No ad is fetched or shown: onAdFailed is posted on the main thread, so the splash screen
     * moves on as it does when no ad comes.
     */
    public SplashAd(Context context, ViewGroup adsParent, final SplashAdListener listener, String adPlaceId,
            boolean canClick) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed("no ad");
            }
        });
    }
}
