// Stand-in for Baidu Mobads' native feed ad (com.baidu.mobad.feeds.NativeResponse); the stand-in never delivers one.
package com.baidu.mobad.feeds;

import android.view.View;

public interface NativeResponse {
    void handleClick(View view);
}
