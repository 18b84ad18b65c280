// Stand-in for the Beiduo offer wall SDK (com.bb.dd.BeiduoPlatform): shows no wall and says so.
package com.bb.dd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class BeiduoPlatform {

    private BeiduoPlatform() {
    }

    public static void setAppId(Context context, String appId, String appKey) {
    }

    public static void setUserId(String userId) {
    }

    /** No wall to show: a toast says so. */
    public static void showOfferWall(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "暂无积分墙", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
