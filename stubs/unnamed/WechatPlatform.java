// Stand-in for ShareSDK's Wechat platform class under a second name: holds the same platform name as Wechat.
package unnamed;

public final class WechatPlatform {
    public static final String NAME = Wechat.NAME;
}
