// Stand-in for the share SDK's bundled PullToRefresh Mode, under the top-level name its caller imports (cn.eltelio.sharelib.handmark.pulltorefresh.library.PullToRefreshBase$Mode): the com.handmark constants.
package cn.eltelio.sharelib.handmark.pulltorefresh.library;

public final class PullToRefreshBase$Mode {
    public static final com.handmark.pulltorefresh.library.PullToRefreshBase.Mode PULL_FROM_START =
            com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START;

    private PullToRefreshBase$Mode() {
    }
}
