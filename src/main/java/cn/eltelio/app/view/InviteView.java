/*
 * Builds the invite page from invite_reward_view and hides the tab bar as soon as the page is
 * created. The back button removes this page from MainActivity, the share button opens ShareUtils'
 * share dialog, and the details button starts InviteListActivity. The PanelStateListener callbacks
 * do nothing.
 */
package cn.eltelio.app.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.eltelio.sharelib.R;
import cn.eltelio.zqb.InviteListActivity;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.zqb.PanelStateListener;
import unnamed.ShareUtils;

/** The invite-friends page: invite by sharing, and the list of friends already invited. */
public final class InviteView extends LinearLayout implements PanelStateListener {

	private MainActivity activity;

	public InviteView(MainActivity activity) {
		super(activity);
		this.activity = activity;
		// Called in the constructor, so the tab bar goes away when the page is built, not when it
		// is shown.
		activity.setTabBarVisible(false);
		LayoutInflater.from(activity).inflate(R.layout.invite_reward_view, this);
		((TextView) findViewById(R.id.titleBar_text)).setText("邀请好友");
		findViewById(R.id.titleBar_leftBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InviteView.this.activity.removePage(InviteView.this);
			}
		});
		// The share button's id comes from the com.fingermobi.vj resource class, not the app's R.
		findViewById(com.fingermobi.vj.R.id.share).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtils.showShareDialog(InviteView.this.activity);
			}
		});
		findViewById(R.id.btn_details).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InviteView.this.activity.startActivity(new Intent(InviteView.this.activity, InviteListActivity.class));
			}
		});
	}

	@Override
	public void onShow() {
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onReset() {
	}
}
