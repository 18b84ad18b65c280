package cn.eltelio.zqb;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.xd.sdk.utils.L;

public final class PullRefreshHandler implements PullToRefreshBase.c {
	
	public PullRefreshHandler(PullToRefreshBase pullView) {
		this.pullView = pullView;
	}
	
	private PullToRefreshBase pullView;

	// 双向模式下滑到底部时，切换为上拉并开始刷新
	@Override
	public synchronized void a() {

		// Synchronized, and acts only while h() equals Mode.BOTH and n() is false. The mode is set
		// to PULL_FROM_END before r() is called.
		if(pullView.h() == PullToRefreshBase.Mode.BOTH) {
			if(pullView.n()) {
				return;
			}

			L.w("到底刷新");

			pullView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			pullView.r();
		}

	}

}
