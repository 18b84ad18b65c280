// Stand-in for ShareSDK's QQ platform class: holds the platform name given to ShareSDK.getPlatform.
package unnamed;

public final class QQ {
    public static final String NAME = "QQ";
}
