// Stand-in for ShareSDK's Sina Weibo platform class: holds the platform name given to ShareSDK.getPlatform.
package cn.sharesdk.sina.weibo;

public final class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
