// Stand-in for the PullToRefresh library's OnRefreshListener2 under the obfuscated name the callers use (com.handmark.pulltorefresh.library.k): a() pull down, b() pull up.
package com.handmark.pulltorefresh.library;

import android.view.View;

public interface k<V extends View> extends PullToRefreshBase.OnRefreshListener2<V> {
    void a(PullToRefreshBase<V> refreshView);

    void b(PullToRefreshBase<V> refreshView);

    @Override
    default void onPullDownToRefresh(PullToRefreshBase<V> refreshView) {
        a(refreshView);
    }

    @Override
    default void onPullUpToRefresh(PullToRefreshBase<V> refreshView) {
        b(refreshView);
    }
}
