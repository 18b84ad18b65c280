package cn.eltelio.zqb;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.xd.sdk.utils.L;

public final class PullRefreshHandler implements PullToRefreshBase.OnLastItemVisibleListener {
	
	public PullRefreshHandler(PullToRefreshBase pullView) {
		this.pullView = pullView;
	}
	
	private PullToRefreshBase pullView;

	// 双向模式下滑到底部时，切换为上拉并开始刷新
	@Override
	public synchronized void onLastItemVisible() {

		// Synchronized, and acts only in Mode.BOTH while no refresh runs. The mode is set to
		// PULL_FROM_END before the refresh starts.
		if(pullView.getMode() == PullToRefreshBase.Mode.BOTH) {
			if(pullView.isRefreshing()) {
				return;
			}

			L.w("到底刷新");

			pullView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			pullView.setRefreshing();
		}

	}

}
