// Stand-in for ShareSDK's WeChat Moments platform class: holds the platform name given to ShareSDK.getPlatform.
package cn.sharesdk.wechat.moments;

public final class WechatMoments {
    public static final String NAME = "WechatMoments";
}
