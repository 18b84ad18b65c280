// Stand-in for the PullToRefresh library's Mode under the obfuscated name the callers use (com.handmark.pulltorefresh.library.g): the same constants.
package com.handmark.pulltorefresh.library;

public final class g {
    public static final PullToRefreshBase.Mode PULL_FROM_START = PullToRefreshBase.Mode.PULL_FROM_START;

    private g() {
    }
}
