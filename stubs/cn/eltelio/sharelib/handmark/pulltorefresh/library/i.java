// Stand-in for the share SDK's bundled PullToRefresh OnRefreshListener2 (cn.eltelio.sharelib.handmark.pulltorefresh.library.i): a() pull down, b() pull up.
package cn.eltelio.sharelib.handmark.pulltorefresh.library;

import android.view.View;

public interface i<V extends View> extends com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<V> {
    void a(PullToRefreshBase<V> refreshView);

    void b(PullToRefreshBase<V> refreshView);

    /** Registered on this copy's views only, so the view is one of them. */
    @SuppressWarnings("unchecked")
    @Override
    default void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<V> refreshView) {
        a((PullToRefreshBase<V>) refreshView);
    }

    @SuppressWarnings("unchecked")
    @Override
    default void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<V> refreshView) {
        b((PullToRefreshBase<V>) refreshView);
    }
}
