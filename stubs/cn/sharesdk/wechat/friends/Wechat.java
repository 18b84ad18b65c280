// Stand-in for ShareSDK's WeChat (chat) platform class: holds the platform name given to ShareSDK.getPlatform.
package cn.sharesdk.wechat.friends;

public final class Wechat {
    public static final String NAME = "Wechat";
}
