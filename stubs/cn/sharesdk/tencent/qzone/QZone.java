// Stand-in for ShareSDK's QZone platform class: holds the platform name given to ShareSDK.getPlatform.
package cn.sharesdk.tencent.qzone;

public final class QZone {
    public static final String NAME = "QZone";
}
