/*
 * Result of the close-event-tasks request sent from ReloadClickListener. After the base
 * ResultCallback handles a success, it hides the event tasks title on the page, reached through
 * the listener's PageLoadCallback.
 */
package cn.eltelio.app.view;

import android.content.Context;
import android.view.View;

import cn.eltelio.sharelib.R;
import cn.eltelio.zqb.network.ResultCallback;
import unnamed.ServerMessage;

final class ReloadCallback extends ResultCallback {
	ReloadCallback(ReloadClickListener reloadClickListener, Context context) {
		super(context);
		this.reloadClickListener = reloadClickListener;
	}
	
	final ReloadClickListener reloadClickListener;

	@Override
	public void onSuccess(ServerMessage msg) {
		super.onSuccess(msg);
		reloadClickListener.pageLoadCallback.taskRewardView
				.findViewById(R.id.hdrw_title).setVisibility(View.GONE);
	}
}
