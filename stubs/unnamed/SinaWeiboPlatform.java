// Stand-in for ShareSDK's SinaWeibo platform class under a second name: holds the same platform name as SinaWeibo.
package unnamed;

public final class SinaWeiboPlatform {
    public static final String NAME = SinaWeibo.NAME;
}
