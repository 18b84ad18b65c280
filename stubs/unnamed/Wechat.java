// Stand-in for ShareSDK's WeChat (chat) platform class: holds the platform name given to ShareSDK.getPlatform.
package unnamed;

public final class Wechat {
    public static final String NAME = "Wechat";
}
