// Stand-in for Baidu Mobads' native feed ad (com.baidu.mobad.feeds.NativeResponse); the stand-in never delivers one.
package com.baidu.mobad.feeds;

import android.view.View;

public interface NativeResponse {
    String getTitle();

    String getDesc();

    String getIconUrl();

    void handleClick(View view);
}
