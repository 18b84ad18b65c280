// Stand-in for Baidu Mobads' splash ad listener (com.baidu.mobads.SplashAdListener).
package com.baidu.mobads;

public interface SplashAdListener {
    void onAdPresent();

    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdClick();
}
