// Stand-in for ShareSDK's QQ platform class: holds the platform name given to ShareSDK.getPlatform.
package cn.sharesdk.tencent.qq;

public final class QQ {
    public static final String NAME = "QQ";
}
