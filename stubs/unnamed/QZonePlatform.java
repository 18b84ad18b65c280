// Stand-in for ShareSDK's QZone platform class under a second name: holds the same platform name as QZone.
package unnamed;

public final class QZonePlatform {
    public static final String NAME = QZone.NAME;
}
