// Stand-in for Baidu Mobads' splash ad (com.baidu.mobads.SplashAd): shows no ad and tells its listener so at once,
// unless a test's own call makes the next splash show one.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAd {

    private static boolean testShown;

    /** For tests only: the next splash ad is shown (onAdPresent) and stays until the user skips it. */
    public static void setTestShown() {
        testShown = true;
    }

    /**
     * No ad is fetched or shown: onAdFailed is posted on the main thread, so the splash screen
     * moves on as it does when no ad comes.
     */
    public SplashAd(Context context, ViewGroup adsParent, final SplashAdListener listener, String adPlaceId,
            boolean canClick) {
        // adsParent, adPlaceId and canClick are ignored: nothing is added to adsParent, where the
        // SDK places the ad.
        final boolean shown = testShown;
        testShown = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shown) {
                    listener.onAdPresent();
                } else {
                    listener.onAdFailed("no ad");
                }
            }
        });
    }
}
