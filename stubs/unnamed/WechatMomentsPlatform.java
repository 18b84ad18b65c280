// Stand-in for ShareSDK's WechatMoments platform class under a second name: holds the same platform name as WechatMoments.
package unnamed;

public final class WechatMomentsPlatform {
    public static final String NAME = WechatMoments.NAME;
}
