// Stand-in for the Datouniao offer wall SDK (com.datouniao.AdPublisher.AppConnect): shows no wall and says so.
package com.datouniao.AdPublisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class AppConnect {

    private final Context context;

    private AppConnect(AppConfig config) {
        context = config.context;
    }

    public static AppConnect getInstance(AppConfig config) {
        return new AppConnect(config);
    }

    /** No wall to show: a toast says so. */
    public void ShowAdsOffers() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "暂无积分墙", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
