// Stand-in for ShareSDK's QQ platform class under a second name: holds the same platform name as QQ.
package unnamed;

public final class QQPlatform {
    public static final String NAME = QQ.NAME;
}
