// Stand-in for the PullToRefresh library copy bundled in the share SDK (cn.eltelio.sharelib.handmark.pulltorefresh.library.PullToRefreshBase): marks its views, which are com.handmark.pulltorefresh.library views.
package cn.eltelio.sharelib.handmark.pulltorefresh.library;

import android.view.View;

/** The type this copy's refresh listener (i) is handed; the view itself is a com.handmark one. */
public interface PullToRefreshBase<T extends View> {

    /** This copy's modes: the com.handmark constants. */
    final class Mode {
        public static final com.handmark.pulltorefresh.library.PullToRefreshBase.Mode PULL_FROM_START =
                com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START;

        private Mode() {
        }
    }
}
